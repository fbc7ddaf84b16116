/*
 * Adds one product to the user's wish list through the services client. Posts AddedToWishListEvent
 * with true on success, and false when the user is logged out or the job is cancelled. A static
 * set of pending ids makes a second job for the same product, built while one is pending, do
 * nothing. The real job frees the id when it finishes, finds no session, or is cancelled.
 */
package com.talrenix.jobs;

import com.birbit.android.jobqueue.Job;
import com.talrenix.TalrenixApp;
import com.talrenix.events.AddedToWishListEvent;
import com.talrenix.rest.utils.IdSource;
import com.talrenix.utils.LogUtil;
import com.talrenix.utils.SessionManager;

import java.io.IOException;
import java.util.concurrent.ConcurrentSkipListSet;

import de.greenrobot.event.EventBus;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class AddToWishListJob extends Job {
    public static final ConcurrentSkipListSet<Long> pendingProductIds = new ConcurrentSkipListSet<>();
    public final Long productId;
    public final boolean isDuplicate;

    public AddToWishListJob(Long productId) {
        super(new Params(50).requireNetwork().addTags("TAG_CANCEL_ON_LOGOUT"));
        this.productId = productId;

        // Only the first job built for an id adds it to the set. Later jobs for that id keep
        // isDuplicate true and leave the set as it is.
        if(pendingProductIds.contains(productId)) {
            isDuplicate = true;
        } else {
            isDuplicate = false;
            pendingProductIds.add(productId);
        }
    }

    @Override
    public void onAdded() {
        LogUtil.d("JOB", getClass().getSimpleName() + ". Added product id: " + productId);
    }

    @Override
    public void onRun() throws IOException {
        // A duplicate returns without removing the id, because the pending original still owns it.
        if(isDuplicate) {
            LogUtil.w("JOB", getClass().getSimpleName() + ". Already run product id: " + productId + " .Canceled");
            return;
        }
        LogUtil.d("JOB", getClass().getSimpleName() + ". Start run product id: " + productId);

        // Logged-out users get a failure event; the id is freed for a later add.
        if(!SessionManager.getInstance().userIsLogged()) {
            pendingProductIds.remove(productId);
            EventBus.getDefault().post(new AddedToWishListEvent(false));
            return;
        }

        // The token is read at run time, not at construction, so a session renewed between retries
        // is used.
        String authToken = SessionManager.getInstance().getAuthToken();
        TalrenixApp.Companion.getInstance().servicesCdlClient.addToWishList(authToken, productId, IdSource.CDL);
        // Posted only when addToWishList returns. If it throws, the retry logic takes over and the
        // id stays pending.
        EventBus.getDefault().post(new AddedToWishListEvent(true));

        LogUtil.d("JOB", getClass().getSimpleName() + ". Finish run product id: " + productId);
        pendingProductIds.remove(productId);
    }

    @Override
    public void onCancel(int cause, Throwable throwable) {
        // Frees the id so a new job for this product is not marked duplicate, then reports failure
        // to listeners.
        if (pendingProductIds != null) {
            pendingProductIds.remove(productId);
        }
        EventBus.getDefault().post(new AddedToWishListEvent(false));
        LogUtil.w("JOB", getClass().getSimpleName() + ". Canceled product id: " + productId , throwable);

    }

    @Override
    public int getRetryLimit() {
        return 4;
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // With maxRunCount 4, runCount 3 is logged as the last retry. At runCount 2 the token and
        // cookie session are also renewed, and a renewal error is only logged.
        if(runCount == maxRunCount-1) {
            LogUtil.e("JOB", getClass().getSimpleName() + ". Failed product id: " + productId + ". Last retry: " + (maxRunCount-1), throwable);
        } else if(runCount == 2) {
            LogUtil.w("JOB", getClass().getSimpleName() + ". Failed product id: " + productId + ". Retry: " + runCount + ". " + throwable.getMessage());

            try {
                SessionManager.getInstance().renewTokenAndCookieSession();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }else {
            LogUtil.w("JOB", getClass().getSimpleName() + ". Failed product id: " + productId + ". Retry: " + runCount + ". " + throwable.getMessage());
        }

        // Gives CANCEL only when runCount equals maxRunCount; each earlier failure gives RETRY.
        return runCount == maxRunCount ? RetryConstraint.CANCEL : RetryConstraint.RETRY;
    }
}
