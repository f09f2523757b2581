/*
 * Builds a list of modal slides once, in the constructor, from a product variable holding JSON.
 * That JSON is keyed by the classification id of the active user. Slides for that id are sorted by
 * their order field. When anything along the way is missing, empty or malformed, a single default
 * slide made from string resources is used instead. Each holder binds one slide: an attachment
 * image if one can be loaded, otherwise an optional default drawable, plus two lines of text.
 * getModalAtPosition exposes slides to callers.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.UserAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class PreferredPoModalSlidesAdapter extends RecyclerView.Adapter<PreferredPoModalSlidesAdapter.ModalSlideHolder> {
    private Context mContext;
    /**
     * Never null once the constructor finishes: a null or empty result from parsing is replaced by
     * the one-slide fallback. getItemCount and bind rely on this.
     */
    private ArrayList<PreferredPoModalSlide> mPreferredPoModalSlides = new ArrayList<>();
    public PreferredPoModalSlidesAdapter(@NonNull Context context) {
        mContext =  context;
        setPreferredPoModalSlides();
    }

    /**
     * Loads the user's classification, and uses the classification id to decide which version of the PreferredPoModal is shown
     */
    private void setPreferredPoModalSlides(){
        // Each step depends on the one before: no active user, or no classification for that user,
        // skips parsing and leads to the fallback slide.
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if(user != null) {
            BaseAsset classification = AssetHelper.loadClassification(mContext, user);
            if (classification != null) {
                // the product var maps classification ids to their slides
                String classificationSlidesString = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.preferred_po_modal_slides), "{}");
                try {
                    // The default "{}" parses to an empty object, so the lookup below finds no key
                    // and the fallback is used.
                    JsonElement jsonTree = JsonParser.parseString(classificationSlidesString);
                    // Valid JSON that is not an object, such as an array, is ignored, and the
                    // fallback is used.
                    if (jsonTree.isJsonObject()) {
                        JsonObject jsonObject = jsonTree.getAsJsonObject();
                        // Keys are classification ids as strings, e.g. id 12 looks up "12".
                        JsonElement slides = jsonObject.get(String.valueOf(classification.getId()));
                        // A missing key gives a null element, and Gson returns null for it; the
                        // check after the try block catches that.
                        mPreferredPoModalSlides = new Gson().fromJson(
                                slides,
                                new TypeToken<ArrayList<PreferredPoModalSlide>>() {
                                }.getType()
                        );
                    }
                }  catch (JsonSyntaxException exception){
                    // Malformed JSON, or slides whose shape does not fit PreferredPoModalSlide,
                    // end up here. The list stays empty or null and gets the fallback.
                    exception.printStackTrace();
                }
            }
        }

        // The fallback slide sets no attachment. It relies on showDefaultImage so the holder still
        // shows the default drawable.
        if(mPreferredPoModalSlides == null || mPreferredPoModalSlides.size() == 0){
            PreferredPoModalSlide preferredPoModalSlide = new PreferredPoModalSlide();
            preferredPoModalSlide.showDefaultImage = true;
            preferredPoModalSlide.line1 = mContext.getString(R.string.experience_the_benefits_of_membership);
            preferredPoModalSlide.line2 = mContext.getString(R.string.your_membership_includes_support);
            mPreferredPoModalSlides = new ArrayList<PreferredPoModalSlide>(){{
                add(preferredPoModalSlide);
            }};
        } else {
            // Sorts ascending by order, e.g. orders 3, 1, 2 become 1, 2, 3. Collections.sort is
            // stable, so slides with equal order keep their JSON order.
            Collections.sort(mPreferredPoModalSlides, (s1, s2) -> Integer.compare(s1.order, s2.order));
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ModalSlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.preferred_po_modal_slide, parent, false);
        return new ModalSlideHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ModalSlideHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return mPreferredPoModalSlides.size();
    }

    @Nullable
    public PreferredPoModalSlide getModalAtPosition(int position){
        // Returns null only for an empty list. A position outside the list's range still throws.
        return mPreferredPoModalSlides == null || mPreferredPoModalSlides.size() == 0 ? null : mPreferredPoModalSlides.get(position);
    }

    class ModalSlideHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView attachmentImage;
        TextView line1;
        TextView line2;

        ModalSlideHolder(View view) {
            super(view);
            attachmentImage = view.findViewById(R.id.attachment_image);
            line1 = view.findViewById(R.id.line1);
            line2 = view.findViewById(R.id.line2);

        }

        @Override
        public void bind() {
            // The position is read from the holder at bind time, not passed in from
            // onBindViewHolder.
            PreferredPoModalSlide preferredPoModalSlide = mPreferredPoModalSlides.get(getAdapterPosition());
            // Cleared first so a recycled view does not keep the previous slide's image while a
            // new one loads or when there is none.
            attachmentImage.setImageDrawable(null);
            AttachmentAsset attachment = AssetHelper.loadAttachment(
                    mContext.getContentResolver(),
                    preferredPoModalSlide.attachment_id
            );

            // A preview URL is requested only when the attachment loaded. Otherwise the URL stays
            // null and the default-image branch is considered.
            String attachmentImageUrl = attachment == null ? null : Utils.getImagePreviewUrl(mContext, attachment, 1);
            if(!TextUtils.isEmpty(attachmentImageUrl)){
                Picasso.get().load(attachmentImageUrl).into(attachmentImage);
                attachmentImage.setContentDescription("Attachment Id: " + attachment.getId());
            } else if (preferredPoModalSlide.showDefaultImage) { //if it must show the default image include it
                attachmentImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mastery_preferred_upgrade));
                attachmentImage.setContentDescription("Default Image");
            }
            line1.setText(preferredPoModalSlide.line1);
            line2.setText(preferredPoModalSlide.line2);
        }
    }
}
