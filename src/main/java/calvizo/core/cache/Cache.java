package calvizo.core.cache;

/**
 * 有効期限つきのキャッシュ。
 *
 * @param <T> 値の型
 */
public interface Cache<T> {

    /**
     * @return 期限内の値。無ければ null
     */
    T get(String key);

    /**
     * @param maxAge 有効期間（ミリ秒）
     */
    void set(String key, T value, long maxAge);

    void clear();
}
