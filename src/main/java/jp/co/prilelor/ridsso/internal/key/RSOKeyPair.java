/*
 * Holds an RSA public key and its matching private key, as read from the keystore. Only classes in
 * the key package can construct it, and the getters return the stored references.
 */
package jp.co.prilelor.ridsso.internal.key;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;

import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * RSA暗号鍵ペアのDTO
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOKeyPair {

    @NonNull
    private RSAPublicKey publicKey;
    @NonNull
    private PrivateKey privateKey;

    /**
     * Package-private, so instances are created inside the key package, for example by
     * RSOKeyRepository.getKeyPair.
     */
    RSOKeyPair(
            @NonNull final RSAPublicKey publicKey,
            @NonNull final PrivateKey privateKey) {

        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * 暗号鍵ペアの公開鍵を取得する
     *
     * @return 公開鍵
     */
    @NonNull
    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * 暗号鍵ペアの秘密鍵を取得する
     *
     * @return 秘密鍵
     */
    @NonNull
    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
