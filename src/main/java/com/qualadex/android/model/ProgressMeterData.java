package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The progress of the flashcards handed to a pager (how many, which filter chose them, the counts of
 * the category they come from) and the index of the one shown first.
 */
public class ProgressMeterData implements Parcelable {

    public static final Parcelable.Creator<ProgressMeterData> CREATOR = new Parcelable.Creator<ProgressMeterData>() {
        @Override
        public ProgressMeterData createFromParcel(Parcel source) {
            return new ProgressMeterData(source);
        }

        @Override
        public ProgressMeterData[] newArray(int size) {
            return new ProgressMeterData[size];
        }
    };

    public int total;
    public int incorrect;
    public int correct;
    public int green;
    public int yellow;
    public int red;
    public boolean showAll;
    // The flashcard status id the flashcards were filtered by (see FlashcardStatus).
    public int state;
    // The correctness the flashcards were filtered by, null when not filtered by it.
    @Nullable
    public Boolean correctFilter;
    public int index;

    public ProgressMeterData(@NonNull Context context, int total, int incorrect, int correct, int green, int yellow,
                             int red, boolean showAll, int state, @Nullable Boolean correctFilter) {
        this.total = total;
        this.incorrect = incorrect;
        this.correct = correct;
        this.green = green;
        this.yellow = yellow;
        this.red = red;
        this.showAll = showAll;
        this.state = state;
        this.correctFilter = correctFilter;
    }

    private ProgressMeterData(Parcel in) {
        total = in.readInt();
        incorrect = in.readInt();
        correct = in.readInt();
        green = in.readInt();
        yellow = in.readInt();
        red = in.readInt();
        showAll = in.readByte() != 0;
        state = in.readInt();
        correctFilter = (Boolean) in.readValue(Boolean.class.getClassLoader());
        index = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the values for the progress meter's red, yellow and green parts: the incorrect and
     * correct counts when filtered by correctness, the red, yellow and green counts otherwise.
     */
    @NonNull
    public int[] getChildValues() {
        if (correctFilter != null) {
            return new int[]{incorrect, 0, correct};
        }
        return new int[]{red, yellow, green};
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(incorrect);
        dest.writeInt(correct);
        dest.writeInt(green);
        dest.writeInt(yellow);
        dest.writeInt(red);
        dest.writeByte((byte) (showAll ? 1 : 0));
        dest.writeInt(state);
        dest.writeValue(correctFilter);
        dest.writeInt(index);
    }
}
