/*
 * Holds one user record in three interchangeable forms: a row of the user table (read by the
 * cursor constructor, written through getContentValues), a Parcel, and the Gson fields marked
 * @Expose. The cursor constructor, getContentValues and both parcel methods cover the same
 * seventeen stored fields under the same names. Adding a field therefore means changing all four
 * places in the same way. The password and the admin login token are in none of them, so they
 * survive neither a reload nor a parcel round trip. Database writes go out as
 * ContentProviderOperation lists flagged as sync adapter calls.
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
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.ExcludeSerialization;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A user of the app with the session token, as the API sends it and the user table stores it.
 * Dates picked by the user are in milliseconds, the reset times the API sets are in seconds.
 * Fields the API manages are not uploaded ({@link ExcludeSerialization}); passwords and the tokens
 * of the sign-in forms are kept only while signing in.
 */
@Api(path = "user")
public class UserAsset extends BaseAsset {

    /**
     * Android rebuilds parceled instances through this creator, which hands the parcel to the
     * protected UserAsset(Parcel) constructor.
     */
    public static final Parcelable.Creator<UserAsset> CREATOR = new Parcelable.Creator<UserAsset>() {
        @Override
        public UserAsset createFromParcel(Parcel in) {
            return new UserAsset(in);
        }

        @Override
        public UserAsset[] newArray(int size) {
            return new UserAsset[size];
        }
    };

    @Expose
    private String email;

    @Expose
    private String first_name;

    @Expose
    private String phone;

    @Expose
    private String classification;

    @Expose
    private String institution;

    /**
     * Milliseconds picked by the user; it stays 0 when neither the cursor nor the API supplies it.
     */
    @Expose
    private long estimated_test_date;

    @Expose
    private long expected_graduation_date;

    @Expose
    @ExcludeSerialization
    private String account_type;

    /**
     * Seconds, unlike the millisecond dates above: a value of 1,000 here equals 1,000,000 in the
     * unit of estimated_test_date, so scale by 1000 before mixing the two.
     */
    @Expose
    @ExcludeSerialization
    private long last_reset_at;

    @Expose
    @ExcludeSerialization
    private long last_forced_mobile_data_reset_at;

    /**
     * An int in the table, the parcel and the API alike.
     */
    @Expose
    @ExcludeSerialization
    private int longest_streak;

    @Expose
    @ExcludeSerialization
    private boolean previewer;

    @Expose
    @ExcludeSerialization
    private boolean tester;

    @Expose
    @ExcludeSerialization
    private boolean ab_test_opt_out;

    /**
     * Kept in the table and the parcel even though it is never uploaded, so a reloaded user still
     * carries its session token.
     */
    @Expose
    @ExcludeSerialization
    private String authentication_token;

    private String facebook_authentication_token;

    private String reset_password_token;

    // Sign-in form values, never stored.
    private String password;
    /**
     * Neither constructor restores this value and getContentValues omits it, so it is null in any
     * copy rebuilt from a row or a parcel.
     */
    private String admin_login_token;

    /**
     * Gson can build instances through this no-argument constructor before filling the exposed
     * fields.
     */
    public UserAsset() {
        super();
    }

