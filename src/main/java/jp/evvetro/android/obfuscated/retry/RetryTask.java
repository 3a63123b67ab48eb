/*
 * Runs a subclass's execute() through executeWithRetry with at most two attempts. Each failure is
 * logged and reported asynchronously. A retry happens only when the exception message contains one
 * of the lock-related database texts; any other failure ends the attempts. The method returns
 * execute's result, or null once the attempts stop.
 */
package jp.evvetro.android.obfuscated.retry;

import android.content.Context;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.util.Logger;

/**
 * リトライ実行処理
 */
public abstract class RetryTask
{
    /** リトライ対象としてのDBエラーメッセージ */
    private final String[] lockedErrorMessages;
    /** リトライ対象外としてのDBエラーメッセージ */
    private final String[] fatalErrorMessages;

    public abstract Object execute() throws Exception;

    public RetryTask()
    {
        this.lockedErrorMessages = new String[] {
                "database is locked",
                "database table is locked",
                "attempt to write a readonly database",
                "database schema has changed"
        };

        this.fatalErrorMessages = new String[] {
                "database disk image is malformed",
                "file is encrypted or is not a database"
        };
    }

    public final Object executeWithRetry(final Context context)
    {
        // Two attempts in total means at most one retry.
        final int TRY_MAX_COUNT = 2;
        boolean isRetry;

        for (int i = 0; i < TRY_MAX_COUNT; i++) {
            isRetry = false;

            try {
                return this.execute();
            } catch (final Exception e) {
                Logger.error();
                jp.evvetro.android.obfuscated.events.EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                // An exception with a null message is never retried.
                if (e.getMessage() != null) {
                    for (final String msg : this.lockedErrorMessages) {
                        if (e.getMessage().indexOf(msg) != -1) {
                            isRetry = true;
                        }
                    }

                    if (!isRetry) {
                        for (final String msg : this.fatalErrorMessages) {
                            if (e.getMessage().indexOf(msg) != -1) {
                                isRetry = false;
                            }
                        }
                    }
                }

                // For example, "database is locked (code 5)" sets isRetry and the loop runs once
                // more; a second failure ends the loop because i reaches TRY_MAX_COUNT.
                if (!isRetry) {
                    break;
                }
            }
        }

        // execute may itself return null, so a caller cannot tell that result apart from a
        // failure.
        return null;
    }
}
