/*
 * Signs a new user up or in, then reports the result with a RegisterJobFinishedEvent carrying the
 * authenticated user or null. It first checks the user. An HTTP 401 leads to registration with the
 * security config's firmware value. A response body holding a token, from either step, leads to a
 * login that builds the returned NewUser. Any throwable cancels the job with no retry.
 */
package com.talrenix.jobs;

import com.birbit.android.jobqueue.Job;
import com.talrenix.TalrenixApp;
import com.talrenix.events.RegisterJobFinishedEvent;
import com.talrenix.model.NewUser;
import com.talrenix.rest.clients.ServicesRestClient;
import com.talrenix.rest.responses.GenericResponse;
import com.talrenix.rest.utils.SecurityConfigUtils;
import com.talrenix.utils.LogUtil;

import java.net.HttpURLConnection;

import de.greenrobot.event.EventBus;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class RegisterUserJob extends Job {
    public final NewUser newUser;
    public final SecurityConfigUtils securityConfig;
    public final ServicesRestClient registerClient;
    public final ServicesRestClient loginClient;

    public RegisterUserJob(NewUser newUser) {
        // Priority 100, with no network requirement and without the TAG_CANCEL_ON_LOGOUT tag.
        super(new Params(100));

        registerClient = TalrenixApp.Companion.getInstance().servicesClient;
        // Both client fields hold the same servicesClient instance from the application.
        loginClient = TalrenixApp.Companion.getInstance().servicesClient;
        securityConfig = TalrenixApp.Companion.getInstance().getSecurityConfig();
        this.newUser = newUser;
    }

    @Override
    public void onAdded() {
        LogUtil.d("Register User Job Added");
    }

    @Override
    public void onRun() {
        GenericResponse checkUserResponse = registerClient.checkUser(newUser);

        // 401 means the user does not exist yet and has to be registered first
        if (checkUserResponse.getHeader().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            GenericResponse registerUserResponse = registerClient.registerUser(newUser, securityConfig.getFirmware());
            // Registration must return 200 and a token before the login runs; any other outcome
            // posts null.
            if (registerUserResponse.getHeader().getCode() == HttpURLConnection.HTTP_OK) {

                if(registerUserResponse.getBody().containsKey("token")) {

                    // authenticate can return null, so a registered user whose login fails is
                    // still reported as null.
                    NewUser user = authenticate(newUser.getEmail(), newUser.getPassword());
                    EventBus.getDefault().post(new RegisterJobFinishedEvent(user));

                } else {
                    EventBus.getDefault().post(new RegisterJobFinishedEvent(null));
                }
            } else {
                EventBus.getDefault().post(new RegisterJobFinishedEvent(null));
            }
        } else {
            if (checkUserResponse.getBody().containsKey("token")) {
                NewUser user = authenticate(newUser.getEmail(), newUser.getPassword());
                EventBus.getDefault().post(new RegisterJobFinishedEvent(user));
            } else {
                EventBus.getDefault().post(new RegisterJobFinishedEvent(null));
            }
        }
    }

    @Override
    public void onCancel(int cause, Throwable throwable) {
        LogUtil.d("Register User Job Cancelled");
        EventBus.getDefault().post(new RegisterJobFinishedEvent(null));
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // onCancel posts the failed finish event.
        LogUtil.w("Register User Job Failed", throwable);
        return RetryConstraint.CANCEL;
    }

    public final NewUser authenticate(String email, String password) {
        // Builds a NewUser from the token, userid and idPartner in the login response.
        // Integer.parseInt throws on a missing or non-numeric userid, which cancels the job
        // through shouldReRunOnThrowable.
        GenericResponse response = loginClient.getAuthToken(email, password);
        if(response.isSuccessful()) {
            NewUser user = new NewUser(email, password);
            user.setToken(response.getBody().get("token"));
            user.setUserId(Integer.parseInt(response.getBody().get("userid")));
            user.setIdPartner(response.getBody().get("idPartner"));
            return user;
        }
        // An unsuccessful login response gives null instead of throwing.
        return null;
    }
}
