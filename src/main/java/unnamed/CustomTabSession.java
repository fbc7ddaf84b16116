/*
 * Wraps a remote Custom Tabs service binder together with the client callback, the target
 * component and an optional session PendingIntent. mayLaunchUrl first copies the caller's extras
 * and stamps the session id into the copy, so the caller's Bundle is left unchanged. A
 * RemoteException from the service is reported as false rather than thrown.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import java.util.List;

public final class CustomTabSession {

    public final Object lock = new Object();
    public final ICustomTabsService customTabsService;
    public final ICustomTabsCallback callback;
    public final ComponentName componentName;
    /**
     * May be null; in that case no session extra is added to outgoing bundles.
     */
    public final PendingIntent sessionId;

    public CustomTabSession(final ICustomTabsService service, final ICustomTabsCallback callback,
                     final ComponentName componentName, final PendingIntent sessionId) {
        this.customTabsService = service;
        this.callback = callback;
        this.componentName = componentName;
        this.sessionId = sessionId;
    }

    /**
     * Always returns a new Bundle: it is empty when original is null, otherwise it holds all of
     * original's entries, and in both cases it also carries the session id when one is set.
     */
    public final Bundle createBundleCopy(Bundle original) {
        final Bundle copy = new Bundle();
        if (original != null) {
            copy.putAll(original);
        }
        this.putSessionId(copy);

        return copy;
    }

    public boolean mayLaunchUrl(final Uri url, final Bundle extras, final List<Bundle> otherLikelyBundles) {
        boolean result;
        Bundle copy = createBundleCopy(extras);

        try {
            result = this.customTabsService.mayLaunchUrl(this.callback, url, copy, otherLikelyBundles);
        } catch (RemoteException e) {
            // A failed remote call, such as one made after the service process has gone, gives the
            // same answer as a refusal by the service.
            result = false;
        }

        return result;
    }

    public final void putSessionId(final Bundle extras) {
        if (this.sessionId != null) {
            // This is the Custom Tabs extra key under which the service looks for the session.
            extras.putParcelable("android.support.customtabs.extra.SESSION_ID", this.sessionId);
        }
    }

    public IBinder getBinder() {
        // The callback's binder is what identifies this session to the service.
        return callback.asBinder();
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public PendingIntent getSessionId() {
        return sessionId;
    }
}
