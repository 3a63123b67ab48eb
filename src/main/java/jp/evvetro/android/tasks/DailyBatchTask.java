/*
 * Runs the periodic batch: stores the run time, prunes records older than a week (passing 10 as
 * the last argument), sends user info and location when the last send is at least one interval old
 * or lies in the future, then broadcasts a completion action to PPScheduleReceiver.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Date;

import jp.evvetro.android.obfuscated.cache.RecordStore;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.settings.BatchPrefs;
import jp.evvetro.android.obfuscated.util.DateUtil;

public class DailyBatchTask extends BatchTask implements Serializable {

	private static final long serialVersionUID = 4477968016135648985L;

	@Override
	public final String getName() {
		return "prepare.user.authentication.task";
	}

	@Override
	public final long getDelayMillis() {
		// Delay, interval and the resend threshold in run all use this same constant.
		return 0x5265c00L;
	}

	@Override
	public final long getIntervalMillis() {
		return 0x5265c00L;
	}

	@Override
	public final int run(final Context context) {
		// 処理時間の保存
		BatchScheduler.saveBatchTime(context, "batch.date", (new Date()).getTime());

		// 1週間より古いデータは消す
		Date prune_borderline_beacon_date = new Date(System.currentTimeMillis() - 604800000L);
		RecordStore.pruneKeeping(context, DateUtil.formatDate(prune_borderline_beacon_date, "yyyy/MM/dd HH:mm:ss.SSS"), 10);

		final long current = DateUtil.toMillis(new Date());
		final long last = BatchPrefs.getLastDailyBatchTime(context);
		// A negative diff means the stored time is later than now, as after a clock change, and it
		// also triggers a send.
		long diff = current - last;
		// 前回から1日以上経過したか、時刻が巻き戻った場合のみ送信する
		if (diff >= 0x5265c00L || diff < 0) {
			// The new time is stored before the events are dispatched.
			BatchPrefs.setLastDailyBatchTime(context, DateUtil.toMillis(new Date()));
			EventDispatcher.sendUserInfo(context);
			EventDispatcher.location(context);
		}

		// The broadcast is sent on every run whether or not events went out, and run always
		// returns 0.
		final Intent intent = new Intent(context, PPScheduleReceiver.class);
		intent.setAction("jp.evvetro.android.DATE_BATCH_TASK_COMPLETE_ACTION");
		context.sendBroadcast(intent);
		return 0;
	}

}
