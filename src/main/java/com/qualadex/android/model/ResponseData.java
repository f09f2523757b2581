package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * The models of one API response page and the total number of records the API holds.
 */
public class ResponseData<T> {

    public ArrayList<T> assets = new ArrayList<>();

    public int totalRecords;
}
