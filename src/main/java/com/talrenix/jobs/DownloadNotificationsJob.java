/*
 * Calls saveFileDameNotificaciones on the services client for one user id. It needs network and
 * carries the logout cancel tag. Each job takes the next number from a static counter and adds it
 * to a static set of running ids at construction. A job built while any other id is still in the
 * set marks itself duplicate. When it runs, it only removes its own id. The id is also removed
 * when the job finishes or is cancelled.
 */
package com.talrenix.jobs;

import com.birbit.android.jobqueue.Job;
import com.talrenix.TalrenixApp;
import com.talrenix.rest.clients.ServicesRestClient;
import com.talrenix.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class DownloadNotificationsJob extends Job {
    public final ServicesRestClient restClient;
    public static final AtomicInteger idCounter = new AtomicInteger(0);
    public static final ConcurrentSkipListSet<Integer> runningIds = new ConcurrentSkipListSet<>();

    public final int jobId;
    public int userId;
    public boolean isDuplicate;

    public DownloadNotificationsJob(int userId) {
        super(new Params(0).requireNetwork().addTags("TAG_CANCEL_ON_LOGOUT"));
        restClient = TalrenixApp.Companion.getInstance().servicesClient;
        this.userId = userId;

        jobId = idCounter.incrementAndGet();
        runningIds.add(jobId);
        // Example: job 1 built alone sees the set {1}, size 1, so it is not a duplicate. Job 2
        // built before job 1 ends sees {1, 2}, size 2, so it is a duplicate.
        isDuplicate = runningIds.size() > 1;
    }

    @Override
    public void onAdded() {
        LogUtil.d("JOB", getClass().getSimpleName() + ". Added id: " + jobId);
    }

    @Override
    public void onRun() throws IOException {
        if(isDuplicate) {
            LogUtil.w("JOB", getClass().getSimpleName() + ". Already run another task. Cancel current id: " + jobId);
            runningIds.remove(jobId);
            return;
        }
        LogUtil.d("JOB", getClass().getSimpleName() + ". Start run id: " + jobId);
        restClient.saveFileDameNotificaciones(userId);
        LogUtil.d("JOB", getClass().getSimpleName() + ". Finish run id: " + jobId);
        // Removed only after the call returns. A thrown error leaves the id in the set across
        // retries until the job is cancelled.
        runningIds.remove(jobId);
    }

    @Override
    public void onCancel(int cause, Throwable throwable) {
        LogUtil.w("JOB", getClass().getSimpleName() + ". Canceled id: " + jobId, throwable);
        runningIds.remove(jobId);
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // With maxRunCount 3, runCount 2 is logged as an error. The job is cancelled only when
        // runCount reaches 3; otherwise it retries.
        if(runCount == maxRunCount-1) {
            LogUtil.e("JOB", getClass().getSimpleName() + ". Failed. Last retry: " + (maxRunCount-1), throwable);
        } else {
            LogUtil.w("JOB", getClass().getSimpleName() + ". Failed. Retry: " + runCount + ". " + throwable.getMessage());
        }
        return runCount == maxRunCount ? RetryConstraint.CANCEL : RetryConstraint.RETRY;
    }
}
