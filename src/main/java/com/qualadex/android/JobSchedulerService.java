package com.qualadex.android;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the jobs {@link TransitionHelper} schedules (showing or hiding an in-app transition message,
 * posting a transition push notification) when they are due.
 */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Debug.v("jobId: %d", params.getJobId());
        TransitionHelper.processJobScheduler(this, params.getExtras());
        // The work is done: nothing keeps running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing to stop and nothing to run again.
        return false;
    }
}
