package calvizo.core.cache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * ディレクトリのファイルを URI ごとに保持するキャッシュ。値はキャッシュファイルそのもの。
 */
public class FileCache<T extends File> implements Cache<T> {

    private final File mDir;

    private final Map<String, Long> mExpires = new HashMap<String, Long>();

    /**
     * @param dir キャッシュファイルを置くディレクトリ
     */
    public FileCache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    /**
     * @return uri のキャッシュファイルの置き場所（存在するとは限らない）
     */
    public File getCacheFile(String uri) {
        return new File(mDir, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T get(String key) {
        File file = getCacheFile(key);
        Long expires = mExpires.get(key);
        if (expires != null && expires < System.currentTimeMillis()) {
            file.delete();
            mExpires.remove(key);
        }
        return file.exists() ? (T) file : null;
    }

    @Override
    public synchronized void set(String key, T value, long maxAge) {
        File file = getCacheFile(key);
        if (!file.equals(value)) {
            value.renameTo(file);
        }
        mExpires.put(key, System.currentTimeMillis() + maxAge);
    }

    @Override
    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        mExpires.clear();
    }
}
