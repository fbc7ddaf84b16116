/*
 * Uses a token to download a cookie session and then log in the web view shop through the
 * streaming client. A static set stops a job for a token that is already pending from running. The
 * token leaves the set when the real job finishes or is cancelled. The retry limit is 0, and each
 * failure cancels at once.
 */
package com.talrenix.jobs;

import com.birbit.android.jobqueue.Job;
import com.talrenix.TalrenixApp;
import com.talrenix.rest.clients.StreamingRestClient;
import com.talrenix.utils.LogUtil;

import java.util.concurrent.ConcurrentSkipListSet;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class ValidateTokenJob extends Job {
    public String token;
    public final boolean isDuplicate;
    public static final ConcurrentSkipListSet<String> pendingTokens = new ConcurrentSkipListSet<>();

    public ValidateTokenJob(String token) {
        super(new Params(100).requireNetwork().addTags("TAG_CANCEL_ON_LOGOUT"));
        this.token = token;

        // Only the first job for a token value adds it. A later job with an equal token becomes a
        // duplicate.
        if(pendingTokens.contains(token)) {
            isDuplicate = true;
        } else {
            isDuplicate = false;
            pendingTokens.add(token);
        }
    }

    @Override
    public void onAdded() {
        LogUtil.d("JOB", getClass().getSimpleName() + ". Added token");
    }

    @Override
    public void onRun() {
        if(isDuplicate) {
            LogUtil.w("JOB", getClass().getSimpleName() + ". Already run token .Canceled");
            return;
        }
        LogUtil.d("JOB", getClass().getSimpleName() + ". Start run token");

        StreamingRestClient streamingClient = TalrenixApp.Companion.getInstance().streamingClient;
        // The cookie download runs before the shop login. If either throws, the token is removed
        // only by onCancel.
        streamingClient.downloadCookieSession(token);
        streamingClient.loginWebViewShop();

        LogUtil.d("JOB", getClass().getSimpleName() + ". Finish run token");
        pendingTokens.remove(token);
    }

    @Override
    public void onCancel(int cause, Throwable throwable) {
        if (pendingTokens != null) {
            pendingTokens.remove(token);
        }

        LogUtil.w("JOB", getClass().getSimpleName() + ". Canceled token" , throwable);
    }

    @Override
    public int getRetryLimit() {
        return 0;
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Logged as an error because no retry follows.
        LogUtil.e("JOB", getClass().getSimpleName() + ". Failed token. NO retry", throwable);

        return RetryConstraint.CANCEL;
    }
}
