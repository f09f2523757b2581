package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The transitions configuration (a product var holding JSON): the message shown when the user
 * transitions (e.g. graduates), the topic to read and the questionnaires that ask for the dates.
 */
public class TransitionAsset {

    public String transition_message_text;
    public int topic_id;
    public ArrayList<Questionnaire> questionnaires;

    public static class Questionnaire {
        public int questionnaire_id;
        public ArrayList<String> classifications;
        public String date_field;
        public String status_field;

        @NonNull
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
