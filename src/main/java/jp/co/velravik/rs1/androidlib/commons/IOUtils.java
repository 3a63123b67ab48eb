package jp.co.velravik.rs1.androidlib.commons;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 入出力のユーティリティです。
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * 例外を出さずに閉じます。null は無視します。
     *
     * @param closeable 閉じる対象
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (final IOException e) {
            // ignore
        }
    }

    /**
     * ストリームの残りをすべて読み込みます。
     *
     * @param in 入力ストリーム
     * @return 読み込んだバイト列
     * @throws IOException 読み込みに失敗した場合
     */
    public static byte[] toByteArray(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
