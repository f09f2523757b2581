package com.qualadex.android.network;

/**
 * Custom and special status codes used alongside the HTTP status codes.
 */
public class StatusCode {
    /**
     * Used anytime a no internet connection error occurs.
     */
    public static final int OFFLINE = 999; // HttpURLConnection does not have a static field for this status

    /**
     * Status for a user that does not exist.
     */
    public static final int USER_DOES_NOT_EXISTS = 422;
}
