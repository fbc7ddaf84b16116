// Stand-in for the Android Support Library's android.support.v4.util.LruCache (support-v4, not
// served). birbit android-priority-jobqueue 2.0.1 caches persisted jobs in one; the platform's
// android.util.LruCache does the same work.
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
