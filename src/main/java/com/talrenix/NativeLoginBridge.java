/*
 * Receives credentials from JavaScript in a WebView, drops empty or placeholder values, and, when
 * no session is active, queues a LoginJob carrying a User built from them on the app's job manager
 * after a two-second delay on the main thread.
 */
package com.talrenix;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.talrenix.jobs.LoginJob;
import com.talrenix.model.User;
import com.talrenix.utils.LogUtil;
import com.talrenix.utils.SessionManager;

public class NativeLoginBridge {

    // Called from the web page with the entered credentials.
    @JavascriptInterface
    public void onLogin(final String login, final String password) {
        LogUtil.i("Login javascript interface");
        // Rejects empty values and the literal strings null and undefined in any letter case, such
        // as "Undefined"; a Java null login instead throws NullPointerException at length().
        if (login.length() > 0 && password.length() > 0 && !"null".equalsIgnoreCase(login) && !"null".equalsIgnoreCase(password)
                && !"undefined".equalsIgnoreCase(login) && !"undefined".equalsIgnoreCase(password)) {

            LogUtil.d("data login: " + login);
            // The session is checked now, not when the delayed task runs, so two calls within 2000
            // ms can each queue a LoginJob.
            if (!SessionManager.getInstance().userIsLogged()) {
                scheduleLogin(login, password);
            }
        }else {
            LogUtil.i("Login js. Wrong credentials: " + login);
        }
    }

    public final void scheduleLogin(String login, String password) {
        Runnable loginTask = new Runnable() {
            @Override
            public void run() {
                LogUtil.i("Perform native login");
                User user = new User();
                user.setLogin(login);
                user.setPlainPassword(password);

                TalrenixApp.Companion.getInstance().getJobManager().addJobInBackground(new LoginJob(user));
            }
        };
        // The job is queued 2000 ms later on the main thread: the page calls in on a background thread.
        new Handler(Looper.getMainLooper()).postDelayed(loginTask, 2000L);
    }
}
