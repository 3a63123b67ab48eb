/*
 * Keeps pending log entries as one JSON object in an app-private file, with the entries held in an
 * array under the root key. Callers read the stored object with readLog and add an entry with
 * createAppendedLogJson, which also trims the array to the newest MAX_LOG_SIZE entries. They write
 * the result back with printLog and remove the file with deleteLog. Writes go through AtomicFile,
 * so a failed write leaves the previous contents readable.
 */
package calvizo.rid.log;

import android.content.Context;
import android.support.v4.util.AtomicFile;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.util.ConfigUtil;

class LogFileUtil {

    static void printLog(final Context context, final JSONObject logJson) {

        final AtomicFile logFile = getLogFile(context);
        final File dir = logFile.getBaseFile().getParentFile();

        if (!dir.exists()) {

            // If the directory cannot be created, the log is dropped without any message.
            if (!dir.mkdirs()) {
                return;
            }
        }

        FileOutputStream fOut = null;

        try {

            fOut = logFile.startWrite();

            final byte[] bytes = logJson.toString().getBytes(Constants.RID_LOG_ENC);
            fOut.write(bytes, 0, bytes.length);
            // finishWrite commits the new file and removes the backup. Only after this does
            // readFully see the new contents.
            logFile.finishWrite(fOut);

        } catch (final IOException e) {

            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "json書き出し失敗", e);
            }

            // 書き出し失敗
            if (null != fOut) {
                // failWrite discards the partly written file and restores the backup.
                logFile.failWrite(fOut);
            }
        }
    }

    static JSONObject readLog(final Context context) {

        try {
            // Returns null for a missing file, an unsupported encoding, unparsable content or a
            // read error, so callers treat all of these as having no stored logs.
            return new JSONObject(new String(getLogFile(context).readFully(), Constants.RID_LOG_ENC));
        } catch (final UnsupportedEncodingException e) {

            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "ログファイルエンコード指定ミス", e);
            }

        } catch (final JSONException e) {

            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "ログファイルのオブジェクトの内容がjson形式ではないので破棄します", e);
            }

        } catch (final FileNotFoundException e) {

            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "未送信ログファイルはありませんでした");
            }

        } catch (final IOException e) {

            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "ログファイル読み込み失敗", e);
            }
        }

        return null;
    }

    static JSONObject createAppendedLogJson(final JSONObject jsonObject, final JSONObject appendedJson) throws JSONException {

        final JSONObject ret;
        final JSONArray logsParam;

        if (null == jsonObject) {

            logsParam = new JSONArray();
            ret = new JSONObject().put(Constants.REQUEST_PARAM_ROOT, logsParam);

        } else {

            // Throws JSONException if the stored object lacks the root array. The stored object is
            // changed in place and then returned.
            logsParam = jsonObject.getJSONArray(Constants.REQUEST_PARAM_ROOT);
            ret = jsonObject;
        }

        logsParam.put(appendedJson);

        return disposeExceeded(ret);
    }

    static void deleteLog(final Context context) {

        // AtomicFile.delete removes both the file and its backup.
        getLogFile(context).delete();
    }

    private static AtomicFile getLogFile(final Context context) {
        // A new wrapper on each call is enough, because all of AtomicFile's state lives in the
        // files on disk.
        return new AtomicFile(context.getFileStreamPath(Constants.RID_LOG_SERIALIZED_FILE));
    }

    private static JSONObject disposeExceeded(final JSONObject jsonObject) throws JSONException {

        final JSONArray logs = jsonObject.getJSONArray(Constants.REQUEST_PARAM_ROOT);

        if (logs.length() <= Constants.MAX_LOG_SIZE) {
            return jsonObject;
        }

        final JSONArray sizedLogs = new JSONArray();
        final int length = logs.length();

        // Starting at length minus MAX_LOG_SIZE keeps the newest entries. For example, 1001
        // entries start at index 1, which drops only the oldest entry.
        for (int i = length - Constants.MAX_LOG_SIZE; i < length; i++) {
            sizedLogs.put(logs.get(i));
        }

        jsonObject.remove(Constants.REQUEST_PARAM_ROOT);
        return jsonObject.put(Constants.REQUEST_PARAM_ROOT, sizedLogs);
    }
}
