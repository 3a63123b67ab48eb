/*
 * Daily batch task that stamps its run time and asks RequestExecutor to send pending feedback,
 * plus the sending routine itself. sendFeedback loads stored records, all of them or one type,
 * drops error-log records while their send interval has not elapsed, sends the rest through
 * FeedbackSender, deletes or removes the records named in the response, and stamps batch times on
 * success. Batch times in BatchPrefs are both the input of the error interval check and the output
 * of a successful send.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.evvetro.android.obfuscated.cache.RecordStore;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.events.FeedbackSender;
import jp.evvetro.android.obfuscated.events.RequestExecutor;
import jp.evvetro.android.obfuscated.model.Record;
import jp.evvetro.android.obfuscated.settings.BatchPrefs;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.obfuscated.util.DateUtil;

/**
 * Batch task that stamps the feedback batch time and then asks the request executor to send
 * pending feedback.
 */
public class PrepareSendFeedbackTask extends BatchTask implements Serializable {
  /** シリアルバージョンID */
  private static final long serialVersionUID = -695909099608651295L;

  // 全種別送信時に送信時刻を更新する種別
  private final String[] eventTypes = { "visit", "arrive", "depart", "servicestart", "CLICK", "IMP", "at", "left", "location", "visit_wifi", "arrive_wifi", "depart_wifi", "servicestart_wifi", "servicestart_geo", "ppm2_error" };

  @Override
  public final String getName() {
    return "prepare.send.feedback.task";
  }

  @Override
  public final long getIntervalMillis() {
    // 86,400,000 ms is 24 hours.
    return 86400000;
  }

  @Override
  public final long getDelayMillis() {
    // The first run waits 60,000 ms, one minute.
    return 60000;
  }

  @Override
  public final int run(final Context context) {
    // フィードバックのバッチ実行時刻を保存
    BatchScheduler.saveBatchTime(context, "batch.feedback", new Date().getTime());

    // Any exception from the request is swallowed, so the task returns 1 once the batch time has
    // been saved.
    try {
      // フィードバック送信リクエスト
      RequestExecutor.getInstance(context).sendRequest(null);

    } catch (Exception e) {
      // 処理無し
    }

    return 1;
  }

  /**
   * ログを送信する。
   * @param context Context
   * @param insKey 送信する種別(nullの場合は、すべての種別を送信)
   * @return 送信に失敗した場合 false
   */
  public final boolean sendFeedback(final Context context, final String insKey) {
    // Starts true, so when no records are stored the call reports success without sending or
    // stamping times.
    boolean sendResult = true;
    List<Record> records = null;

    if (insKey == null) {
      records = RecordStore.loadAll(context);
      if (records != null && records.size() > 0) {
        // 送信結果処理
        records = filterByErrorInterval(context, records, insKey);
        sendResult = processSendResult(context, records);

        // リクエスト成功の場合、全配信種別の送信時刻を保存
        if (sendResult) {
          // Every type in eventTypes receives the same current time on success, not only the types
          // present in records.
          for (String t : eventTypes) {
            BatchPrefs.setBatchTime(context, t, DateUtil.toMillis(new Date()));
          }
        }
      }
    } else {
      // 指定種別のレコードを抽出
      records = RecordStore.loadByKey(context, insKey);
      if (records != null && records.size() > 0) {
        records = filterByErrorInterval(context, records, insKey);
        // 送信結果処理
        sendResult = processSendResult(context, records);

        // リクエスト成功の場合、送信時刻を更新
        if (sendResult) {
          BatchPrefs.setBatchTime(context, insKey, DateUtil.toMillis(new Date()));
        }

      }
    }

    return sendResult;
  }


  /**
   * レコード送信前のエラーログ送信抑制処理
   * @param context Context
   * @param records 送信レコード
   * @param insKey 送信種別
   * @return List<Record> ログ送信抑制処理を加えた後の送信レコード
   */
  private List<Record> filterByErrorInterval(final Context context, List<Record> records, final String insKey) {
    // 送信種別が「ppm2_error」以外の場合
    boolean isSendFeedback = (insKey == null || insKey.equals("ppm2_error")) ? false : true;
    // Only a full send (null key) or a ppm2_error send is filtered; any other type returns records
    // untouched.
    if (isSendFeedback) {
      // 本処理は不要のため、records を返す
      return records;
    }

    // ログ送信間隔を経過したか否か
    boolean isInterval = false;

    // エラーログ送信間隔取得
    long time = SettingsStore.getSendError(context);

    // 0以外の場合
    if (0 != time) {
      // 現在日時
      long currentTime = DateUtil.toMillis(new Date());
      // エラーログレコード送信時刻を取得
      long batchTime = BatchPrefs.getBatchTime(context, "ppm2_error");

      // The interval is in seconds, hence the 1000 factor; e.g. 3600 s allows sending once
      // 3,600,000 ms have passed. A negative difference, with the clock before the stored time,
      // also counts as elapsed, and a stored 0 means never sent.
      if (0 != batchTime) {
        long subTime = currentTime - batchTime;
        if (time * 1000 <= subTime || 0 > subTime) {
          isInterval = true;
        }

      } else {
        // 送信時刻が未送信の場合
        isInterval = true;
      }

    } else {
      // 0の場合は毎回送信
      isInterval = true;

    }

    // 送信間隔内の場合
    if (!isInterval) {
      // エラーログレコードを削除
      records = removeEntriesWithTag(records, "ppm2_error");
    }

    // Within the interval only ppm2_error records are dropped; other types in a full send still go
    // out.
    return records;
  }

  /**
   * 指定ログ種別のログレコードを抽出しない
   * 
   * @param records ログレコードリスト
   * @param tag ログ種別
   * @return 指定ログ種別のレコードを除いたログレコードリスト
   **/
  private static List<Record> removeEntriesWithTag(final List<Record> records, final String tag) {
    // Builds a new list and leaves the input untouched; null records are dropped and records with
    // no log type are kept.
    List<Record> resultRecords = new ArrayList<Record>();

    for (Record record : records) {
      if (record == null) {
        continue;
      }

      // ログ種別取得
      String recTag = record.sendLogType;
      if (recTag != null && recTag.equals(tag)) {
        continue;
      }

      // 抽出レコードリストに追加
      resultRecords.add(record);
    }

    return resultRecords;
  }

  /**
   * 送信後の処理を行う。
   * @return 送信に成功した場合 true
   */
  private static boolean processSendResult(final Context context, final List<Record> records) {
    Pair<List<Long>, String> pair = null;

    // 送信NW処理を実行
    try {
      // An exception is reported and leaves pair null, which is treated as a failed send.
      pair = FeedbackSender.send(records);
    } catch (Exception e) {
      EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
    }

    // 送信失敗の場合
    if (pair == null) {
      return false;
    }

    // レスポンスが "false" の場合
    if ("false".equalsIgnoreCase(pair.second)) {
      // A "false" response in any letter case deletes the returned IDs through deleteById and
      // still reports failure, so no batch time is stamped.
      for (Long l : pair.first) {
        RecordStore.deleteById(context, l);
      }
      return false;
    }

    // 送信結果のレコードIDを処理する
    if ( 0 < pair.first.size() ) {
      // On success each returned ID is passed to removeRecord; records whose IDs are not returned
      // stay stored.
      for ( long removeId : pair.first ) {
        RecordStore.removeRecord(context, removeId);
      }
    }

    return true;
  }
}
