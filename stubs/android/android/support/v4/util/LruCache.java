// Stand-in for the Android Support Library's LruCache (com.android.support:support-compat, not served here), which
// the birbit job queue's SQLite queue uses. The platform's android.util.LruCache has the same API and does the work.
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {
    public LruCache(int maxSize) {
        super(maxSize);
    }
}
