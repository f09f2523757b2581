/*
 * Gathers, in thirteen public fields, whatever the app uploads as states: seven lists, five single
 * objects and a string map for the profile. Gson uses each field name as written for its JSON key,
 * so renaming a field changes the key the API receives.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Map;

/**
 * The body of an upload of states to the API: the field of the uploaded kind is set.
 */
public class StatesHolder {

    @Expose
    public ArrayList<FlashcardState> flashcard_states;

    @Expose
    public ArrayList<CategoryState> category_states;

    @Expose
    public ArrayList<UserState> user_states;

    @Expose
    public ArrayList<TopicState> topic_states;

    @Expose
    public ArrayList<AssetAssociationState> asset_association_states;

    @Expose
    public ArrayList<AttachmentState> attachment_states;

    @Expose
    public ArrayList<PurchaseReceiptAsset> purchase_receipts;

    @Expose
    public BookmarkState bookmark;

    @Expose
    public HighlightState highlight;

    @Expose
    public NoteState note;

    @Expose
    public UserAsset user;

    @Expose
    public UserQuizAsset user_quiz_asset;

    /**
     * Profile entries go as plain string keys and values rather than as a typed state object.
     */
    @Expose
    public Map<String, String> user_profile;
}
