/*
 * Shows a single exam strategy and adds a menu action that opens a support email about it. The
 * factory stores the strategy, the navigation item and the previous and next flags in the
 * arguments, and updateView pushes the strategy's raw content into the content view, with its
 * plain content as the accessibility description. The casts in this class assume mAsset holds an
 * ExamStrategyAsset.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.Locale;

public class ExamStrategiesFragment extends BaseStrategiesFragment {

    public static ExamStrategiesFragment newInstance(NavigationItemAsset navigationItemAsset,
                                                     ExamStrategyAsset examStrategyAsset,
                                                     boolean previousEnabled,
                                                     boolean nextEnabled) {
        ExamStrategiesFragment fragment = new ExamStrategiesFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_id", examStrategyAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putBoolean("key_nav_previous", previousEnabled);
        args.putBoolean("key_nav_next", nextEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The body is an HTML fragment naming the strategy's content and id. It is wrapped in the
     * email_intro string, then app and device details are appended. Locale.US keeps the formatting
     * independent of the device locale.
     */
    private void showTalkToAnExpert() {
        String body = String.format(Locale.US,
                "<p>%s: %s</p><p>%s: %s</p>",
                getString(R.string.exam_strategy), ((ExamStrategyAsset)mAsset).getContent(),
                getString(R.string.strategy_id), mAsset.getId());
        body = getString(R.string.email_intro, body) + Utils.getAppAndDeviceInfo(mContext);

        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                .setBody(body)
                .startIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();

        int id = item.getItemId();

        // Only the talk-to-an-expert item is handled here; every other item goes to the base
        // class.
        if (id == R.id.action_talk_to_an_expert) {
            showTalkToAnExpert();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.exam_strategies));
    }

    @Override
    public void updateView(int status) {
        // Nothing is drawn until an asset is present.
        if (mAsset != null) {
            mContent.setContent(mAsset, ((ExamStrategyAsset)mAsset).getRawContent());
            mContent.setContentDescription(((ExamStrategyAsset)mAsset).getContent());
        }
    }
}
