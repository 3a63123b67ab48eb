/*
 * Gets the app's RSA key pair off the main thread, creating it first if it is absent, and hands it
 * to Callbacks on the main thread. doInBackground runs these steps in order: open the keystore,
 * optionally delete the key, check that it exists, generate it if missing, and read it back. The
 * first checked exception at any step ends the run with a Result.Failure carrying that exception.
 * onPostExecute turns the Result into a call to onSuccess or onError.
 */
package jp.co.prilelor.ridsso.internal.key;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOKeyGeneratorAsyncTask extends AsyncTask<Void, Void, RSOKeyGeneratorAsyncTask
        .Result> {

    @SuppressWarnings("unused")
    private static final String TAG = "RSOKeyGeneratorAsyncTask";

    @NonNull
    private Context context;
    @NonNull
    private Callbacks callbacks;
    /**
     * When true, the existing entry is deleted before the existence check, which forces a new pair
     * to be generated.
     */
    private final boolean needRefreshKey;

    /**
     * インスタンスを生成する.
     *
     * @param context         コンテキスト
     * @param callbacks       コールバック
     * @param needRefreshKey  生成済みの暗号鍵を削除し、新たに暗号鍵を生成する場合はtrue
     */
    public RSOKeyGeneratorAsyncTask(
            @NonNull final Context context,
            @NonNull final Callbacks callbacks,
            @NonNull final boolean needRefreshKey) {
        // Application Context にして、Leak は防いでおく
        this.context = context.getApplicationContext();
        // Kept until onPostExecute calls back into it.
        this.callbacks = callbacks;
        this.needRefreshKey = needRefreshKey;
    }

    /**
     * 暗号鍵ペアの生成処理.
     * すでに暗号鍵ペアが存在する場合は生成しない.
     *
     * 暗号鍵ペアの生成に成功し、正常に取得できた場合: {@link Result.Success} を返す.
     * 暗号鍵ペアの生成に失敗、あるいは暗号鍵ペアの取得に失敗した場合: {@link Result.Failure} を返す.
     */
    @Override
    protected Result doInBackground(@NonNull final Void... params) {
        // A new repository is made on each run, so its cached pair is empty and the pair is always
        // read from the keystore.
        final RSOKeyRepository repository = new RSOKeyRepository();

        try {
            repository.initialize();
            // Deletion happens before existKey, so the check returns false and the generation
            // branch below runs.
            if (needRefreshKey) {
                repository.deleteKey();
            }
        } catch (final KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException ignored) {
            return new Result.Failure(ignored);
        }

        final boolean existKey;
        try {
            // IllegalStateException can be thrown only if initialize had not run. Here initialize
            // has already succeeded.
            existKey = repository.existKey();
        } catch (final IllegalStateException | KeyStoreException ignored) {
            return new Result.Failure(ignored);
        }

        //暗号鍵ペアが存在しなければ生成する
        if (!existKey) {
            // The generator writes into the same keystore that the repository loaded, so
            // getKeyPair below finds the new entry by its alias.
            final RSOKeyGenerator keyGenerator = new RSOKeyGenerator(context);
            try {
                keyGenerator.generate();
            } catch (final NoSuchProviderException | NoSuchAlgorithmException |
                    InvalidAlgorithmParameterException ignored) {
                return new Result.Failure(ignored);
            }
        }

        //暗号鍵ペアを取得する
        final RSOKeyPair keyPair;
        try {
            keyPair = repository.getKeyPair();
        } catch (final IllegalStateException | UnrecoverableKeyException |
                NoSuchAlgorithmException | KeyStoreException ignored) {
            return new Result.Failure(ignored);
        }

        // getKeyPair returns null when the alias is still absent after generation, and that case
        // is reported as an error too.
        if (keyPair == null) {
            return new Result.Failure(new IllegalStateException("not exist key pair."));
        }
        return new Result.Success(keyPair);
    }

    @Override
    protected void onPostExecute(final Result result) {
        // instanceof dispatch. doInBackground builds only these two types, so exactly one callback
        // fires when onPostExecute runs.
        if (result instanceof Result.Failure) {
            callbacks.onError(((Result.Failure) result).throwable);
        } else if (result instanceof Result.Success) {
            callbacks.onSuccess(((Result.Success) result).keyPair);
        }
    }

    /**
     * The outcome passed from the background thread to onPostExecute: either a key pair or the
     * exception that stopped the run.
     */
    interface Result {
        class Success implements Result {
            @NonNull
            final RSOKeyPair keyPair;

            Success(@NonNull final RSOKeyPair keyPair) {
                this.keyPair = keyPair;
            }
        }

        class Failure implements Result {
            @NonNull
            final Throwable throwable;

            Failure(@NonNull final Throwable throwable) {
                this.throwable = throwable;
            }
        }
    }

    /**
     * Called from onPostExecute, so it runs on the main thread, and at most one method fires per
     * execution.
     */
    public interface Callbacks {
        /**
         * 暗号鍵ペアの取得に成功した場合
         *
         * @param keyPair 暗号鍵ペア
         */
        void onSuccess(@NonNull RSOKeyPair keyPair);

        /**
         * 暗号鍵ペアの取得に失敗した場合
         *
         * @param throwable 失敗の理由を示す例外
         */
        void onError(@NonNull Throwable throwable);
    }
}
