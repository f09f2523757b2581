/*
 * Wraps one key/value entry of the user profile, together with the display name, data type and
 * classification name joined in from the configuration and classification tables. The stored value
 * is a string. The helper methods read it as a yyyy-MM-dd date, as an int or as a status boolean,
 * and fall back to a default instead of throwing when parsing fails. The isValue* checks compare
 * data_type with UserProfileConfigurationAsset.DataType to tell callers which reading applies.
 * Only key and value go into ContentValues. The joined fields arrive through the Cursor
 * constructor via the aliases in PROJECTION, and all six fields travel in parcels.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

import org.apache.commons.lang3.time.DateFormatUtils;

public class UserProfileStateEntry extends BaseState {

    public UserProfileStateEntry() {
        super();
    }
    
    /**
     * Pattern of dates as the stored value holds them, and as getFormattedDateForApi produces
     * them.
     */
    private static final String DATE_FORMAT_API = "yyyy-MM-dd";
    /**
     * Two-digit month, day and year pattern shown to the user.
     */
    private static final String DATE_FORMAT_USER_DISPLAY = "MM/dd/yy";
    
    private String key;
    private String value;
    private String display_name;
    private String classification_name;
    private String data_type;
    private int user_profile_state_configuration_id;
    
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileStateEntries.CONTENT_URI;
    }

    @Nullable
    private Date getValueAsDate() {
        Debug.v("value: %s", value);
         
        try {
            // A fresh formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_API, Locale.getDefault());
            return dateFormat.parse(value);
        } catch (Exception e) {
            Debug.e(e);
        }
        return null;
    }

    @NonNull
    public Calendar getValueAsCalenderDate() {
        // The calendar starts at the current time, so an unparseable value yields a calendar set
        // to now rather than null.
        Calendar calendar = Calendar.getInstance();
        Date valueDate = getValueAsDate();
        if (valueDate != null)
			calendar.setTime(valueDate);
        return calendar;
    }

    @NonNull
    public String getFormattedDateValueForUserDisplay() {
        Debug.v("value: %s", value);
        // When value does not parse, this pattern itself is returned, so after lowercasing the
        // caller sees mm/dd/yy.
        String formatted = DATE_FORMAT_USER_DISPLAY;
        Date date = getValueAsDate();
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_USER_DISPLAY, Locale.getDefault());
            formatted = dateFormat.format(date);
        }
        // Lowercasing only changes the fallback pattern, since a formatted date is all digits and
        // slashes.
        formatted = formatted.toLowerCase();
        Debug.v("formatted: %s", formatted);
        return formatted;
    }
    
    @NonNull
    public String getFormattedDateForApi(@NonNull Calendar calendarDate) {
        // Formats with commons-lang DateFormatUtils in yyyy-MM-dd, so the calendar's time of day
        // is dropped.
        return DateFormatUtils.format(calendarDate.getTime(), DATE_FORMAT_API);
    }

    public long getValueAsTime() {
        Date date = getValueAsDate();
        // Returns epoch milliseconds of the parsed date. It returns 0 when value does not parse,
        // so 0 also stands for a failed parse.
        return (date != null) ? date.getTime() : 0;
    }
    
    public int getValueAsInt() {
        // Example: "42" gives 42, while "4.5", "abc" or null throw inside the try, are logged, and
        // leave 0.
        int intValue = 0;
        try {
            intValue = Integer.parseInt(value);
        } catch (Exception e) {
            Debug.e(e);
        }
        return intValue;
    }
    
    @NonNull
    public String getFormattedStatusValueForUserDisplay(@NonNull Context context, boolean canUserSubmitAddData) {
        Debug.v("value: %s", value);
    
        // default status
        String formatted = context.getString(R.string.user_profile_status_na);
        
        // canUserSubmitAddData takes precedence: when it is true the add label is shown whatever
        // the value is. Otherwise an empty or null value keeps the n/a label, "true" in any letter
        // case gives passed, and any other text gives unsuccessful.
        if (canUserSubmitAddData) {
            formatted = context.getString(R.string.user_profile_status_add);
        } else if (!TextUtils.isEmpty(value)) {
            formatted = getStatusIsTrue() ?
                        context.getString(R.string.user_profile_status_passed) :
                        context.getString(R.string.user_profile_status_unsuccessful);
        }
        
        Debug.v("formatted: %s", formatted);
        return formatted;
    }
    
    public boolean getStatusIsTrue() {
        // Boolean.parseBoolean is true only for "true" ignoring case, so null, "1" or "yes" all
        // give false.
        return Boolean.parseBoolean(value);
    }
    
    public boolean isValueDate() {
        // equalsIgnoreCase is called on the constant, so a null data_type simply gives false.
        return UserProfileConfigurationAsset.DataType.DATE.equalsIgnoreCase(data_type);
    }
    
    public boolean isValueNumber() {
        return UserProfileConfigurationAsset.DataType.NUMBER.equalsIgnoreCase(data_type);
    }
    
    public boolean isValueStatus() {
        return UserProfileConfigurationAsset.DataType.STATUS.equalsIgnoreCase(data_type);
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }
    
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    public String getDisplayName() {
        return display_name;
    }
    
    public int getUserProfileStateConfigurationId() {
        return user_profile_state_configuration_id;
    }
    
    public void setUserProfileStateConfigurationId(int user_profile_state_configuration_id) {
        this.user_profile_state_configuration_id = user_profile_state_configuration_id;
    }
    
    public String getClassificationName() {
        return classification_name;
    }
    
    public void setClassificationName(String classification_name) {
        this.classification_name = classification_name;
    }
    
    public String getDataType() {
        return data_type;
    }
    
    public void setDataType(String data_type) {
        this.data_type = data_type;
    }
    
    @Override
    public ContentValues getContentValues() {
        // Only key and value are added to the base values. Display name, classification and data
        // type come from joined tables through PROJECTION and are never written here.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        return contentValues;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six fields follow the base ones, in the order the Parcel constructor reads them back.
        super.writeToParcel(dest, flags);
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeString(this.display_name);
        dest.writeString(this.classification_name);
        dest.writeString(this.data_type);
        dest.writeInt(this.user_profile_state_configuration_id);
    }

    /**
     * Column aliases used both in PROJECTION and by the Cursor constructor, which ties the query
     * and the reader to the same names.
     */
    public static final String CLASSIFICATION_NAME = "classification_name";
    public static final String DISPLAY_NAME = "display_name";
    public static final String DATA_TYPE = "data_type";
    public static final String USER_PROFILE_STATE_CONFIGURATION_ID = "user_profile_state_configuration_id";

    /**
     * Joins state rows with their configuration and classification rows. The state id goes through
     * formatQueryDistinctParameter, and the AS aliases give the joined columns the names the
     * Cursor constructor looks up.
     */
    public static final String[] PROJECTION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("user_profile_states._id"),
            "user_profile_states.key",
            "user_profile_states.value",
            "user_profile_configuration.id AS " + USER_PROFILE_STATE_CONFIGURATION_ID,
            "user_profile_configuration.display_name AS " + DISPLAY_NAME,
            "user_profile_configuration.data_type AS " + DATA_TYPE,
            "classifications.name AS " + CLASSIFICATION_NAME,
    };

    public UserProfileStateEntry(Cursor cursor) {
        super(cursor);
        
        // Each column is optional. An absent one gives -1 and its field keeps the default.
        int index = cursor.getColumnIndex("key");
        if (index != -1) {
            key = cursor.getString(index);
        }

        index = cursor.getColumnIndex("value");
        if (index != -1) {
            value = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex(DISPLAY_NAME);
        if (index != -1) {
            display_name = cursor.getString(index);
        }
    
        index = cursor.getColumnIndex(CLASSIFICATION_NAME);
        if (index != -1) {
            classification_name = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex(DATA_TYPE);
        if (index != -1) {
            data_type = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex(USER_PROFILE_STATE_CONFIGURATION_ID);
        if (index != -1) {
            user_profile_state_configuration_id = cursor.getInt(index);
        }
    }

    public UserProfileStateEntry(Parcel in) {
        // Reads string, string, string, string, string, int: the same order writeToParcel uses.
        super(in);
        this.key = in.readString();
        this.value = in.readString();
        this.display_name = in.readString();
        this.classification_name = in.readString();
        this.data_type = in.readString();
        this.user_profile_state_configuration_id = in.readInt();
    }

    public static final Parcelable.Creator<UserProfileStateEntry> CREATOR = new Parcelable.Creator<UserProfileStateEntry>() {
        @Override
        public UserProfileStateEntry createFromParcel(Parcel source) {
            return new UserProfileStateEntry(source);
        }

        @Override
        public UserProfileStateEntry[] newArray(int size) {
            return new UserProfileStateEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
