// Stand-in for the background SDK's service base (the SDK's core is not in the tree and no
// registry serves it): a JobService that tells the system when a job is done.
package com.obletia.m1w.sdk.framework;

import android.app.job.JobParameters;
import android.app.job.JobService;

public abstract class BaseService extends JobService {
    protected void notifyJobFinished(JobParameters params, boolean needsReschedule) {
        if (params != null) {
            jobFinished(params, needsReschedule);
        }
    }
}
