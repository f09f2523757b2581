package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * How all users answered a flashcard (downloaded for the flashcard's back): times answered, times
 * answered correctly and the share of each answer.
 */
@Api(path = "flashcard_meta_data")
public class FlashcardMetaDataAsset {

    @Expose
    public int num_answered;

    @Expose
    public int num_answered_correctly;

    @Expose
    public ArrayList<AnswerStat> answer_stats = new ArrayList<>();

    public static class AnswerStat {
        @Expose
        public int answer_id;

        /** Percentage of the answers that chose this answer. */
        @Expose
        public int percentage;
    }
}
