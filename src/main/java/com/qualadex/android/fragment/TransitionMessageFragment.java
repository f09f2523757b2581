/*
 * Shows one of four full-screen transition messages, chosen by the resource id of the navigation
 * item passed to newInstance. onCreate copies that id into mMessageId, resolves the title and both
 * body texts once, and sends them in a viewed event to Analytics. onCreateView then asks a set of
 * switch-based helpers for colors, graphic, texts and button labels, and hides each view whose
 * helper returns null; every helper has a default branch for ids outside 1 to 4. Any click,
 * whether on close or on either button, finishes the hosting Activity, after running the primary
 * action when there is one, so mContext must be an Activity.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.HashMap;

public class TransitionMessageFragment extends BaseFragment {

    // -----------------------------------------------------------------------------------------------------------------
    // Attributes
    // -----------------------------------------------------------------------------------------------------------------

    private int mMessageId = 0;
    /**
     * Texts resolved once in onCreate and read again by onCreateView; a null value means the
     * matching TextView is hidden rather than shown empty.
     */
    private CharSequence mTitleText = null;
    private CharSequence mBody1Text = null;
    private CharSequence mBody2Text = null;

    // -----------------------------------------------------------------------------------------------------------------
    // Static Methods
    // -----------------------------------------------------------------------------------------------------------------

    public static TransitionMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        // Create bundle (Fragment args)
        Bundle bundle = new Bundle();
        // Stored under the same key that the other fragments here use for their navigation item.
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);

        TransitionMessageFragment transitionMessageFragment = new TransitionMessageFragment();
        transitionMessageFragment.setArguments(bundle);

        return transitionMessageFragment;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Instance Methods
    // -----------------------------------------------------------------------------------------------------------------

    private int getBackgroundColor() {
        int colorRes;
        // Only message 4 gets its own background color; every other id, including unknown ones,
        // uses the default.
        switch (mMessageId) {
            default:
                colorRes = R.color.background_default;
                break;

            case 4:
                colorRes = R.color.nav_item_5;
                break;
        }
        return ContextCompat.getColor(mContext, colorRes);
    }

    @Nullable
    private CharSequence getBody1Text() {
        Debug.v();

        // Ids 1 to 4 each have a first body line; any other id returns null, which hides the first
        // body view.
        switch (mMessageId) {
            default:
                return null;

            case 1:
                return mContext.getString(R.string.user_transitions_message_1_text_1);

            case 2:
                return mContext.getString(R.string.user_transitions_message_2_text_1);

            case 3: {
                // Greets the active user by first name when one can be loaded; a null user or an
                // empty first name falls back to the no-name string.
                UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                return ((userAsset == null) || TextUtils.isEmpty(userAsset.getFirstName())) ?
                        mContext.getString(R.string.user_transitions_message_3_text_1_no_name) :
                        mContext.getString(R.string.user_transitions_message_3_text_1_name, userAsset.getFirstName());
            }

            case 4:
                return mContext.getString(R.string.user_transitions_message_4_text_1);
        }
    }

    @Nullable
    private CharSequence getBody2Text() {
        Debug.v();

        // Only messages 1 and 4 have a second body line; message 4 takes it from the
        // TransitionHelper singleton at call time, so onCreate captures whatever message it holds
        // then.
        switch (mMessageId) {
            default:
                return null;

            case 1:
                return mContext.getString(R.string.user_transitions_message_1_text_2);

            case 4:
                TransitionHelper transitionHelper = TransitionHelper.getInstance();
                return transitionHelper.getTransitionMessage();
        }
    }

    @Nullable
    private Drawable getButtonPrimaryDrawable() {
        Debug.v();

        // Message 4 uses the primary button background and every other id uses the nav item 4
        // drawable; the background is applied even when the button ends up hidden.
        switch (mMessageId) {
            default:
                return ContextCompat.getDrawable(mContext, R.drawable.btn_transition_nav_item_4);

            case 4:
                return ContextCompat.getDrawable(mContext, R.drawable.btn_transition_primary);
        }
    }

    @Nullable
    private String getButtonPrimaryText() {
        Debug.v();

        switch (mMessageId) {
            default:
                return null;

            case 1:
                TransitionHelper transitionHelper = TransitionHelper.getInstance();
                // For message 1 the primary button appears only while TransitionHelper reports the
                // topic enabled; returning null hides the button, so the user can only close.
                return transitionHelper.isTopicEnabled() ? mContext.getString(R.string.user_transitions_message_1_button_primary) : null;

            case 3:
                return mContext.getString(R.string.user_transitions_message_3_button_primary);

            case 4:
                return mContext.getString(R.string.user_transitions_message_4_button_primary);
        }
    }

    @Nullable
    private String getButtonSecondaryText() {
        Debug.v();

        // Only messages 2 and 3 have a secondary button, and clicking it does nothing beyond the
        // finish call in onClick.
        switch (mMessageId) {
            default:
                return null;

            case 2:
                return mContext.getString(R.string.user_transitions_message_2_button_secondary);

            case 3:
                return mContext.getString(R.string.user_transitions_message_3_button_secondary);
        }
    }

    @Nullable
    private Drawable getGraphic() {
        Debug.v();

        // Unlike the texts, a null graphic does not hide its ImageView; setImageDrawable(null)
        // just leaves it empty.
        switch (mMessageId) {
            default:
                return null;

            case 1:
                return ContextCompat.getDrawable(mContext, R.drawable.graphic_message_1);

            case 2:
                return ContextCompat.getDrawable(mContext, R.drawable.graphic_message_2);

            case 3:
                return ContextCompat.getDrawable(mContext, R.drawable.graphic_message_3);

            case 4:
                return ContextCompat.getDrawable(mContext, R.drawable.graphic_message_4);
        }
    }

    /**
     * Message 4 always hides the tangram graphic; for the others a product variable decides, and
     * its default of false keeps the graphic visible.
     */
    private int getTangramGraphicVisibility() {
        switch (mMessageId) {
            default:
                boolean shouldHideGraphic = AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false);
                return shouldHideGraphic ? View.GONE : View.VISIBLE;

            case 4:
                return View.GONE;
        }
    }

    /**
     * One color is shared by the close icon tint and all three text views, so message 4 switches
     * all of them together.
     */
    private int getTextColor() {
        int res_color;
        switch (mMessageId) {
            default:
                res_color = R.color.text_tertiary;
                break;

            case 4:
                res_color = R.color.floater_text_one;
                break;
        }
        return ContextCompat.getColor(mContext, res_color);
    }

    @Nullable
    private CharSequence getTitleText() {
        Debug.v();

        // Each of the four known ids has a title; any other id returns null and the title view is
        // hidden.
        switch (mMessageId) {
            default:
                return null;

            case 1:
                return mContext.getString(R.string.user_transitions_message_1_title);

            case 2:
                return mContext.getString(R.string.user_transitions_message_2_title);

            case 3:
                return mContext.getString(R.string.user_transitions_message_3_title);

            case 4:
                return mContext.getString(R.string.user_transitions_message_4_title);
        }
    }

    /**
     * Message 1 opens the topic and message 3 starts the questionnaire; message 4 shows a primary
     * button but has no action here, so its click only finishes the Activity.
     */
    private void primaryButtonClick() {
        Debug.v();

        switch (mMessageId) {
            default:
                break;

            case 1:
                TransitionHelper transitionHelper = TransitionHelper.getInstance();
                transitionHelper.openTopic((Activity) mContext);
                break;

            case 3:
                // The variable declared under case 1 is in scope here because all cases share the
                // switch block's scope, so case 3 assigns it without a new declaration.
                transitionHelper = TransitionHelper.getInstance();
                transitionHelper.startQuestionnaire((Activity) mContext);
                break;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // BaseFragment Implementation
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        Debug.v();

        int viewId = view.getId();
        if (viewId == R.id.close) {
            Debug.v("Clicked close button");
        } else if (viewId == R.id.button_secondary) {
            Debug.v("Clicked secondary button");
        } else if (viewId == R.id.button_primary) {
            Debug.v("Clicked primary button");
            // Runs before the finish call below, which every click reaches whatever view was
            // tapped.
            primaryButtonClick();
        }

        // Finishes containing activity
        ((Activity) mContext).finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Must be set before the text getters run, because each of them switches on mMessageId;
        // until then it keeps its initial 0.
        mMessageId = mNavigationItemAsset.getResourceId();
        Debug.v("mMessageId: %d", mMessageId);

        // Get titles and descriptions
        mTitleText = getTitleText();
        mBody1Text = getBody1Text();
        mBody2Text = getBody2Text();

        // Analytics
        HashMap<String, String> propertyMap = new HashMap<>();
        propertyMap.put(getString(R.string.property_type), getString(R.string.value_transition));
        propertyMap.put(getString(R.string.property_description), getString(R.string.value_transition_prompt));
        // Null texts are concatenated as the word null; for message 2 the value is title, newline,
        // body 1, newline, null.
        propertyMap.put(getString(R.string.property_text), mTitleText + "\n" + mBody1Text + "\n" + mBody2Text);

        // Send analytics
        Analytics.getInstance().trackEvent(R.string.event_viewed_tour, propertyMap);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Inflate view
        mView = inflater.inflate(R.layout.fragment_transition_message, container, false);

        // Background
        mView.setBackgroundColor(getBackgroundColor());

        // Close ImageView
        ImageView closeImageView = mView.findViewById(R.id.close);
        // SRC_ATOP tints the close icon with the same color as the texts, keeping its shape but
        // replacing its color.
        closeImageView.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_ATOP);
        closeImageView.setOnClickListener(this);

        // Tangram graphic
        View tangramView = mView.findViewById(R.id.graphic_tangram);
        tangramView.setVisibility(getTangramGraphicVisibility());

        // Graphic ImageView
        ImageView graphicImageView = mView.findViewById(R.id.graphic);
        graphicImageView.setImageDrawable(getGraphic());

        // Title TextView
        TextView titleTextView = mView.findViewById(R.id.text_title);
        titleTextView.setTextColor(getTextColor());
        // A null text hides the view with GONE, so it takes no space in the layout.
        if (mTitleText != null) {
            titleTextView.setText(mTitleText);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        // Body 1 TextView
        TextView body1TextView = mView.findViewById(R.id.text_body_1);
        body1TextView.setTextColor(getTextColor());
        if (mBody1Text != null) {
            body1TextView.setText(mBody1Text);
        } else {
            body1TextView.setVisibility(View.GONE);
        }

        // Body 2 TextView
        TextView body2TextView = mView.findViewById(R.id.text_body_2);
        body2TextView.setTextColor(getTextColor());
        if (mBody2Text != null) {
            body2TextView.setText(mBody2Text);
        } else {
            body2TextView.setVisibility(View.GONE);
        }

        // Button (Primary)
        Button primaryButton = mView.findViewById(R.id.button_primary);
        primaryButton.setBackground(getButtonPrimaryDrawable());
        String buttonText = getButtonPrimaryText();
        if (buttonText != null) {
            primaryButton.setText(buttonText);
            // The click listener is attached only when the button is shown, so a hidden button
            // never calls primaryButtonClick.
            primaryButton.setOnClickListener(this);
        } else {
            primaryButton.setVisibility(View.GONE);
        }

        // Button (Secondary)
        TextView secondaryButton = mView.findViewById(R.id.button_secondary);
        buttonText = getButtonSecondaryText();
        if (buttonText != null) {
            // ORs the underline flag into the existing paint flags so other text flags are kept.
            secondaryButton.setPaintFlags(secondaryButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            secondaryButton.setText(buttonText);
            secondaryButton.setOnClickListener(this);
        } else {
            secondaryButton.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void updateView(int type) {
        // Nothing to refresh here; the view is built once in onCreateView from the message id.
        Debug.v();
    }
}
