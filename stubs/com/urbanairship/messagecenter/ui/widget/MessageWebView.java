// Stand-in for Airship's MessageWebView (message center UI, see UAirship): a WebView that shows a
// message's body.
package com.urbanairship.messagecenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.urbanairship.messagecenter.Message;

/**
 * loadMessage() here loads the body URL plainly, without the user credentials Airship's view sends
 * with it.
 */
public class MessageWebView extends WebView {

    public MessageWebView(@NonNull Context context) {
        super(context);
    }

    public MessageWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadMessage(@NonNull Message message) {
        loadUrl(message.getMessageBodyUrl());
    }
}