    /**
     * Reads each column only when the cursor has it: getColumnIndex returns -1 for a column left
     * out of the projection, and the field keeps its default (null, 0 or false). A projection of
     * just the base columns and email yields a user whose tokens are null and whose dates are 0.
     */
    public UserAsset(Cursor cursor) {
        super(cursor);

        int emailIndex = cursor.getColumnIndex("email");
        if (emailIndex != -1) {
            email = cursor.getString(emailIndex);
        }

        int firstNameIndex = cursor.getColumnIndex("first_name");
        if (firstNameIndex != -1) {
            first_name = cursor.getString(firstNameIndex);
        }

        int phoneIndex = cursor.getColumnIndex("phone");
        if (phoneIndex != -1) {
            phone = cursor.getString(phoneIndex);
        }

        int classificationIndex = cursor.getColumnIndex("classification");
        if (classificationIndex != -1) {
            classification = cursor.getString(classificationIndex);
        }

        int institutionIndex = cursor.getColumnIndex("institution");
        if (institutionIndex != -1) {
            institution = cursor.getString(institutionIndex);
        }

        int estimatedTestDateIndex = cursor.getColumnIndex("estimated_test_date");
        if (estimatedTestDateIndex != -1) {
            estimated_test_date = cursor.getLong(estimatedTestDateIndex);
        }

        int expectedGraduationDateIndex = cursor.getColumnIndex("expected_graduation_date");
        if (expectedGraduationDateIndex != -1) {
            expected_graduation_date = cursor.getLong(expectedGraduationDateIndex);
        }

        int accountTypeIndex = cursor.getColumnIndex("account_type");
        if (accountTypeIndex != -1) {
            account_type = cursor.getString(accountTypeIndex);
        }

        int lastResetAtIndex = cursor.getColumnIndex("last_reset_at");
        if (lastResetAtIndex != -1) {
            last_reset_at = cursor.getLong(lastResetAtIndex);
        }

        int lastForcedMobileDataResetAtIndex = cursor.getColumnIndex("last_forced_mobile_data_reset_at");
        if (lastForcedMobileDataResetAtIndex != -1) {
            last_forced_mobile_data_reset_at = cursor.getLong(lastForcedMobileDataResetAtIndex);
        }

        int longestStreakIndex = cursor.getColumnIndex("longest_streak");
        if (longestStreakIndex != -1) {
            longest_streak = cursor.getInt(longestStreakIndex);
        }

        int previewerIndex = cursor.getColumnIndex("previewer");
        if (previewerIndex != -1) {
            // Booleans are stored as integers, and only exactly 1 reads as true, matching the 1 or
            // 0 that ContentValues stores for a Boolean.
            previewer = cursor.getInt(previewerIndex) == 1;
        }

        int testerIndex = cursor.getColumnIndex("tester");
        if (testerIndex != -1) {
            tester = cursor.getInt(testerIndex) == 1;
        }

        int abTestOptOutIndex = cursor.getColumnIndex("ab_test_opt_out");
        if (abTestOptOutIndex != -1) {
            ab_test_opt_out = cursor.getInt(abTestOptOutIndex) == 1;
        }

        int authenticationTokenIndex = cursor.getColumnIndex("authentication_token");
        if (authenticationTokenIndex != -1) {
            authentication_token = cursor.getString(authenticationTokenIndex);
        }

        int facebookAuthenticationTokenIndex = cursor.getColumnIndex("facebook_authentication_token");
        if (facebookAuthenticationTokenIndex != -1) {
            facebook_authentication_token = cursor.getString(facebookAuthenticationTokenIndex);
        }

        int resetPasswordTokenIndex = cursor.getColumnIndex("reset_password_token");
        if (resetPasswordTokenIndex != -1) {
            reset_password_token = cursor.getString(resetPasswordTokenIndex);
        }
    }

    /**
     * Must read in exactly the order and types that writeToParcel writes, after the base fields;
     * swapping two readString calls would silently move email into first_name.
     */
    protected UserAsset(Parcel in) {
        super(in);
        email = in.readString();
        first_name = in.readString();
        phone = in.readString();
        classification = in.readString();
        institution = in.readString();
        estimated_test_date = in.readLong();
        expected_graduation_date = in.readLong();
        account_type = in.readString();
        last_reset_at = in.readLong();
        last_forced_mobile_data_reset_at = in.readLong();
        longest_streak = in.readInt();
        // One byte per boolean; any non-zero byte reads as true.
        previewer = in.readByte() != 0;
        tester = in.readByte() != 0;
        ab_test_opt_out = in.readByte() != 0;
        authentication_token = in.readString();
        facebook_authentication_token = in.readString();
        reset_password_token = in.readString();
    }

    /**
     * Removes only the user row whose id matches; the sync adapter flag on the uri tells the
     * provider not to notify observers.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * A single plain insert of the current field values with no preceding delete, whereas
     * UserCertificationAsset replaces its row by prepending its delete operations.
     */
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

    @Nullable
    public String getAccountType() {
        return account_type;
    }

    /**
     * Set only through setAdminLoginToken on this instance.
     */
    @Nullable
    public String getAdminLoginToken() {
        return admin_login_token;
    }

    @Nullable
    public String getAuthenticationToken() {
        return authentication_token;
    }

    @Nullable
    public String getClassification() {
        return classification;
    }

