/*
 * Base for dialogs that show text content with a main image and an optional row of thumbnails. A
 * subclass fills mContent and mImages and then calls displayContent, which sets the text, loads
 * the first image into the main view and, when there is more than one image, builds thumbnails
 * that reload the main view when tapped. Images load through Picasso, and a missing URL or a
 * failed main-image load reveals the missing-image view. mDialogLayout and mContext come from the
 * parent class and must be set before displayContent runs.
 */
package com.qualadex.android.dialog;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Imagery;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

abstract public class BaseDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    protected static final String KEY_ASSETS = "key_assets";

    protected ContentSmartView       mContentView;
    protected ImageView              mMainImage;
    protected String                 mContent;
    protected ArrayList<? extends Imagery> mImages;

    /**
     * Only shows the missing-image view; nothing in this class hides it again.
     */
    protected void displayImageDownloadError() {
        Debug.v("Displaying download error");
        mDialogLayout.findViewById(R.id.missing_image).setVisibility(View.VISIBLE);
    }

    private void setThumbnails() {
        ViewGroup thumbnailParent = mDialogLayout.findViewById(R.id.thumbnails_parent);
        // Clears earlier thumbnails so that repeated calls don't stack duplicates.
        thumbnailParent.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.dialog_thumbnail_padding);
        // One params object is shared by every thumbnail, giving each the same padding-sized
        // margin on all four sides.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                  ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, padding, padding, padding);
        for (Imagery image : mImages) {
            ImageView thumbImage = new ImageView(mContext);
            // A thumbnail tap sends that asset through the same main-image path, including its
            // error handling.
            thumbImage.setOnClickListener(view -> loadMainImage(image));
            thumbnailParent.addView(thumbImage, layoutParams);
            // A thumbnail whose URL is empty is still added and clickable but stays blank.
            if (!TextUtils.isEmpty(image.getUrl())) {
                // Thumbnails always go through the storage path lookup, while the main image uses
                // it only when the asset asks for it.
                final String thumbImagePath = Utils.getImagePathWithUrlAsDefault(mContext, image.getUrl());
                Picasso.get().load(thumbImagePath).into(thumbImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Debug.v("Thumbnail loaded: %s", image.getUrl());
                        thumbImage.setContentDescription(image.getUrl());
                    }
                    @Override
                    public void onError(Exception e) {}
                });
            }
        }
    }

    private void loadMainImage(Imagery imageAsset) {
        // A null asset or an empty URL counts as a download error rather than leaving the previous
        // main image silently in place.
        if (imageAsset == null || TextUtils.isEmpty(imageAsset.getUrl())) {
            displayImageDownloadError();
        }
        else {
            String downloadUrl = imageAsset.getUrl();
            if (imageAsset.isLoadFromStorage()) {
                downloadUrl = Utils.getImagePathWithUrlAsDefault(mContext, imageAsset.getUrl());
            }
            // If the storage lookup returns an empty path, nothing loads and no error view
            // appears.
            if (!TextUtils.isEmpty(downloadUrl)) {
                Picasso.get().load(downloadUrl).into(mMainImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Debug.v("Image loaded: %s", imageAsset.getUrl());
                        mMainImage.setContentDescription(imageAsset.getUrl());
                    }

                    @Override
                    public void onError(Exception e) {
                        Debug.v();
                        displayImageDownloadError();
                    }
                });
            }
        }
    }

    /**
     * For three images, the first loads into the main view and all three, the first included,
     * become thumbnails; with one image, no thumbnail row is built.
     */
    protected void displayContent() {
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setContent(null, mContent);
        }

        if (mImages != null && !mImages.isEmpty()) {
            loadMainImage(mImages.get(0));
            if (mImages.size() > 1) {
                setThumbnails();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled here; other clicks fall through unchanged.
        switch (view.getId()) {
        case R.id.btn_close:
            dismissAllowingStateLoss();
            break;
        default:
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied on every start so that a back press can dismiss the dialog.
        setCancelable(true);

        // Make the window background transparent
        final Window window = getDialog().getWindow();
        if (window != null) {
            // A fully transparent color removes the default window frame, so only the layout's own
            // background shows.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }
}
