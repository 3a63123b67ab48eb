package calvizo.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * クエリパラメータを付けた URL を組み立てる。
 */
public final class UrlBuilderUtil {

    private UrlBuilderUtil() {
    }

    public static UrlBuilder build(String url) {
        return build(url, "UTF-8");
    }

    public static UrlBuilder build(String url, String encoding) {
        return new UrlBuilder(url, encoding);
    }

    public static class UrlBuilder {

        private final StringBuilder mUrl;

        private final String mEncoding;

        private boolean mHasQuery;

        UrlBuilder(String url, String encoding) {
            mUrl = new StringBuilder(url);
            mEncoding = encoding;
            mHasQuery = url.indexOf('?') >= 0;
        }

        /**
         * key=value をエンコードして付ける。value が null なら空文字とする。
         */
        public UrlBuilder append(String key, String value) {
            mUrl.append(mHasQuery ? '&' : '?');
            mHasQuery = true;
            try {
                mUrl.append(URLEncoder.encode(key, mEncoding)).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, mEncoding));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public String toUrlString() {
            return mUrl.toString();
        }
    }
}
