/*
 * Models a certification: its name, certificate number, category id, question and timing limits,
 * HTML description, sort order and trial and web-only flags. Instances come from the API through
 * the Expose fields, from a Cursor, or from a Parcel. They go out as ContentValues for inserts and
 * as delete operations that also clear matching user certifications. Sorting uses the order field
 * first and the display name second. The display name joins the certificate number and name, as
 * plain text or with the number in bold HTML.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Locale;

import se.sawano.java.text.AlphanumericComparator;

@AssetType(type = "Certification")
@Api(path = "certifications")
public class CertificationAsset extends BaseAsset {

    /**
     * Rebuilds instances through the Parcel constructor, which reads back only what writeToParcel
     * writes.
     */
    public static final Parcelable.Creator<CertificationAsset> CREATOR = new Parcelable.Creator<CertificationAsset>() {

        @Override
        public CertificationAsset createFromParcel(Parcel source) {
            return new CertificationAsset(source);
        }

        @Override
        public CertificationAsset[] newArray(int size) {
            return new CertificationAsset[size];
        }
    };

    // API data fields.
    @Expose
    private String name;
    @Expose
    private int category_id;
    @Expose
    private String certificate_number;
    @Expose
    private int maximum_questions;
    @Expose
    private int minimum_credits_required;
    @Expose
    private int questions_per_period;
    @Expose
    private int lock_out_period;
    @Expose
    private int days_in_period;
    @Expose
    private int remedial_delay;
    @Expose
    private String description_html;
    @Expose
    private int seconds_per_question;
    @Expose
    private int order;
    @Expose
    private boolean is_trial;
    @Expose
    private boolean web_only;

    public CertificationAsset() {
        // Empty constructor.
    }

    /**
     * Sorts by ascending order value, then breaks ties by display name using an alphanumeric
     * comparator for the default locale, which compares digit runs as numbers. For example, with
     * equal orders, "B2 Safety" comes before "B10 Safety". Any object that is not a
     * CertificationAsset is left to the base class comparison. A new comparator is built on every
     * call.
     */
    @Override
    public int compareTo(@NonNull Object other) {
        if (other instanceof CertificationAsset) {
            int result = Integer.compare(getOrder(), ((CertificationAsset) other).getOrder());

            if (result == 0) {
                return new AlphanumericComparator(Locale.getDefault()).compare(getDisplayName(), ((CertificationAsset) other).getDisplayName());
            } else {
                return result;
            }
        } else {
            return super.compareTo(other);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Delete certification.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Certifications.buildCertificationUri(String.valueOf(id))))
                .build());
        // Delete any associated user certification.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.UserCertifications.CONTENT_URI))
                .withSelection("certification_id=?", new String[]{
                        String.valueOf(id)
                })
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

    public int getCategoryId() {
        return category_id;
    }

    public String getCertificateNumber() {
        return certificate_number;
    }

    @Override
    public ContentValues getContentValues() {
        // Begins with the base class columns. The order field is stored under the column
        // sort_order, which is the same name the Cursor constructor reads back. The two booleans
        // go in as ContentValues boolean entries.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("category_id", category_id);
        contentValues.put("certificate_number", certificate_number);
        contentValues.put("maximum_questions", maximum_questions);
        contentValues.put("minimum_credits_required", minimum_credits_required);
        contentValues.put("questions_per_period", questions_per_period);
        contentValues.put("lock_out_period", lock_out_period);
        contentValues.put("days_in_period", days_in_period);
        contentValues.put("remedial_delay", remedial_delay);
        contentValues.put("description_html", description_html);
        contentValues.put("seconds_per_question", seconds_per_question);
        contentValues.put("sort_order", order);
        contentValues.put("is_trial", is_trial);
        contentValues.put("web_only", web_only);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Certifications.CONTENT_URI;
    }

    public int getDaysInPeriod() {
        return days_in_period;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    /**
     * Plain-text form of the display name, as used by compareTo.
     */
    public String getDisplayName() {
        return getDisplayName(false);
    }

    public Spanned getDisplayNameAsSpanned() {
        // Bolds the certificate number and parses the result as HTML; when there is no number, the
        // name is passed through on its own with no tags.
        return Html.fromHtml(getDisplayName(true));
    }

    public int getLockOutPeriod() {
        return lock_out_period;
    }

    public int getMaximumQuestions() {
        return maximum_questions;
    }

    public int getMinimumCreditsRequired() {
        return minimum_credits_required;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getQuestionsPerPeriod() {
        return questions_per_period;
    }

    public int getRemedialDelay() {
        return remedial_delay;
    }

    public int getSecondsPerQuestion() {
        return seconds_per_question;
    }

    public boolean isTrial() {
        return is_trial;
    }

    public boolean isWebOnly() {
        return web_only;
    }

    public void setCategoryId(int categoryId) {
        category_id = categoryId;
    }

    public void setCertificateNumber(String certificateNumber) {
        certificate_number = certificateNumber;
    }

    public void setDaysInPeriod(int daysInPeriod) {
        days_in_period = daysInPeriod;
    }

    public void setDescriptionHtml(String descriptionHtml) {
        description_html = descriptionHtml;
    }

    public void setIsTrial(boolean isTrial) {
        is_trial = isTrial;
    }

    public void setLockOutPeriod(int lockOutPeriod) {
        lock_out_period = lockOutPeriod;
    }

    public void setMaximumQuestions(int maximumQuestions) {
        maximum_questions = maximumQuestions;
    }

    public void setMinimumCreditsRequired(int minimumCreditsRequired) {
        minimum_credits_required = minimumCreditsRequired;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setQuestionsPerPeriod(int questionsPerPeriod) {
        questions_per_period = questionsPerPeriod;
    }

    public void setRemedialDelay(int remedialDelay) {
        remedial_delay = remedialDelay;
    }

    public void setSecondsPerQuestion(int secondsPerQuestion) {
        seconds_per_question = secondsPerQuestion;
    }

    public void setWebOnly(boolean isWebOnly) {
        web_only = isWebOnly;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields, writes seconds_per_question, name and certificate_number in that
        // order. The Parcel constructor reads those three in the same order, and every other field
        // of a rebuilt object keeps its Java default.
        super.writeToParcel(dest, flags);
        dest.writeInt(seconds_per_question);
        dest.writeString(name);
        dest.writeString(certificate_number);
    }

    // Constructors.

    public CertificationAsset(Cursor cursor) {
        super(cursor);

        // Similar to getColumnIndexOrThrow, but don't throw exception. We could be passed a cursor that doesn't contain all fields.
        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }

        int categoryIdIndex = cursor.getColumnIndex("category_id");
        if (categoryIdIndex != -1) {
            category_id = cursor.getInt(categoryIdIndex);
        }

        int certificateNumberIndex = cursor.getColumnIndex("certificate_number");
        if (certificateNumberIndex != -1) {
            certificate_number = cursor.getString(certificateNumberIndex);
        }

        int maximumQuestionsIndex = cursor.getColumnIndex("maximum_questions");
        if (maximumQuestionsIndex != -1) {
            maximum_questions = cursor.getInt(maximumQuestionsIndex);
        }

        int minimumCreditsRequiredIndex = cursor.getColumnIndex("minimum_credits_required");
        if (minimumCreditsRequiredIndex != -1) {
            minimum_credits_required = cursor.getInt(minimumCreditsRequiredIndex);
        }

        int questionsPerPeriodIndex = cursor.getColumnIndex("questions_per_period");
        if (questionsPerPeriodIndex != -1) {
            questions_per_period = cursor.getInt(questionsPerPeriodIndex);
        }

        int lockOutPeriodIndex = cursor.getColumnIndex("lock_out_period");
        if (lockOutPeriodIndex != -1) {
            lock_out_period = cursor.getInt(lockOutPeriodIndex);
        }

        int daysInPeriodIndex = cursor.getColumnIndex("days_in_period");
        if (daysInPeriodIndex != -1) {
            days_in_period = cursor.getInt(daysInPeriodIndex);
        }

        int remedialDelayIndex = cursor.getColumnIndex("remedial_delay");
        if (remedialDelayIndex != -1) {
            remedial_delay = cursor.getInt(remedialDelayIndex);
        }

        int descriptionHtmlIndex = cursor.getColumnIndex("description_html");
        if (descriptionHtmlIndex != -1) {
            description_html = cursor.getString(descriptionHtmlIndex);
        }

        int secondsPerQuestionIndex = cursor.getColumnIndex("seconds_per_question");
        if (secondsPerQuestionIndex != -1) {
            seconds_per_question = cursor.getInt(secondsPerQuestionIndex);
        }

        // The order field comes from the sort_order column, matching the key used in
        // getContentValues.
        int orderIndex = cursor.getColumnIndex("sort_order");
        if (orderIndex != -1) {
            order = cursor.getInt(orderIndex);
        }

        int isTrialIndex = cursor.getColumnIndex("is_trial");
        if (isTrialIndex != -1) {
            // A stored 1 reads as true, and any other value, including 0, reads as false.
            is_trial = cursor.getInt(isTrialIndex) == 1;
        }

        int webOnlyIndex = cursor.getColumnIndex("web_only");
        if (webOnlyIndex != -1) {
            web_only = cursor.getInt(webOnlyIndex) == 1;
        }
    }

    /**
     * Mirrors writeToParcel: base fields first, then the int and the two strings.
     */
    public CertificationAsset(Parcel in) {
        super(in);
        seconds_per_question = in.readInt();
        name = in.readString();
        certificate_number = in.readString();
    }

    /**
     * Joins the certificate number and name with a single space, leaving out whichever part is
     * empty. The bold tags are applied to the number only when the number is not empty. For
     * example, number "A1" and name "Basics" give "A1 Basics", or "<strong>A1</strong> Basics" in
     * HTML mode. An empty number gives "Basics", an empty name gives "A1", and both empty give an
     * empty string.
     */
    private String getDisplayName(boolean isHtml) {
        boolean isCertificateNumberEmpty = TextUtils.isEmpty(certificate_number);
        boolean isNameEmpty = TextUtils.isEmpty(name);

        String certificateNumber = isCertificateNumberEmpty ? "" : certificate_number;
        if (isHtml) {
            certificateNumber = "<strong>" + certificateNumber + "</strong>";
        }
        String certificateName = isNameEmpty ? "" : name;

        // When the number is empty, only the name is returned, so the bold wrapper built above is
        // dropped along with it.
        return isCertificateNumberEmpty ? certificateName : certificateNumber + (isNameEmpty ? "" : " ") + certificateName;
    }
}
