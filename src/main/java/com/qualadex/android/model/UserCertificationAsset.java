/*
 * Tracks one user's standing in one certification: a row of the user certifications table, plus
 * the delivered questions and the certification itself held in memory. The cursor, the parcel and
 * getContentValues carry only the five scalar columns. questions_delivered and certificationAsset
 * must therefore be set again through their setters, or by Gson for the questions, after a reload
 * or a parcel round trip. Writing replaces the row: the insert operations begin with the delete
 * operations, then add the row and each delivered question's operations. getUserCertificationState
 * derives its answer from the attached certification and the two counters.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.UserCertificationState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * The user's progress in a certification: the questions delivered so far, the questions answered
 * and the credits earned, and when the next questions come (milliseconds, 0 when none).
 */
@Api(path = "user_certifications")
public class UserCertificationAsset extends BaseAsset {

    /**
     * Rebuilds parceled instances through the public UserCertificationAsset(Parcel) constructor.
     */
    public static final Parcelable.Creator<UserCertificationAsset> CREATOR = new Parcelable.Creator<UserCertificationAsset>() {
        @Override
        public UserCertificationAsset createFromParcel(Parcel in) {
            return new UserCertificationAsset(in);
        }

        @Override
        public UserCertificationAsset[] newArray(int size) {
            return new UserCertificationAsset[size];
        }
    };

    @Expose
    private int user_id;
    @Expose
    private int certification_id;
    @Expose
    private long next_questions_delivery_date;
    @Expose
    private int number_of_answered_questions;
    @Expose
    private int number_of_earned_credits;
    /**
     * Filled from the API JSON only; it is not a table column, so it stays null for rows read back
     * until setQuestionsDelivered is called.
     */
    @Expose
    private ArrayList<CertificationFlashcardAsset> questions_delivered;

    // Non-API data fields.
    private CertificationAsset certificationAsset;

    /**
     * Leaves every field at its default; the implicit super() call runs the base no-argument
     * constructor.
     */
    public UserCertificationAsset() {
        // Default constructor
    }

    /**
     * One index variable is reused for each column; a column absent from the projection leaves its
     * field at 0.
     */
    public UserCertificationAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("user_id");
        if (index != -1) {
            user_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("certification_id");
        if (index != -1) {
            certification_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("next_questions_delivery_date");
        if (index != -1) {
            next_questions_delivery_date = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("number_of_answered_questions");
        if (index != -1) {
            number_of_answered_questions = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("number_of_earned_credits");
        if (index != -1) {
            number_of_earned_credits = cursor.getInt(index);
        }
    }

    /**
     * Reads the five scalars in writeToParcel's order after the base fields. The questions and the
     * certification are not parceled, so after a round trip getAvailableQuestions returns an empty
     * list and the state is UNDEFINED until they are set again.
     */
    public UserCertificationAsset(Parcel in) {
        super(in);
        user_id = in.readInt();
        certification_id = in.readInt();
        next_questions_delivery_date = in.readLong();
        number_of_answered_questions = in.readInt();
        number_of_earned_credits = in.readInt();
    }

    /**
     * Builds two deletes, both flagged as sync adapter calls: the row with this id, and every
     * certification flashcard row whose user_certification_id equals it.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CertificationFlashcards.CONTENT_URI))
                .withSelection("user_certification_id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * Inserts (replaces) the user certification and the questions delivered to it.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Starting from the delete operations turns the insert into a replace within one batch:
        // old flashcard rows, including those of questions no longer delivered, are removed before
        // the new row and questions go in.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        if (questions_delivered != null) {
            for (CertificationFlashcardAsset question : questions_delivered) {
                // Stamps this id on each question, changing the caller's objects, so the flashcard
                // rows match the delete selection on user_certification_id next time.
                question.setUserCertificationId(id);
                operations.addAll(question.createInsertDatabaseOperations());
            }
        }
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the delivered questions not answered yet (as loaded with their flashcard states).
     */
    @NonNull
    public ArrayList<CertificationFlashcardAsset> getAvailableQuestions() {
        ArrayList<CertificationFlashcardAsset> availableQuestions = new ArrayList<>();
        if (questions_delivered != null) {
            for (CertificationFlashcardAsset question : questions_delivered) {
                // A null correctness marks an unanswered question: of three delivered questions
                // marked true, false and null, only the third is returned.
                if (question.getCorrect() == null) {
                    availableQuestions.add(question);
                }
            }
        }
        return availableQuestions;
    }

    @Nullable
    public CertificationAsset getCertificationAsset() {
        return certificationAsset;
    }

    public int getCertificationId() {
        return certification_id;
    }

    /**
     * Holds only the scalar columns; delivered questions go in as their own rows through
     * createInsertDatabaseOperations.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("user_id", user_id);
        contentValues.put("certification_id", certification_id);
        contentValues.put("next_questions_delivery_date", next_questions_delivery_date);
        contentValues.put("number_of_answered_questions", number_of_answered_questions);
        contentValues.put("number_of_earned_credits", number_of_earned_credits);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserCertifications.CONTENT_URI;
    }

    public long getNextQuestionsDeliveryDate() {
        return next_questions_delivery_date;
    }

    public int getNumberOfAnsweredQuestions() {
        return number_of_answered_questions;
    }

    public int getNumberOfEarnedCredits() {
        return number_of_earned_credits;
    }

    @Nullable
    public ArrayList<CertificationFlashcardAsset> getQuestionsDelivered() {
        return questions_delivered;
    }

    public int getUserId() {
        return user_id;
    }

    /**
     * @return completed once the credits the certification requires are earned, unstarted while no
     * question is answered, in progress otherwise; undefined without the certification.
     */
    public int getUserCertificationState() {
        // Order matters, because completion is tested before the answered count: with a minimum of
        // 10 credits, 10 earned and 0 answered, the state is COMPLETED. A minimum of 0 never
        // completes: 0 answered gives UNSTARTED and 5 answered gives IN_PROGRESS.
        if (certificationAsset == null) {
            return UserCertificationState.UNDEFINED;
        } else if (certificationAsset.getMinimumCreditsRequired() > 0
                && number_of_earned_credits >= certificationAsset.getMinimumCreditsRequired()) {
            return UserCertificationState.COMPLETED;
        } else if (number_of_answered_questions == 0) {
            return UserCertificationState.UNSTARTED;
        }
        return UserCertificationState.IN_PROGRESS;
    }

    public void setCertificationAsset(@Nullable CertificationAsset certificationAsset) {
        this.certificationAsset = certificationAsset;
    }

    public void setQuestionsDelivered(@Nullable ArrayList<CertificationFlashcardAsset> questionsDelivered) {
        questions_delivered = questionsDelivered;
    }

    /**
     * Writes the base fields, then the five scalars in the order the parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(user_id);
        dest.writeInt(certification_id);
        dest.writeLong(next_questions_delivery_date);
        dest.writeInt(number_of_answered_questions);
        dest.writeInt(number_of_earned_credits);
    }
}
