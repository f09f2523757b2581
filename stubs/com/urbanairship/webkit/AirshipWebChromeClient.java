// Stand-in for Airship's AirshipWebChromeClient (com.urbanairship.webkit, see UAirship): the chrome
// client of Airship's web views; the platform client's behaviour serves here.
package com.urbanairship.webkit;

import android.app.Activity;
import android.webkit.WebChromeClient;

import androidx.annotation.Nullable;

public class AirshipWebChromeClient extends WebChromeClient {

    public AirshipWebChromeClient(@Nullable Activity activity) {
    }
}
