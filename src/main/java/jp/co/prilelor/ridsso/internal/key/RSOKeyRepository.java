/*
 * Wraps the Android keystore for the single key pair stored under the fixed alias. initialize must
 * be called first, and until then every other method throws IllegalStateException. getKeyPair
 * caches the pair it builds, and deleteKey clears that cache together with the keystore entry.
 */
package jp.co.prilelor.ridsso.internal.key;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;

/**
 * 暗号鍵の永続化を担当するリポジトリクラス
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOKeyRepository {

    @SuppressWarnings("unused")
    private static final String TAG = "RSOKeyRepository";

    /**
     * Null until initialize runs. Each method checks it before touching the keystore.
     */
    @Nullable
    private KeyStore keyStore;
    /**
     * Cache for getKeyPair. Null means the pair has not been read yet or was deleted through
     * deleteKey.
     */
    @Nullable
    private RSOKeyPair keyPair;

    /**
     * 本クラスを初期化する. このメソッドの呼び出し以降本クラスを使用可能になる.
     *
     * @throws CertificateException 証明書の初期化に失敗した場合にスローされる
     * @throws NoSuchAlgorithmException 初期化に指定したアルゴリズムが存在しない場合にスローされる
     */
    public void initialize() throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException {
        keyStore = KeyStore.getInstance(RSOKeyProperties.KEY_STORE_TYPE);
        // A KeyStore must be loaded before it can be queried. The Android keystore is loaded with
        // null instead of a stream.
        keyStore.load(null);
    }

    /**
     * 暗号鍵ペアを取得する
     *
     * keyPairをnullで初期化し, インスタンスの暗号鍵が削除されたときにnullとするための処理. 暗号鍵が存在するときは暗号鍵ペアのインスタンスを作り直さない(前回と同じインスタンスになる).
     *
     * @return {@link RSOKeyPair} 暗号鍵ペアのインスタンス. 暗号鍵が存在しない場合はnull
     * @throws IllegalStateException             {@link RSOKeyRepository#initialize()} で初期化されていない場合
     * @throws KeyStoreException 暗号鍵ペアを取得する実装が間違っている場合
     */
    @Nullable
    public RSOKeyPair getKeyPair() throws IllegalStateException, KeyStoreException,
            UnrecoverableKeyException, NoSuchAlgorithmException {

        if (keyStore == null) {
            throw new IllegalStateException("repository is not initialized.");
        }
        // A cached pair is returned without checking the keystore again.
        if (keyPair != null) return keyPair;
        // Without this check, getCertificate below would have no entry to read from.
        if (!existKey()) return null;

        // The public key comes from the certificate stored with the entry and is cast to
        // RSAPublicKey. The private key is read with a null password.
        final RSAPublicKey publicKey = (RSAPublicKey) keyStore.getCertificate(RSOKeyProperties
                .KEY_ALIAS).getPublicKey();
        final PrivateKey privateKey = (PrivateKey) keyStore.getKey(RSOKeyProperties.KEY_ALIAS,
                null);

        // The pair is cached, so later calls return this same instance until deleteKey clears it.
        keyPair = new RSOKeyPair(publicKey, privateKey);
        return keyPair;
    }

    /**
     * 暗号鍵が存在するかどうか
     *
     * @return 暗号鍵が存在する場合はtrue
     */
    public boolean existKey() throws IllegalStateException, KeyStoreException {
        if (keyStore == null) {
            throw new IllegalStateException("repository is not initialized.");
        }
        return keyStore.containsAlias(RSOKeyProperties.KEY_ALIAS);
    }

    /**
     * 暗号鍵を削除する.
     *
     * @throws KeyStoreException 暗号鍵を削除する実装が間違っている場合
     */
    public void deleteKey() throws KeyStoreException {
        if (keyStore == null) {
            throw new IllegalStateException("repository is not initialized.");
        }

        // The cache is cleared as well, so the next getKeyPair reads the keystore again instead of
        // returning the removed pair.
        keyStore.deleteEntry(RSOKeyProperties.KEY_ALIAS);
        keyPair = null;
    }
}
