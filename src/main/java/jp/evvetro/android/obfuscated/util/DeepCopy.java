package jp.evvetro.android.obfuscated.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/*
 * 簡単なDeepコピーを実行します。
 */
public final class DeepCopy {
    /**
     * {@link Serializable}の実装クラスを指定し、deepコピーします。<br>
     * {@code Parcelable}はサポートしていません。
     * 
     * @param src コピーする対象
     * @return コピーしたオブジェクト。src = nullの場合はnull
     * @throws IOException i/oのエラー等の場合
     * @throws ClassNotFoundException クラスが存在しない場合
     */
    public static Object deepCopy(Serializable src) throws IOException,
            ClassNotFoundException {
        // Every object reachable from src must be Serializable, or writeObject fails with an
        // IOException. The result is a new object graph that the caller has to cast.
        if (src == null) {
            return null;
        }
        
        // バイト配列に Java オブジェクトを書き込み
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(src);
        
        // バイト配列から Java オブジェクトに読み込み
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        return ois.readObject();
    }

}
