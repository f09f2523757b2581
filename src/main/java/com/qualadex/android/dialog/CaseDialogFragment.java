/*
 * Shows a case's text and images in a dialog whose close button slides in from the bottom when the
 * view is created and slides out before the dialog is dismissed. onCreateView wires the views and
 * the scroll listener, starts the entry animation, then reloads the case by id and restores the
 * saved content height and scroll offset if the orientation has not changed. onDestroyView stores
 * orientation, content height and scroll offset in default shared preferences, keyed per flashcard
 * id, for that restore. A gradient overlay fades in as the user scrolls down.
 */
package com.qualadex.android.dialog;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CaseAsset;

public class CaseDialogFragment extends BaseDialogFragment {

    private static final String KEY_FLASHCARD_ID = "KEY_FLASHCARD_ID";
    /**
     * These prefixes get "_" plus the flashcard id appended, so each flashcard keeps its own saved
     * orientation, scroll offset and content height.
     */
    private final String KEY_CASE_ORIENTATION =       "KEY_CASE_ORIENTATION";
    private final String KEY_CASE_SCROLL_POSITION =   "KEY_CASE_SCROLL_POSITION";
    private final String KEY_CASE_CONTENT_HEIGHT =    "KEY_CASE_CONTENT_HEIGHT";

    private String mFlashcardId;
    private View closeButtonContainer;
    private LinearLayout mContentLayout;
    private ScrollView mScrollView;
    private View mCaseGradient;
    private Button mCloseButton;
    /**
     * Scroll distance in pixels over which the gradient's alpha rises from 0 to 1.
     */
    private int maxGradientHeight;

