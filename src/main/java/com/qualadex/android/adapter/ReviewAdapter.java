package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

/**
 * Displays a list of simple flashcards
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.FlashcardHolder> {

    /**
     * The context
     */
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * The list of flashcards to display
     */
    private ArrayList<FlashcardAsset> mFlashcards = new ArrayList<>();

    /**
     * The asset associated with the current review
     */
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * Creates a new instance of ReviewAdapter
     */
    public ReviewAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public FlashcardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return new FlashcardHolder(mLayoutInflater.inflate(R.layout.simple_flashcard_row, parent, false));
    }

    @Override
    public void onBindViewHolder(FlashcardHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mFlashcards.size();
    }

    /**
     * Updates the list of flashcards
     *
     * @param flashcards the list of flashcards
     */
    public void updateFlashcards(@NonNull ArrayList<FlashcardAsset> flashcards) {
        mFlashcards = flashcards;
        notifyDataSetChanged();
    }

    /**
     * Populates a flashcard row
     */
    class FlashcardHolder extends RecyclerView.ViewHolder {

        /**
         * The view representing the flashcard row
         */
        View flashcardRow;

        /**
         * The content smart view to use for item questions
         */
        ContentSmartView question;

        /**
         * The image used to indicate the overall correct/incorrect state of the flashcard
         */
        ImageView correctIncorrect;

        /**
         * Creates a new instance of FlashcardHolder
         *
         * @param itemView the item view to use
         */
        FlashcardHolder(View itemView) {
            super(itemView);

            flashcardRow = itemView.findViewById(R.id.flashcard_row);
            question = itemView.findViewById(R.id.question);
            question.setClickable(false);
            correctIncorrect = itemView.findViewById(R.id.ic_correct_incorrect);
            correctIncorrect.setVisibility(View.INVISIBLE);
        }

        /**
         * Binds data to the view
         *
         * @param position the position to bind
         */
        private void bind(int position) {
            Debug.v("Holder position %s", position);

            final FlashcardAsset flashcard = mFlashcards.get(position);

            question.setContent(flashcard, flashcard.getQuestion());
            flashcardRow.setContentDescription(String.valueOf(position));

            String cd = "incorrect";
            int iconResId = R.drawable.icon_radio_incorrect;
            FlashcardState flashcardState = flashcard.getFlashcardState();

            if (flashcardState != null && Boolean.TRUE.equals(flashcardState.getCorrect())) {
                iconResId = R.drawable.icon_radio_correct;
                cd = "correct";
            }

            correctIncorrect.setImageDrawable(ContextCompat.getDrawable(mContext, iconResId));
            correctIncorrect.setContentDescription(cd);
            correctIncorrect.setVisibility(View.VISIBLE);

            // Set up click listener
            flashcardRow.setOnClickListener(v -> {
                Debug.v();

                final ProgressMeterData progressBarData = new ProgressMeterData(mContext, mFlashcards.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);
                progressBarData.setIndex(position);
                FragmentFactory.setFragment((Activity)mContext, new NavigationItemAsset(mNavigationItemAsset), mFlashcards, progressBarData);
            });
        }
    }
}
