/*
 * Models a flashcard that belongs to a user certification: its question type, delivery date and
 * the owning user certification id. It can also carry two values from a joined flashcard state:
 * whether the answer was correct, and a status id. Those two have no Expose annotation and are not
 * part of getContentValues. They enter only through a joined Cursor, a Parcel or the setters.
 * Delete works by URI rather than by selection, while insert writes the row columns to the
 * flashcards content URI.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

public class CertificationFlashcardAsset extends BaseAsset {

    /**
     * Date pattern of two-digit month, two-digit day and four-digit year separated by slashes.
     */
    public static String DELIVERY_DATE_API_FORMAT = "MM/dd/yyyy";

    // Certification flashcards joined with their flashcard state.
    public static final String[] PROJECTION_JOIN_FLASHCARD_STATE = {
        "ase_flashcards.id",
        "ase_flashcards.user_certification_id",
        "ase_flashcards.question_type",
        "ase_flashcards.delivery_date",
        "flashcard_states.correct",
        "flashcard_states.flashcard_status_id"
    };

    public static final Parcelable.Creator<CertificationFlashcardAsset> CREATOR = new Parcelable.Creator<CertificationFlashcardAsset>() {
        @Override
        public CertificationFlashcardAsset createFromParcel(Parcel in) {
            return new CertificationFlashcardAsset(in);
        }

        @Override
        public CertificationFlashcardAsset[] newArray(int size) {
            return new CertificationFlashcardAsset[size];
        }
    };

    // API data fields.
    @Expose
    private String question_type;
    @Expose
    private String delivery_date;

    // Non-API data fields.
    private Boolean correct;
    /**
     * Filled from flashcard_states in a joined query and written to the Parcel, but not stored by
     * getContentValues.
     */
    private int flashcard_status_id;
    private int user_certification_id;

    public CertificationFlashcardAsset() {
        // Empty constructor.
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The row is addressed by a URI built from both the user certification id and the
        // flashcard id, so both fields must be set before this is called.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CertificationFlashcards.buildCertificationFlashcardUri(String.valueOf(user_certification_id), String.valueOf(id))))
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Stores only the row's own columns on top of the base ones; correct and
        // flashcard_status_id belong to the joined state table and are left out.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("user_certification_id", user_certification_id);
        contentValues.put("question_type", question_type);
        contentValues.put("delivery_date", delivery_date);
        return contentValues;
    }

    public Boolean getCorrect() {
        return correct;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CertificationFlashcards.CONTENT_URI;
    }

    public String getDeliveryDate() {
        return delivery_date;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    public String getQuestionType() {
        return question_type;
    }

    public int getUserCertificationId() {
        return user_certification_id;
    }

    public void setCorrect(@Nullable Boolean correct) {
        this.correct = correct;
    }

    public void setDeliveryDate(String deliveryDate) {
        delivery_date = deliveryDate;
    }

    public void setFlashcardStatusId(int flashcardStatusId) {
        flashcard_status_id = flashcardStatusId;
    }

    public void setQuestionType(String questionType) {
        question_type = questionType;
    }

    public void setUserCertificationId(int userCertificationId) {
        user_certification_id = userCertificationId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(user_certification_id);
        dest.writeString(question_type);
        dest.writeString(delivery_date);
        // writeValue accepts a null Boolean, which keeps the three-state answer intact; the Parcel
        // constructor reads it back at the same position with readValue.
        dest.writeValue(correct);
        dest.writeInt(flashcard_status_id);
    }

    // Constructors.

    public CertificationFlashcardAsset(Cursor cursor) {
        super(cursor);

        // Similar to getColumnIndexOrThrow, but don't throw exception. We could be passed a cursor that doesn't contain all fields.
        int userCertificationIdIndex = cursor.getColumnIndex("user_certification_id");
        if (userCertificationIdIndex != -1) {
            user_certification_id = cursor.getInt(userCertificationIdIndex);
        }

        int questionTypeIndex = cursor.getColumnIndex("question_type");
        if (questionTypeIndex != -1) {
            question_type = cursor.getString(questionTypeIndex);
        }

        int deliveryDateIndex = cursor.getColumnIndex("delivery_date");
        if (deliveryDateIndex != -1) {
            delivery_date = cursor.getString(deliveryDateIndex);
        }

        int correctIndex = cursor.getColumnIndex("correct");
        if (correctIndex != -1) {
            // A NULL column, as a join finds when there is no state row, maps to null; otherwise 1
            // maps to true and any other value maps to false.
            correct = cursor.isNull(correctIndex) ? null : cursor.getInt(correctIndex) == 1;
        }

        int flashcardStatusIdIndex = cursor.getColumnIndex("flashcard_status_id");
        if (flashcardStatusIdIndex != -1) {
            flashcard_status_id = cursor.getInt(flashcardStatusIdIndex);
        }
    }

    /**
     * Reads back in the order writeToParcel writes: base fields, user certification id, the two
     * strings, the nullable Boolean, then the status id.
     */
    public CertificationFlashcardAsset(Parcel in) {
        super(in);
        user_certification_id = in.readInt();
        question_type = in.readString();
        delivery_date = in.readString();
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
        flashcard_status_id = in.readInt();
    }
}
