package calvizo.core.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * メモリに保持するキャッシュ。
 */
public class MemoryCache<T> implements Cache<T> {

    private final Map<String, T> mValues = new HashMap<String, T>();

    private final Map<String, Long> mExpires = new HashMap<String, Long>();

    @Override
    public synchronized T get(String key) {
        Long expires = mExpires.get(key);
        if (expires == null || expires < System.currentTimeMillis()) {
            mValues.remove(key);
            mExpires.remove(key);
            return null;
        }
        return mValues.get(key);
    }

    @Override
    public synchronized void set(String key, T value, long maxAge) {
        mValues.put(key, value);
        mExpires.put(key, System.currentTimeMillis() + maxAge);
    }

    @Override
    public synchronized void clear() {
        mValues.clear();
        mExpires.clear();
    }
}
