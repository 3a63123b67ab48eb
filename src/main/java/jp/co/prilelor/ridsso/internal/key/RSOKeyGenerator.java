/*
 * Creates a 2048-bit RSA key pair inside the Android keystore under the fixed alias from
 * RSOKeyProperties. The pair is kept by the keystore provider rather than returned, so callers
 * read it back through RSOKeyRepository. The spec gives the pair's certificate a subject, a serial
 * number and a validity window.
 */
package jp.co.prilelor.ridsso.internal.key;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.support.annotation.NonNull;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

/**
 * RSA暗号鍵ペアを作成するクラス. KeyStoreに暗号鍵を追加する.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOKeyGenerator {

    /**
     * Required by KeyPairGeneratorSpec.Builder.
     */
    @NonNull
    private Context context;

    /**
     * インスタンスを生成する.
     *
     * @param context コンテキスト
     */
    RSOKeyGenerator(@NonNull final Context context) {
        this.context = context;
    }

    /**
     * 暗号鍵を作成する.
     */
    void generate() throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        // The keystore type is passed as the provider name, which makes the generator create and
        // store the pair in the Android keystore.
        final KeyPairGenerator kpg = KeyPairGenerator.getInstance(RSOKeyProperties.KEY_ALGORITHM,
                RSOKeyProperties.KEY_STORE_TYPE);
        kpg.initialize(createKeySpec(RSOKeyProperties.KEY_ALIAS));
        // The returned pair is discarded, because the provider stores it under the alias set in
        // the spec.
        kpg.generateKeyPair();
    }

    /**
     * 作成する鍵ペアの設定を作成する.
     *
     * @param alias キーエイリアス
     * @return 暗号鍵の設定
     */
    @NonNull
    private KeyPairGeneratorSpec createKeySpec(@NonNull final String alias) {
        final Calendar start = Calendar.getInstance();
        final Calendar end = Calendar.getInstance();
        // The validity runs from now to the same moment 100 years later. For example, a key made
        // at noon in year Y expires at noon in year Y+100.
        end.add(Calendar.YEAR, 100);

        // The certificate subject is CN=<alias>, and its serial number is always 1.
        return new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setKeySize(2048)
                .setSubject(new X500Principal(String.format("CN=%s", alias)))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
    }
}