    /**
     * Only the parcelled case's id is used later, to reload the full case; the flashcard id
     * selects which saved scroll state applies.
     */
    public static CaseDialogFragment newInstance(CaseAsset caseAsset, String flashcardId) {
        Debug.v(caseAsset);
        CaseDialogFragment caseDialogFragment = new CaseDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_ASSETS, caseAsset);
        arguments.putString(KEY_FLASHCARD_ID, flashcardId);
        caseDialogFragment.setArguments(arguments);
        return caseDialogFragment;
    }

    /**
     * Used when the case has no images, leaving only the text content visible.
     */
    private void setSimpleCaseLayout() {
        mDialogLayout.findViewById(R.id.main_image).setVisibility(View.GONE);
        mDialogLayout.findViewById(R.id.thumbnails_parent_parent).setVisibility(View.GONE);
    }

    protected void animationClose() {
        Debug.v();
        Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                FrameLayout.LayoutParams btnParam = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
                FrameLayout.LayoutParams scrollParam = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
                mScrollView.setVerticalScrollBarEnabled(false);

                /*
                 * Height of the content hidden below the visible scroll area; the scroll view's bottom
                 * margin is reduced by it so the content does not jump while the button slides out.
                 */
                int goneContentHeight = (mContentLayout.getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY()));

                // Example: a 48 px button with 8 px top and bottom margins gives 64; with 20 px of
                // content still hidden, the bottom margin becomes 44, and with 64 px or more
                // hidden it clamps to 0.
                int btnHeightWithMargin = mCloseButton.getHeight() + btnParam.bottomMargin + btnParam.topMargin;
                scrollParam.bottomMargin = Math.max(btnHeightWithMargin - goneContentHeight, 0);
                mScrollView.setLayoutParams(scrollParam);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                Debug.v();
                // Dismissing only after the slide-out ends keeps the exit animation visible.
                dismiss();
            }
        });
        closeButtonContainer.startAnimation(animation);
    }

    protected void animationCreate() {
        Debug.v();

        Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.slide_in_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {

            // Both LayoutParams objects are fetched once, when the listener is built, and then
            // mutated and re-applied in the callbacks below.
            FrameLayout.LayoutParams btnParam = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
            FrameLayout.LayoutParams scrollParam = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();

            @Override
            public void onAnimationStart(Animation animation) {
                mScrollView.setVerticalScrollBarEnabled(false);
                /*
                 * Height of the content hidden below the visible scroll area; when scrolled to the
                 * bottom, make room for the button and keep the view scrolled down.
                 */
                int goneContentHeight = (mContentLayout.getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY()));

                // Only when the content is already scrolled to its end; otherwise the margin is
                // left alone until the animation ends.
                if (goneContentHeight == 0) {
                    scrollParam.bottomMargin = mCloseButton.getHeight() + btnParam.bottomMargin + btnParam.topMargin;
                    mScrollView.setLayoutParams(scrollParam);
                    // Posted so the scroll to the bottom runs after the new margin has been laid
                    // out.
                    mScrollView.post(() -> mScrollView.fullScroll(ScrollView.FOCUS_DOWN));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mScrollView.setVerticalScrollBarEnabled(true);
                // The margin is always set to the button's full height at the end, so the last
                // lines of content can scroll clear of the button.
                scrollParam.bottomMargin = mCloseButton.getHeight() + btnParam.bottomMargin + btnParam.topMargin;
                mScrollView.setLayoutParams(scrollParam);
            }
        });
        closeButtonContainer.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        // The close button runs the animated close, which dismisses only when it finishes; any
        // other view id goes to the base class.
        switch (view.getId()) {
        case R.id.btn_close:
            animationClose();
            break;
        default:
            super.onClick(view);
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v("CaseDialogFragment setup");

        mDialogLayout = inflater.inflate(R.layout.fragment_case_overlay, container, false);

        // getDimension returns pixels as a float, truncated here to an int.
        maxGradientHeight = (int) getResources().getDimension(R.dimen.dialog_gradient_height);
        mScrollView = mDialogLayout.findViewById(R.id.content_scroller);
        mContentLayout = mDialogLayout.findViewById(R.id.content_layout);
        mCaseGradient = mDialogLayout.findViewById(R.id.case_gradient);
        closeButtonContainer = mDialogLayout.findViewById(R.id.close_button_container);

        mCloseButton = mDialogLayout.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(this);

        mContentView = mDialogLayout.findViewById(R.id.content);
        mMainImage = mDialogLayout.findViewById(R.id.main_image);
        setupScrollViewListener();

        // Started before the content is filled in; the listener measures heights when the
        // animation actually starts.
        animationCreate();

        Bundle arguments = getArguments();

        if (arguments != null) {
            mFlashcardId = arguments.getString(KEY_FLASHCARD_ID);

            CaseAsset caseAsset = arguments.getParcelable(KEY_ASSETS);
            // The parcelled case must be non-null because its id is read; if the reload returns
            // null, the content falls back to the load-error string below.
            caseAsset = AssetHelper.loadCase(mContext.getContentResolver(), String.valueOf(caseAsset.getId()));

            if (caseAsset != null) {
                mContent = caseAsset.getRawContent();
                mImages =  caseAsset.getImages();
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Configuration configuration = getResources().getConfiguration();

            int currentOrientation = configuration.orientation;
            // The -1 default marks "nothing saved", so a first opening never matches a real
            // orientation and skips the restore.
            int savedOrientation = preferences.getInt(KEY_CASE_ORIENTATION + "_" + mFlashcardId, -1);

            if (currentOrientation == savedOrientation) {
                // Keeps the content at least as tall as when the offset was saved, so the restored
                // scroll position is not clamped by a shorter layout.
                int contentHeight = preferences.getInt(KEY_CASE_CONTENT_HEIGHT + "_" + mFlashcardId, 0);
                mContentLayout.setMinimumHeight(contentHeight);

                int scrollPosition = preferences.getInt(KEY_CASE_SCROLL_POSITION + "_" + mFlashcardId, 0);
                if (scrollPosition > 0) {
                    // Posted so the scroll is applied after the view has been laid out.
                    mScrollView.post(() -> mScrollView.setScrollY(scrollPosition));
                }
            }

        }

        // Covers both a failed reload and a case whose content is empty.
        if (TextUtils.isEmpty(mContent)) {
            mContent = getString(R.string.case_unable_to_load);
        }

        // Null and empty image lists are treated alike; displayContent then renders mContent and
        // mImages.
        if (mImages == null || mImages.isEmpty()) {
            setSimpleCaseLayout();
        }
        displayContent();

        return mDialogLayout;
    }

    @Override
    public void onDestroyView() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Written on every view teardown, including rotation, so the next onCreateView for the
        // same flashcard can restore the position; apply saves asynchronously.
        preferences.edit()
                .putInt(KEY_CASE_ORIENTATION + "_" + mFlashcardId, getResources().getConfiguration().orientation)
                .putInt(KEY_CASE_CONTENT_HEIGHT + "_" + mFlashcardId, mContentLayout.getHeight())
                .putInt(KEY_CASE_SCROLL_POSITION + "_" + mFlashcardId, mScrollView.getScrollY())
                .apply();

        // The base teardown runs last because the heights and scroll offset above are read from
        // views that are still attached.
        super.onDestroyView();
    }

    protected void setupScrollViewListener() {
        Debug.v();

        // Example: with maxGradientHeight 40, scrollY 10 gives alpha 0.25, and any scrollY of 40
        // or more gives full opacity.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int scrollY = mScrollView.getScrollY();
            if (scrollY == 0) {
                mCaseGradient.setAlpha(0);
            }
            else if (scrollY < maxGradientHeight) {
                mCaseGradient.setAlpha((float) scrollY / (float) maxGradientHeight);
            }
            else {
                mCaseGradient.setAlpha(1.0f);
            }
        });
    }
}
