/*
 * Carries a category together with its progress counts and display flags through Android parcels
 * and database cursors. Copies go through a Parcel: the source writes itself with writeToParcel,
 * the parcel is rewound, and a parcel constructor reads it back. Every field that writeToParcel
 * covers is therefore copied, while expanded, selected and purchaseOrder, which it leaves out, are
 * copied by hand. writeToParcel and the protected parcel constructor must handle the same fields
 * in the same order, with the 22 counts travelling as one int array. Subcategories nest as further
 * CategoryInfo objects and are parceled recursively.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * A category with the progress of the user in it: the counts of its flashcard states (answered
 * correct/incorrect, marked red/yellow/green, saved) in total and in purchased content, as the
 * categories loaders add them up from the states.
 */
public class CategoryInfo extends CategoryAsset {

    /**
     * Used to unparcel a single CategoryInfo and, through createTypedArrayList, to rebuild each
     * entry of subcategoryInfos.
     */
    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel source) {
            return new CategoryInfo(source);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };

    // Values of the category state joined to the category.
    public int category_state_status_id;
    public int category_state_number;
    public int category_state_longest_streak;

    // Flashcard state counts.
    public int incorrect;
    public int correct;
    public int red;
    public int yellow;
    public int green;
    public int saved;
    public int savedIncorrect;
    public int savedCorrect;
    public int savedRed;
    public int savedYellow;
    public int savedGreen;

    // Flashcard state counts in purchased categories.
    public int incorrectPurchased;
    public int correctPurchased;
    public int redPurchased;
    public int yellowPurchased;
    public int greenPurchased;
    public int savedPurchased;

    public int unansweredPurchased;
    public int unansweredTotal;

    public int quizTotal;
    public int quizFreeTotal;

    public int longestStreak;
    public long time;

    public String label;
    public boolean hasSubCategories;
    public boolean expanded;
    public boolean selected;

    /**
     * Starts empty; the parcel constructor replaces it with a newly built list, so a copy made
     * through a parcel holds new subcategory objects rather than the originals.
     */
    public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();

    /**
     * Null means no override, so getNavigationDestination falls back to the superclass value.
     */
    private String navigationDestination;
    private PurchaseOrderAsset purchaseOrder;

    public CategoryInfo() {
        super();
    }

    /**
     * Copies the category (an empty one when null).
     */
    public CategoryInfo(@Nullable CategoryAsset categoryAsset) {
        // Only the CategoryAsset fields are in the parcel, so every progress count stays zero, the
        // flags stay false and subcategoryInfos stays an empty list.
        super(parcel(categoryAsset));
    }

    /**
     * Copies the category and its progress.
     */
    public CategoryInfo(@NonNull CategoryInfo categoryInfo) {
        // Goes through the CategoryInfo parcel constructor, so counts, label, destination and
        // subcategories are copied too. The three fields below are not parceled; purchaseOrder is
        // shared with the source rather than copied.
        this(parcel(categoryInfo));
        expanded = categoryInfo.expanded;
        selected = categoryInfo.selected;
        purchaseOrder = categoryInfo.purchaseOrder;
    }

    public CategoryInfo(Cursor cursor) {
        // Reads only the joined category state columns and the subcategory count, so every
        // progress count is zero after this constructor. A column missing from the cursor leaves
        // its field at the default.
        super(cursor);

        int index = cursor.getColumnIndex("category_state_status_id");
        if (index != -1) {
            category_state_status_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_state_number");
        if (index != -1) {
            category_state_number = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_state_longest_streak");
        if (index != -1) {
            category_state_longest_streak = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("subcategory_count");
        if (index != -1) {
            // Any positive count marks the category as having subcategories: 3 gives true, 0 gives
            // false.
            hasSubCategories = cursor.getInt(index) > 0;
        }
    }

    protected CategoryInfo(Parcel in) {
        super(in);
        category_state_status_id = in.readInt();
        category_state_number = in.readInt();
        category_state_longest_streak = in.readInt();
        // The indices follow the order of the array written in writeToParcel. A new count must be
        // inserted at the same position in both places, or every later count shifts by one.
        int[] counts = in.createIntArray();
        incorrect = counts[0];
        correct = counts[1];
        red = counts[2];
        yellow = counts[3];
        green = counts[4];
        saved = counts[5];
        savedIncorrect = counts[6];
        savedCorrect = counts[7];
        savedRed = counts[8];
        savedYellow = counts[9];
        savedGreen = counts[10];
        incorrectPurchased = counts[11];
        correctPurchased = counts[12];
        redPurchased = counts[13];
        yellowPurchased = counts[14];
        greenPurchased = counts[15];
        savedPurchased = counts[16];
        unansweredPurchased = counts[17];
        unansweredTotal = counts[18];
        quizTotal = counts[19];
        quizFreeTotal = counts[20];
        longestStreak = counts[21];
        time = in.readLong();
        label = in.readString();
        // The raw field is restored, so a null override stays null and the superclass fallback
        // still applies after unparceling.
        navigationDestination = in.readString();
        hasSubCategories = in.readByte() != 0;
        subcategoryInfos = in.createTypedArrayList(CREATOR);
    }

    /**
     * @return the category written to a parcel, to copy it by a parcel constructor.
     */
    @NonNull
    private static Parcel parcel(@Nullable CategoryAsset categoryAsset) {
        // A null category is replaced by a new empty CategoryAsset, so the receiving constructor
        // still gets a readable parcel.
        Parcel parcel = Parcel.obtain();
        (categoryAsset != null ? categoryAsset : new CategoryAsset()).writeToParcel(parcel, 0);
        // Rewinds the parcel so the constructor that receives it reads from the first field
        // written.
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * @return the purchase order that unlocks this category, if it is locked.
     */
    @Nullable
    public PurchaseOrderAsset getPurchaseOrder() {
        return purchaseOrder;
    }

    /**
     * @return the destination set for this category's screen, else that of its category type.
     */
    @Override
    public String getNavigationDestination() {
        return navigationDestination != null ? navigationDestination : super.getNavigationDestination();
    }

    public void setNavigationDestination(@Nullable String navigationDestination) {
        this.navigationDestination = navigationDestination;
    }

    public void setPurchaseOrder(@Nullable PurchaseOrderAsset purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(category_state_status_id);
        dest.writeInt(category_state_number);
        dest.writeInt(category_state_longest_streak);
        // Keep in the same order as the indices read in the parcel constructor: index 0 is
        // incorrect and index 21 is longestStreak.
        dest.writeIntArray(new int[]{incorrect, correct, red, yellow, green, saved, savedIncorrect, savedCorrect,
                savedRed, savedYellow, savedGreen, incorrectPurchased, correctPurchased, redPurchased, yellowPurchased,
                greenPurchased, savedPurchased, unansweredPurchased, unansweredTotal, quizTotal, quizFreeTotal, longestStreak});
        dest.writeLong(time);
        dest.writeString(label);
        dest.writeString(navigationDestination);
        dest.writeByte((byte) (hasSubCategories ? 1 : 0));
        // Each subcategory writes its own subcategories in turn, so the whole tree below this
        // category is parceled.
        dest.writeTypedList(subcategoryInfos);
    }
}
