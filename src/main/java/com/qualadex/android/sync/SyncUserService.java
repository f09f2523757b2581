package com.qualadex.android.sync;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.UserAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class that handles downloading/uploading user records via the {@link JobIntentService}.
 */
public class SyncUserService extends JobIntentService {

    /**
     * Extra key used to retrieve the type of work we need to perform.
     */
    private static final String WORK_TYPE = "work_type";

    /**
     * The type of work to perform.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WorkType {
        int UPLOAD_ALL = 0;
        int DOWNLOAD_USER_STATES = 1;
    }

    /**
     * The id for the job.
     */
    private static final int JOB_ID = 1000;

    /**
     * Enqueues work into the job service.
     *
     * @param context Context to use.
     * @param workType Type of work to do.
     */
    public static void enqueueWork(@NonNull Context context, @WorkType int workType) {
        Debug.v("workType: %d", workType);
        // Have the job service handle the work
        enqueueWork(context, SyncUserService.class, JOB_ID, createIntent(workType));
    }

    /**
     * Creates an {@link Intent} carrying which type of work to perform.
     *
     * @param workType Type of work to perform.
     *
     * @return Intent to use.
     */
    private static Intent createIntent(@WorkType int workType) {
        final Intent intent = new Intent();
        intent.putExtra(WORK_TYPE, workType);

        return intent;
    }

    /**
     * Begins work to do
     *
     * @param context Context to use.
     */
    public static void enqueueWork(Context context) {
        Debug.v();
        enqueueWork(context, SyncUserService.class, JOB_ID, createIntent(WorkType.UPLOAD_ALL));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v("Work completed");
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Debug.v("intent: %s", intent);

        try {
            final Context context = getApplicationContext();

            // Get user
            final UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            Debug.v("user: %s", user);

            boolean successful = false;

            if (user != null && user.getAuthenticationToken() != null) {
                final int workType = intent.getIntExtra(WORK_TYPE, WorkType.UPLOAD_ALL);
                Debug.v("workType: %s", workType);

                switch (workType) {
                    case WorkType.DOWNLOAD_USER_STATES:
                        SyncUtils.downloadStates(context, user);
                        break;
                    case WorkType.UPLOAD_ALL:
                        Debug.v("Starting all user data upload.");
                        successful = SyncUtils.uploadStatesNetworkRequest(context, user);
                        break;
                }
            }

            Debug.v("successful: %b", successful);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
