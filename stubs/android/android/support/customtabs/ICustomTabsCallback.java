// Stand-in for AndroidX Browser's AIDL interface android.support.customtabs.ICustomTabsCallback, which is
// not served: the app only passes it on and asks for its binder (IInterface.asBinder).
package android.support.customtabs;

import android.os.IInterface;

public interface ICustomTabsCallback extends IInterface {
}