    /**
     * Extends the base values with one entry per stored field, keyed by the same column names the
     * cursor constructor reads, so a written row reads back into the same field values. The
     * password and the admin login token are not included.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("email", email);
        contentValues.put("first_name", first_name);
        contentValues.put("phone", phone);
        contentValues.put("classification", classification);
        contentValues.put("institution", institution);
        contentValues.put("estimated_test_date", estimated_test_date);
        contentValues.put("expected_graduation_date", expected_graduation_date);
        contentValues.put("account_type", account_type);
        contentValues.put("last_reset_at", last_reset_at);
        contentValues.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        contentValues.put("longest_streak", longest_streak);
        // Boolean values reach SQLite as 1 or 0, which is what the == 1 checks in the cursor
        // constructor expect.
        contentValues.put("previewer", previewer);
        contentValues.put("tester", tester);
        contentValues.put("ab_test_opt_out", ab_test_opt_out);
        contentValues.put("authentication_token", authentication_token);
        contentValues.put("facebook_authentication_token", facebook_authentication_token);
        contentValues.put("reset_password_token", reset_password_token);
        return contentValues;
    }

    /**
     * Both operation builders above target this uri, with the sync adapter flag added.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.User.CONTENT_URI;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /**
     * Milliseconds.
     */
    public long getEstimatedTestDate() {
        return estimated_test_date;
    }

    public long getExpectedGraduationDate() {
        return expected_graduation_date;
    }

    @Nullable
    public String getFacebookAuthenticationToken() {
        return facebook_authentication_token;
    }

    @Nullable
    public String getFirstName() {
        return first_name;
    }

    @Nullable
    public String getInstitution() {
        return institution;
    }

    /**
     * Seconds, like getLastResetAt.
     */
    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    /**
     * Not stored anywhere, so it is non-null only on an instance that went through setPassword.
     */
    @Nullable
    public String getPassword() {
        return password;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getResetPasswordToken() {
        return reset_password_token;
    }

    public boolean isABTestOptOut() {
        return ab_test_opt_out;
    }

    public boolean isPreviewer() {
        return previewer;
    }

    public boolean isTester() {
        return tester;
    }

    public void setAdminLoginToken(@Nullable String adminLoginToken) {
        admin_login_token = adminLoginToken;
    }

    /**
     * Reaches the table on the next insert operation and the parcel on the next write, since both
     * include this field.
     */
    public void setAuthenticationToken(@Nullable String authenticationToken) {
        authentication_token = authenticationToken;
    }

    public void setEmail(@Nullable String email) {
        this.email = email;
    }

    public void setEstimatedTestDate(long estimatedTestDate) {
        estimated_test_date = estimatedTestDate;
    }

    /**
     * Expects milliseconds, the same unit as the estimated test date.
     */
    public void setExpectedGraduationDate(long expectedGraduationDate) {
        expected_graduation_date = expectedGraduationDate;
    }

    public void setFacebookAuthenticationToken(@Nullable String facebookAuthenticationToken) {
        facebook_authentication_token = facebookAuthenticationToken;
    }

    public void setFirstName(@Nullable String firstName) {
        first_name = firstName;
    }

    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    public void setPhone(@Nullable String phone) {
        this.phone = phone;
    }

    /**
     * Unlike the password, this token is written to the table and the parcel, so it outlives the
     * sign-in form.
     */
    public void setResetPasswordToken(@Nullable String resetPasswordToken) {
        reset_password_token = resetPasswordToken;
    }

    /**
     * Writes the base fields first, then the seventeen user fields in the order the parcel
     * constructor reads them; each boolean becomes a byte of 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(first_name);
        dest.writeString(phone);
        dest.writeString(classification);
        dest.writeString(institution);
        dest.writeLong(estimated_test_date);
        dest.writeLong(expected_graduation_date);
        dest.writeString(account_type);
        dest.writeLong(last_reset_at);
        dest.writeLong(last_forced_mobile_data_reset_at);
        dest.writeInt(longest_streak);
        dest.writeByte((byte) (previewer ? 1 : 0));
        dest.writeByte((byte) (tester ? 1 : 0));
        dest.writeByte((byte) (ab_test_opt_out ? 1 : 0));
        dest.writeString(authentication_token);
        dest.writeString(facebook_authentication_token);
        dest.writeString(reset_password_token);
    }
}
