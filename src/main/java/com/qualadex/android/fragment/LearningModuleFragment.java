/*
 * Shows one learning module either as its normal page or as its completion page, chosen by a flag
 * passed in the arguments. newInstance packs the module and the flag into a Bundle, onCreate
 * unpacks them into fields, and onCreateView relies on those fields to decide which views to hide
 * and what content to fill in.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

public class LearningModuleFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same key or the
     * values will not be read back.
     */
    private static final String KEY_LEARNING_MODULE = "key_learning_module";
    private static final String KEY_COMPLETION_PAGE = "key_completion_page";

    private LearningModuleAsset mLearningModuleAsset;

    private boolean bIsCompletionPage;

    public static LearningModuleFragment newInstance(@NonNull LearningModuleAsset learningModuleAsset, boolean isCompletionPage) {
        LearningModuleFragment fragment = new LearningModuleFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_LEARNING_MODULE, learningModuleAsset);
        args.putBoolean(KEY_COMPLETION_PAGE, isCompletionPage);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The module and the flag are read only when arguments exist; onCreateView
            // dereferences the module, so it depends on these values being set here.
            mLearningModuleAsset = args.getParcelable(KEY_LEARNING_MODULE);
            bIsCompletionPage = args.getBoolean(KEY_COMPLETION_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_learning_module, container, false);

        View headerLayout = mView.findViewById(R.id.complete);
        ImageView imageView = mView.findViewById(R.id.featured_image);
        TextView titleView = mView.findViewById(R.id.title);
        View dividerView = mView.findViewById(R.id.divider);
        ContentSmartView descriptionView = mView.findViewById(R.id.description);
        ContentSmartView additionalInformationView = mView.findViewById(R.id.additional_information);

        // On the completion page the featured image and the additional information are hidden, and
        // the completion HTML goes into the description view; the completed header and the divider
        // stay visible.
        if (bIsCompletionPage) {
            imageView.setVisibility(View.GONE);
            additionalInformationView.setVisibility(View.GONE);
            descriptionView.setContent(null, mLearningModuleAsset.getCompletionPageHtml());
        } else {
            // On the normal page the completed header shows only for a finished module, and the
            // divider is always hidden.
            if (!mLearningModuleAsset.isCompleted()) {
                headerLayout.setVisibility(View.GONE);
            }
            dividerView.setVisibility(View.GONE);
            AttachmentAsset featuredImage = mLearningModuleAsset.getFeaturedImage();
            if (featuredImage != null) {
                String imagePreviewUrl = Utils.getImagePreviewUrl(mContext, featuredImage, 1);
                // When there is no preview URL nothing is loaded, and the image view keeps its
                // layout state.
                if (!TextUtils.isEmpty(imagePreviewUrl)) {
                    int horizontalPadding = mView.getPaddingStart() + mView.getPaddingEnd();
                    // The image fills the screen width minus the root view's start and end
                    // padding; for example, a 1080 px screen with 32 px on each side gives 1016
                    // px.
                    int imageWidth = getResources().getDisplayMetrics().widthPixels - horizontalPadding;
                    // A height of 0 in resize lets Picasso scale the height to keep the image's
                    // aspect ratio.
                    Picasso.get()
                            .load(imagePreviewUrl)
                            .resize(imageWidth, 0)
                            .into(imageView);
                }
            }
            descriptionView.setContent(null, mLearningModuleAsset.getDescription());
            additionalInformationView.setContent(null, mLearningModuleAsset.getAdditionalInformationHtml());
        }
        // The title is parsed as HTML in both modes.
        titleView.setText(Html.fromHtml(mLearningModuleAsset.getTitle()));

        return mView;
    }

    @Override
    public void updateView(int change) {
    }

    @Override
    public void onClick(View v) {
    }
}
