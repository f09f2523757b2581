package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

/**
 * Facts about the user's app and device (versions, test date, experiment variants) sent to the API.
 */
@Api(path = "user_data")
public class UserDatum {

    @Expose
    public Map<String, String> data;
}
