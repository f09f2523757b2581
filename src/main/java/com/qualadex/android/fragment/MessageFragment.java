/*
 * Shows one Airship Message Center message in a web view and marks it read. newInstance stores the
 * NavigationItemAsset in the arguments. onViewCreated reads the message ID from that asset's extra
 * bundle under KEY_MESSAGE_ID. It then asks the inbox for the message asynchronously, and when the
 * callback delivers it, loads it into the web view and marks it read. The toolbar title is reset
 * on every resume.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.urbanairship.messagecenter.MessageCenter;
import com.urbanairship.messagecenter.ui.widget.MessageWebView;
import com.urbanairship.webkit.AirshipWebChromeClient;

/**
 * This class represents the notification message fragment.
 */
public class MessageFragment extends BaseFragment {

    // Constants - Extras
    public static final String KEY_MESSAGE_ID = "key_message_id";

    // Members
    private MessageWebView mAirshipWebView;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; data travels
     * through newInstance's arguments instead.
     */
    public MessageFragment() {
    }

    public static MessageFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final MessageFragment notificationFragment = new MessageFragment();

        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        notificationFragment.setArguments(arguments);

        return notificationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_message, container, false);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        setToolbarTitle(mContext.getString(R.string.notification));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mAirshipWebView = mView.findViewById(R.id.airship_message_webview);

        // With multiple windows supported, window-opening requests from the message page go to the
        // chrome client set on the next line.
        mAirshipWebView.getSettings().setSupportMultipleWindows(true);
        mAirshipWebView.setWebChromeClient(new AirshipWebChromeClient(getActivity()));
        final String messageId = mNavigationItemAsset.getExtraBundle().getString(KEY_MESSAGE_ID);
        // The lookup finishes later through the callback. A null message leaves the web view empty
        // and marks nothing read.
        MessageCenter.shared().getInbox().getMessagePendingResult(messageId).addResultCallback(message -> {
            if (message != null) {
                mAirshipWebView.loadMessage(message);
                // The read mark is set only after the message has been handed to the web view.
                MessageCenter.shared().getInbox().markMessagesRead(message.getId());
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(int reason) {

    }
}
