package jp.co.prilelor.ridsso.internal;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * RIDSSOライブラリでのログ出力を制御するクラスです。
 *
 */
public class Logger {

  /**
   * A static boolean defaults to false, so logging is off until setLoggingEnabled(true). The flag
   * applies to the whole process.
   */
  private static boolean LOGGING_ENABLED;

  private Logger() {
  }

  /**
   * ログ出力を行うかどうか
   *
   * @return true if enabled
   */
  public static boolean isLogging() {
    return LOGGING_ENABLED;
  }

  /**
   * ログ出力をON・OFFします。
   *
   * @param loggingEnabled
   */
  public static void setLoggingEnabled(boolean loggingEnabled) {
    // Takes effect for every later call of every logging method in this class.
    LOGGING_ENABLED = loggingEnabled;
  }

  /**
   * Sends a verbose log message.
   *
   * @param tag
   * @param msg
   * @see android.util.Log#v(String, String)
   */
  public static void v(@NonNull String tag, @NonNull String msg) {
    // Each method checks the flag before touching android.util.Log. While disabled, neither the
    // message nor any throwable is written.
    if (LOGGING_ENABLED == false) {
      return;
    }
    Log.v(tag, msg);
  }

  /**
   * Sends a verbose log message and log the exception.
   *
   * @param tag
   * @param msg
   * @param tr
   * @see android.util.Log#v(String, String, Throwable)
   */
  public static void v(@NonNull String tag, @NonNull String msg, @NonNull Throwable tr) {
    if (LOGGING_ENABLED == false) {
      return;
    }
    Log.v(tag, msg, tr);
  }

  /**
   * Sends a debug log message.
   *
   * @param tag
   * @param msg
   * @see android.util.Log#d(String, String)
   */
  public static void d(@NonNull String tag, @NonNull String msg) {
    if (LOGGING_ENABLED == false) {
      return;
    }
    Log.d(tag, msg);
  }

  /**
   * Sends a debug log message and log the exception.
   *
   * @param tag
   * @param msg
   * @param tr
   * @see android.util.Log#d(String, String, Throwable)
   */
  public static void d(@NonNull String tag, @NonNull String msg, @NonNull Throwable tr) {
    if (LOGGING_ENABLED == false) {
      return;
    }
    Log.d(tag, msg, tr);
  }

  /**
   * Sends an informational log message.
   *
   * @param tag
   * @param msg
   * @see android.util.Log#i(String, String)
   */
  public static void i(@NonNull String tag, @NonNull String msg) {
    if (LOGGING_ENABLED == false) {
      return;
    }
    Log.i(tag, msg);
  }

  /**
   * Sends an informational log message and log the exception.
   *
   * @param tag
   * @param msg
   * @param tr
   * @see android.util.Log#i(String, String, Throwable)
   */
  public static void i(@NonNull String tag, @NonNull String msg, @NonNull Throwable tr) {
    if (LOGGING_ENABLED == false) {
      return;
    }
    Log.i(tag, msg, tr);
  }

  /**
   * Sends a warning log message.
   *
   * @param tag
   * @param msg
   * @see android.util.Log#w(String, String)
   */
  public static void w(@NonNull String tag, @NonNull String msg) {
    if (LOGGING_ENABLED == false) {
      return;
    }
    Log.w(tag, msg);
  }

  /**
   * Sends a warning log message and log the exception.
   *
   * @param tag
   * @param tr
   * @see android.util.Log#w(String, Throwable)
   */
  public static void w(@NonNull String tag, @NonNull Throwable tr) {
    if (LOGGING_ENABLED == false) {
      return;
    }
    // Logs only the throwable; there is no separate message text.
    Log.w(tag, tr);
  }

  /**
   * Sends a warning log message and log the exception.
   *
   * @param tag
   * @param msg
   * @param tr
   * @see android.util.Log#w(String, String, Throwable)
   */
  public static void w(@NonNull String tag, @NonNull String msg, @NonNull Throwable tr) {
    if (LOGGING_ENABLED == false) {
      return;
    }
    Log.w(tag, msg, tr);
  }

  /**
   * Sends an error log message.
   *
   * @param tag
   * @param msg
   * @see android.util.Log#e(String, String)
   */
  public static void e(@NonNull String tag, @NonNull String msg) {
    if (LOGGING_ENABLED == false) {
      return;
    }
    Log.e(tag, msg);
  }

  /**
   * Sends an error log message and log the exception.
   *
   * @param tag
   * @param msg
   * @param tr
   * @see android.util.Log#e(String, String, Throwable)
   */
  public static void e(@NonNull String tag, @NonNull String msg, @NonNull Throwable tr) {
    if (LOGGING_ENABLED == false) {
      return;
    }
    Log.e(tag, msg, tr);
  }
}
