/*
 * Shows one study strategy asset inside the shared strategies layout. newInstance packs the asset,
 * its navigation item and the previous/next flags into the argument bundle. onResume sets the
 * toolbar title, and updateView renders the asset's content. The "talk to an expert" menu action
 * builds a support email that quotes the strategy's text and ID.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.StudyStrategyAsset;

import java.util.Locale;

public class StudyStrategiesFragment extends BaseStrategiesFragment {

    /**
     * @param navigationItemAsset     NavigationItemAsset
     * @param studyStrategyAsset      StudyStrategyAsset
     * @param hasPreviousAsset        boolean
     * @param hasNextAsset            boolean
     *
     * @return StudyStrategiesFragment
     */
    public static StudyStrategiesFragment newInstance(NavigationItemAsset navigationItemAsset, StudyStrategyAsset studyStrategyAsset, boolean hasPreviousAsset, boolean hasNextAsset) {
        StudyStrategiesFragment studyStrategiesFragment = new StudyStrategiesFragment();

        Bundle args = new Bundle();
        // The strategy itself goes under the generic "key_id" key, not a strategy-specific one.
        args.putParcelable("key_id", studyStrategyAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putBoolean("key_nav_previous", hasPreviousAsset);
        args.putBoolean("key_nav_next", hasNextAsset);

        studyStrategiesFragment.setArguments(args);

        return studyStrategiesFragment;
    }

    private void showTalkToAnExpert() {
        // Builds two HTML paragraphs, one with the strategy text and one with its ID; Locale.US
        // keeps the formatting the same whatever the device locale is. The cast assumes mAsset
        // holds a StudyStrategyAsset.
        String emailBody = String.format(Locale.US, "<p>%s: %s</p><p>%s: %s</p>",
                getString(R.string.study_strategy), ((StudyStrategyAsset) mAsset).getContent(),
                getString(R.string.strategy_id), mAsset.getId());

        Utils.SupportEmailIntentBuilder builder = new Utils.SupportEmailIntentBuilder((Activity) mContext);
        // The HTML body is placed inside the email_intro text, and app and device details are
        // appended after it.
        builder.setBody(getString(R.string.email_intro, emailBody) + Utils.getAppAndDeviceInfo(mContext)).startIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();

        // Returning true marks the item as handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_talk_to_an_expert) {
            showTalkToAnExpert();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, not just at creation, so it is back in place when the
        // user returns to this screen.
        setToolbarTitle(getString(R.string.study_strategies));
    }

    @Override
    public void updateView(int viewType) {
        // viewType is ignored, and a null asset leaves the content view unchanged.
        if (mAsset != null) {
            mContent.setContent(mAsset, ((StudyStrategyAsset) mAsset).getRawContent());
            // The raw content is what gets displayed, while the processed content is given as the
            // accessibility description.
            mContent.setContentDescription(((StudyStrategyAsset) mAsset).getContent());
        }
    }

}
