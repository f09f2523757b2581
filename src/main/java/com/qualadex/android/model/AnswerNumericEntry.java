package com.qualadex.android.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * A numeric entry answer: a number with its unit, or a fraction. Stored as JSON, both as the
 * content of a flashcard's correct answer and as the raw answer data of the user's state.
 */
public class AnswerNumericEntry {

    @Expose
    private String numeric;
    @Expose
    private String numerator;
    @Expose
    private String denominator;
    @Expose
    private String unit;

    public AnswerNumericEntry() {
        // Default constructor
    }

    public String getDenominator() {
        return denominator;
    }

    public String getNumerator() {
        return numerator;
    }

    public String getNumeric() {
        return numeric;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * @return whether numerator and denominator are numbers and the denominator is not zero
     */
    public boolean hasValidFractionalEntryData() {
        return isNumber(numerator) && isNumber(denominator) && Double.parseDouble(denominator) != 0;
    }

    /**
     * @return whether the numeric value is a number
     */
    public boolean hasValidNumericEntryData() {
        return isNumber(numeric);
    }

    private static boolean isNumber(String value) {
        if (value == null) {
            return false;
        }
        try {
            double number = Double.parseDouble(value);
            return !Double.isNaN(number) && !Double.isInfinite(number);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    /**
     * @return the entry as JSON (the raw answer data of a state)
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
