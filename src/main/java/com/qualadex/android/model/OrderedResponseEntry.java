/*
 * Carries answer ids in a chosen order, and toString renders them as JSON using a default Gson
 * instance.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class OrderedResponseEntry {

    @Expose
    private int[] ordered_answer_ids;

    /**
     * Instantiates a new {@link OrderedResponseEntry}.
     */
    public OrderedResponseEntry() {
        ordered_answer_ids = new int[0];
    }

    public int[] getOrderedAnswerIds() {
        return ordered_answer_ids;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Copies each answer's id in list order, so answers with ids 5, 2 and 9 give [5, 2, 9]. An
     * empty list gives an empty array.
     */
    public OrderedResponseEntry(@NonNull ArrayList<AnswerAsset> answersOrdered) {
        ordered_answer_ids = new int[answersOrdered.size()];
        for (int i = 0; i < answersOrdered.size(); i++) {
            ordered_answer_ids[i] = answersOrdered.get(i).getId();
        }
    }
}
