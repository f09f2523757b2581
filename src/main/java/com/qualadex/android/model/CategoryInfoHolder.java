package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * The categories of a screen with the progress summed over all of them, as loaded by the
 * categories loaders.
 */
public class CategoryInfoHolder {

    public ArrayList<CategoryInfo> categoryInfoList = new ArrayList<>();

    // Flashcard state counts over all categories.
    public int allIncorrectTotal;
    public int allCorrectTotal;
    public int allRedTotal;
    public int allYellowTotal;
    public int allGreenTotal;
    public int allSavedTotal;
    public int allSavedIncorrectTotal;
    public int allSavedCorrectTotal;
    public int allSavedRedTotal;
    public int allSavedYellowTotal;
    public int allSavedGreenTotal;
    public int allUnansweredTotal;

    // Flashcard state counts over the purchased categories.
    public int allIncorrectPurchased;
    public int allCorrectPurchased;
    public int allRedPurchased;
    public int allYellowPurchased;
    public int allGreenPurchased;
    public int allSavedPurchased;
    public int allSavedIncorrectPurchased;
    public int allSavedCorrectPurchased;
    public int allSavedRedPurchased;
    public int allSavedYellowPurchased;
    public int allSavedGreenPurchased;
    public int allUnansweredPurchased;

    public int quizTotal;
    public int quizCompleted;

    // Seconds spent on the answered flashcards.
    public long allTime;
}
