/*
 * Lets the user write a reply to one discussion comment and post it to the web service. The
 * comment being answered comes in as the extra parcelable of the navigation item given to
 * newInstance. onCreateView shows that comment's author and message and wires up the reply box and
 * send button. The send button is enabled only while the box holds text. submitReply disables it,
 * builds a child DiscussionAsset and POSTs it; on failure the callback re-enables the button, and
 * on success it shows a toast and pops this fragment off the back stack.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.network.StatusCode;

import java.util.HashMap;

public class DiscussionReplyFragment extends BaseFragment {

    private DiscussionAsset mDiscussionAsset;

    private EditText mReplyText;

    private Button mSendButton;

    /**
     * Stores the navigation item under "key_navigation_item_asset". Its extra parcelable must be a
     * DiscussionAsset, since onCreate casts it without a check.
     */
    public static DiscussionReplyFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        DiscussionReplyFragment fragment = new DiscussionReplyFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the keyboard before popping so it does not stay open over the screen underneath. Used
     * both by the close icon and after a successful post.
     */
    private void close() {
        Utils.hideKeyboard(mContext, mReplyText);
        mFragmentManager.popBackStack();
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());
        switch (view.getId()) {
            case R.id.button_send:
                submitReply();
                break;
            case R.id.close:
                close();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The discussion being replied to. onCreateView and submitReply both read it, so this cast
        // must succeed before the view is built.
        mDiscussionAsset = (DiscussionAsset) mNavigationItemAsset.getExtraParcelable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_discussion_reply, container, false);

        ((TextView)mView.findViewById(R.id.display_name)).setText(getString(R.string.replying_to_x,
                mDiscussionAsset.getDisplayName()));
        ((ImageView)mView.findViewById(R.id.close)).setOnClickListener(this);
        ((TextView)mView.findViewById(R.id.comment)).setText(mDiscussionAsset.getMessage());
        mSendButton = mView.findViewById(R.id.button_send);
        mSendButton.setOnClickListener(this);
        mReplyText = mView.findViewById(R.id.reply);
        mReplyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Toggles the send button on every edit: typing "a" enables it and deleting back
                // to "" disables it. A box holding only spaces still counts as non-empty.
                mSendButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focusing the reply box and raising the keyboard each time the fragment resumes lets the
        // user type straight away.
        mReplyText.requestFocus();
        Utils.showKeyboard(mContext, mReplyText);
    }

    @Override
    public void updateView(int status) {

    }

    private void submitReply() {
        String content = mReplyText.getText().toString();
        Debug.v("Submitted reply %s", content);
        // Disabled at once so a second tap cannot post the same reply again while the request
        // runs.
        mSendButton.setEnabled(false);

        // grab the user asset for the active user if there is one available
        int activeUser = UserHelper.getActiveUser(mContext);
        // If no user asset loads, the whole block is skipped, so nothing is sent or tracked.
        UserAsset userAsset = AssetHelper.loadUser(mContext, activeUser);
        if (userAsset != null) {
            // The reply copies the original's resource type and id so it attaches to the same
            // resource. It takes the original's id as its parent so it nests under that comment.
            DiscussionAsset discussionAsset = new DiscussionAsset();
            discussionAsset.setResourceType(mDiscussionAsset.getResourceType());
            discussionAsset.setResourceId(mDiscussionAsset.getResourceId());
            discussionAsset.setMessage(content);
            discussionAsset.setParentId(mDiscussionAsset.getId());

            // The endpoint is the base URL plus the path declared in DiscussionAsset's Api
            // annotation. The reply is sent in its toString form as the request body, with the
            // active user's asset attached.
            new NetworkClient.Builder(mContext)
                    .setUrl("https://web-service.example/api/v3/"
                            + DiscussionAsset.class.getAnnotation(Api.class).path())
                    .setMethod(NetworkClient.Method.POST)
                    .setRequestBody(discussionAsset.toString())
                    .setUserAsset(userAsset)
                    .setCallback(new NetworkClient.Callback() {
                        @Override
                        public void failed(Response response) {
                            Debug.v();
                            // Re-enabled so the user can retry, and the typed reply is still in
                            // the box.
                            mSendButton.setEnabled(true);
                            if (StatusCode.OFFLINE == response.status) {
                                // offline
                                DiscussionFragment.showOfflineDialog(mContext);
                            } else {
                                // something else has gone wrong, inform the user
                                Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void success(Response response) {
                            Toast.makeText(mContext, R.string.comment_submitted,
                                    Toast.LENGTH_SHORT).show();
                            close();
                        }
                    })
                    .buildAndExecute();

            // The analytics event is recorded as soon as the request starts, before the callback
            // reports success or failure. It carries the ids of the flashcard and category that
            // the original comment belongs to.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_flashcard_id),
                    String.valueOf(mDiscussionAsset.flashcardAsset.getId()));
            properties.put(mContext.getString(R.string.property_category_id),
                    String.valueOf(mDiscussionAsset.flashcardAsset.getCategoryId()));
            Analytics.getInstance().trackEvent(R.string.event_replied_to_user_comment, properties);
        }
    }
}
