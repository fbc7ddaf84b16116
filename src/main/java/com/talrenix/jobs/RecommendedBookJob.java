/*
 * Fetches recommended books for a query, or the default set when the query is null, then
 * invalidates and refreshes the recommended-books widgets. Jobs start after a 4 second delay in
 * the RECOMMENDED_BOOK group, which the job queue runs one at a time. Each class instance uses its
 * own static id counter and running-id set to skip a job built while another is still registered.
 */
package com.talrenix.jobs;

import com.birbit.android.jobqueue.Job;
import com.talrenix.utils.LogUtil;
import com.talrenix.widget.RecommendedBooksProvider;

import java.io.FileNotFoundException;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

import com.birbit.android.jobqueue.Params;
import unnamed.RecommendedBooksFetcher;
import com.birbit.android.jobqueue.RetryConstraint;

public class RecommendedBookJob extends Job {

    public final static AtomicInteger idCounter = new AtomicInteger(0);
    public final static ConcurrentSkipListSet<Integer> runningIds = new ConcurrentSkipListSet<>();

    public final int jobId;
    public final String query;
    public boolean isDuplicate;

    public RecommendedBookJob(String query) {
        super(new Params(0).delayInMs(4000L).addTags("TAG_CANCEL_ON_LOGOUT").groupBy("RECOMMENDED_BOOK"));
        this.query = query;
        jobId = idCounter.incrementAndGet();
        runningIds.add(jobId);
        // Duplicate if any earlier job's id is still in the set. For example, the set {3, 4} makes
        // job 4 a duplicate.
        isDuplicate = runningIds.size() > 1;

    }

    @Override
    public void onAdded() {
        LogUtil.d("JOB", getClass().getSimpleName() + ". Added id: " + jobId);
    }

    @Override
    public void onRun() throws FileNotFoundException {
        if(isDuplicate) {
            LogUtil.w("JOB", getClass().getSimpleName() + ". Already run another task. Cancel current id: " + jobId);
            runningIds.remove(jobId);
            return;
        }
        LogUtil.d("JOB", getClass().getSimpleName() + ". Start run id: " + jobId);

        if(query != null) {
            RecommendedBooksFetcher.getInstance().fetch(query);
        } else {
            RecommendedBooksFetcher.getInstance().fetchDefault();
        }

        // Reached only when the fetch returns without throwing. A failure leaves the widgets
        // untouched and keeps the id in the set until cancel.
        RecommendedBooksProvider.invalidateData();
        RecommendedBooksProvider.updateWidgets(getApplicationContext());

        LogUtil.d("JOB", getClass().getSimpleName() + ". Finish run id: " + jobId);
        runningIds.remove(jobId);
    }

    @Override
    public void onCancel(int cause, Throwable throwable) {
        LogUtil.w("JOB", getClass().getSimpleName() + ". Canceled id: " + jobId, throwable);
        runningIds.remove(jobId);
    }

    @Override
    public int getRetryLimit() {
        return 2;
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Logs nothing. With limit 2, returns CANCEL once runCount reaches maxRunCount and RETRY
        // before that.
        return runCount == maxRunCount ? RetryConstraint.CANCEL : RetryConstraint.RETRY;
    }
}
