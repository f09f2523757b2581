// Stand-in for Airship's message center Message (see UAirship): one message of the inbox.
package com.urbanairship.messagecenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One inbox message whose extras are copied in and handed out read-only; the volatile read and
 * deleted flags are set by the Inbox, and delete() removes the message from the shared inbox
 * before marking it deleted.
 */
public class Message {

    private final String mId;
    private final String mTitle;
    private final String mMessageBodyUrl;
    private final Date mSentDate;
    private final Date mExpirationDate;
    private final Map<String, String> mExtras;
    private volatile boolean mRead;
    private volatile boolean mDeleted;

    public Message(@NonNull String id, @NonNull String title, @NonNull String messageBodyUrl,
            @NonNull Date sentDate, @Nullable Date expirationDate, @Nullable Map<String, String> extras) {
        mId = id;
        mTitle = title;
        mMessageBodyUrl = messageBodyUrl;
        mSentDate = sentDate;
        mExpirationDate = expirationDate;
        mExtras = extras != null ? new HashMap<>(extras) : new HashMap<>();
    }

    public void delete() {
        MessageCenter.shared().getInbox().deleteMessages(mId);
        mDeleted = true;
    }

    @NonNull
    public Map<String, String> getExtras() {
        return Collections.unmodifiableMap(mExtras);
    }

    @NonNull
    public String getId() {
        return mId;
    }

    @NonNull
    public String getMessageBodyUrl() {
        return mMessageBodyUrl;
    }

    @NonNull
    public Date getSentDate() {
        return mSentDate;
    }

    @NonNull
    public String getTitle() {
        return mTitle;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public boolean isExpired() {
        return mExpirationDate != null && System.currentTimeMillis() >= mExpirationDate.getTime();
    }

    public boolean isRead() {
        return mRead;
    }

    void setDeleted() {
        mDeleted = true;
    }

    void setRead() {
        mRead = true;
    }

    @NonNull
    @Override
    public String toString() {
        return "Message{id=" + mId + ", title=" + mTitle + ", read=" + mRead + ", deleted=" + mDeleted + "}";
    }
}
