package calvizo.sds.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

import calvizo.sds.util.NotificationUtil;

/**
 * {@link NotificationUtil#check(Context)} の既定の表示: バージョンアップのメッセージと、
 * 新着情報の "message" をダイアログで出す（Activity から呼ばれたときだけ）。
 */
public class DefaultNotificationListener implements NotificationUtil.OnNotificationListener {

    private final Context mContext;

    public DefaultNotificationListener(Context context) {
        mContext = context;
    }

    @Override
    public void onNotify(List<NotificationUtil.AppVersionInfo> versionInfoList,
            List<NotificationUtil.AppNotificationInfo> notificationInfoList) {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        for (NotificationUtil.AppVersionInfo info : versionInfoList) {
            show(info.message);
        }
        for (NotificationUtil.AppNotificationInfo info : notificationInfoList) {
            show(info.getProperty("message"));
        }
    }

    private void show(String message) {
        if (message != null) {
            new AlertDialog.Builder(mContext).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
