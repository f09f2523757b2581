/*
 * Plays a list of attachments from the intent extras in a VideoView added to the container at run
 * time. Playback starts at the index in the navigation item's extra bundle. The MediaController's
 * next and previous buttons call play with the index one higher or lower. play ignores indexes
 * outside the list, so stepping past either end does nothing and leaves mIndex unchanged.
 */
package com.qualadex.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;

import java.util.ArrayList;

/**
 * Plays the audio and video attachments MediaHelper hands it ("internal_player"), from the one at
 * the "index" of the navigation item's extras; the player's next and previous go through the list.
 */
public class PlayerActivity extends BaseActivity {

    private ArrayList<AttachmentAsset> mAttachments;
    private int mIndex;
    private VideoView mVideoView;

    @Override
    protected void hostFragment(@Nullable Bundle savedInstanceState) {
        // The list is null when the extra is missing, and play checks for that.
        mAttachments = mIntentExtras.getParcelableArrayList(FragmentFactory.KEY_ASSETS);

        mVideoView = new VideoView(this);
        MediaController mediaController = new MediaController(this);
        // The first listener handles next and the second previous. For example, at index 2, next
        // plays 3 and previous plays 1.
        mediaController.setPrevNextListeners(view -> play(mIndex + 1), view -> play(mIndex - 1));
        mVideoView.setMediaController(mediaController);
        ((ViewGroup) findViewById(R.id.container)).addView(mVideoView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Bundle.getInt returns 0 when the key is missing, so playback then starts with the first
        // attachment.
        play(mNavigationItemAsset.getExtraBundle().getInt("index"));
    }

    private void play(int index) {
        // An out-of-range index or a missing list leaves the current playback and title untouched.
        if (mAttachments != null && index >= 0 && index < mAttachments.size()) {
            mIndex = index;
            AttachmentAsset attachment = mAttachments.get(index);
            Debug.v(attachment);
            setToolbarTitle(attachment.getName());
            mVideoView.setVideoURI(Uri.parse(attachment.getUrl()));
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the screen leaves the foreground, and nothing here starts it
        // again.
        mVideoView.pause();
    }
}
