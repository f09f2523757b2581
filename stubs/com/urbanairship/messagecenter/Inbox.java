// Stand-in for Airship's message center Inbox (see UAirship): the messages are kept in memory, where
// addMessage() puts them (Airship's server would send them); they can be listed, read, marked read
// and deleted.
package com.urbanairship.messagecenter;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.urbanairship.PendingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inbox {

    public interface FetchMessagesCallback {
        void onFinished(boolean success);
    }

    private final Map<String, Message> mMessages = new LinkedHashMap<>();

    Inbox() {
    }

    public synchronized void addMessage(@NonNull Message message) {
        mMessages.put(message.getId(), message);
    }

    public void deleteMessages(@NonNull String... messageIds) {
        synchronized (this) {
            for (String messageId : messageIds) {
                Message message = mMessages.remove(messageId);
                if (message != null) {
                    message.setDeleted();
                }
            }
        }
    }

    /**
     * The inbox has no server to refresh from: the fetch finishes with what it holds, its callback
     * posted to the main looper as Airship delivers it.
     */
    public void fetchMessages(@Nullable FetchMessagesCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(true));
        }
    }

    @NonNull
    public PendingResult<Message> getMessagePendingResult(@Nullable String messageId) {
        PendingResult<Message> result = new PendingResult<>();
        synchronized (this) {
            result.setResult(messageId != null ? mMessages.get(messageId) : null);
        }
        return result;
    }

    @NonNull
    public PendingResult<List<Message>> getMessagesPendingResult() {
        List<Message> messages;
        synchronized (this) {
            messages = new ArrayList<>(mMessages.values());
        }
        // Newest first, as Airship's inbox lists them
        Collections.sort(messages, (first, second) -> second.getSentDate().compareTo(first.getSentDate()));
        PendingResult<List<Message>> result = new PendingResult<>();
        result.setResult(messages);
        return result;
    }

    public void markMessagesRead(@NonNull String... messageIds) {
        synchronized (this) {
            for (String messageId : messageIds) {
                Message message = mMessages.get(messageId);
                if (message != null) {
                    message.setRead();
                }
            }
        }
    }
}
