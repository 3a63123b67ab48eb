/*
 * Singleton facade an Android app uses to configure, start and stop a background logger. The first
 * getLogger call builds the instance, checks that the manifest declares PPLoggerReceiver for the
 * required broadcast actions (a failure is logged, not thrown), and starts all tasks if the stored
 * "logger_enable" flag is set; later calls only swap the held Context. Instance methods take one
 * static lock and pass reads and writes to PPLoggerCfgManager, while setters that change what is
 * collected or how often restart the tasks through PPLoggerReceiverControl. Exceptions caught
 * along the way are wrapped as PPLoggerException and recorded by PPLoggerErrorLogTask instead of
 * reaching the caller.
 */
package jp.evvetro.android.logger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import jp.evvetro.android.logger.cooperation.PPLoggerCooperationManager;
import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;
import jp.evvetro.android.logger.util.preferences.PPLoggerTCCMPreferences;
import jp.evvetro.android.logger.validation.PPLoggerValidationOperator;
import jp.evvetro.android.logger.validation.factory.PPLoggerDataSourceValidatorFactory;
import jp.evvetro.android.logger.validation.factory.PPLoggerDataSourcesValidatorFactory;

/**
 * ロガーの設定・起動・停止を行うクラスです。<br>
 */
public final class PPLogger {

    /**
     * 排他制御用のオブジェクトです。<br>
     */
    private static final Object syncObj = new Object();

    /**
     * インスタンスです。<br>
     */
    private static PPLogger logger;

    /**
     * コンテキストを保持する変数です。<br>
     */
    private Context context;

    /**
     * コンストラクタです。<br>
     * 以下の処理を行います。<br>
     * 1.Contextを保持する。<br>
     * 2.マニフェストの定義をチェックする。<br>
     * @param context コンテキスト
     */
    private PPLogger(Context context) {
        // The context is stored before the manifest check so the error log written on failure can
        // use it; a bad manifest never makes construction fail, it is only recorded.
        this.context = context;
        try {
            // マニフェストチェック
            checkManifest(this.context);
        } catch(Exception e) {
            // Any exception from checkManifest, including its IllegalStateException messages, is
            // wrapped and passed to the error-log task, so getLogger still returns an instance.
            PPLoggerException ple = PPLoggerExceptionFactory.generateException(e);
            PPLoggerErrorLogTask.generateErrorLog(this.context, ple);
        }
    }

    /**
     * マニュフェストファイルのチェックを実施します。<br/>
     * 以下の場合に、IllegalStateExceptionをスローします。<br/>
     * <li>レシーバーの定義が無い。</li>
     * <li>androidのレシーバーのアクション定義がXML上に存在しない場合。</li>
     * <li>「jp.evvetro.android.logger.PPLoggerReceiver」のクラス定義が無い。</li>
     *
     * @param context
     */
    private static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();

        PackageInfo packageInfo;
        try {
            // GET_RECEIVERS fills packageInfo.receivers with the receivers declared in this app's
            // manifest; a missing package is rethrown as IllegalStateException so every check
            // failure has the same type.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        } catch(PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get receivers for package " + packageName);
        }
        ActivityInfo[] receivers = packageInfo.receivers;
        // An app that declares no receivers at all fails here, before the class-name lookup.
        if(receivers == null || receivers.length == 0) {
            throw new IllegalStateException("No receiver for package " + packageName);
        }
        // Names go into a set so the class check is one lookup; this proves only that the receiver
        // is declared, and the intent queries below verify which actions it accepts.
        Set<String> allowedReceivers = new HashSet<String>();
        for(ActivityInfo receiver : receivers) {
            allowedReceivers.add(receiver.name);
        }
        if(allowedReceivers.contains("jp.evvetro.android.logger.PPLoggerReceiver") == false) {
            throw new IllegalStateException(
                    "Receiver jp.evvetro.android.logger.PPLoggerReceiver is not defined in manifest ");
        }

        // 指定されたアプリのパッケージ毎にレシーバをチェックします
        Intent intentCheck = new Intent("android.intent.action.PACKAGE_REPLACED");
        // Restricting the probe to this package means a matching filter in another app cannot
        // satisfy the check.
        intentCheck.setPackage(packageName);
        // The probe carries a URI with scheme "package", because PACKAGE_REPLACED filters are
        // normally declared with that data scheme and an intent without matching data would not
        // resolve to them.
        intentCheck.setData(Uri.parse("package://test/" + packageName));

        // インテントと、一致したレシーバーの一覧を取得します
        List<ResolveInfo> ris = pm.queryBroadcastReceivers(intentCheck, PackageManager.GET_INTENT_FILTERS | 0);
        // An empty result means no receiver in this app accepts the probe intent.
        if(ris.isEmpty()) {
            throw new IllegalStateException(
                    " Action android.intent.action.PACKAGE_REPLACED defined in jp.evvetro.android.logger.PPLoggerReceiver of Manifest is not correct.");
        }

        // Matching some receiver is not enough; the library's own receiver class has to be among
        // the matches.
        boolean receiverFounded = false;
        // レシーバーリストから「jp.evvetro.android.logger.PPLoggerReceiver」が存在するか確認します
        for(ResolveInfo ri : ris) {
            if("jp.evvetro.android.logger.PPLoggerReceiver".equals(ri.activityInfo.name)) {
                // android.intent.action.PACKAGE_REPLACEDを定義
                receiverFounded = true;
                break;
            }
        }

        if(receiverFounded == false) {
            throw new IllegalStateException(
                    " Action android.intent.action.PACKAGE_REPLACED defined in jp.evvetro.android.logger.PPLoggerReceiver of Manifest is not correct.");
        }

        // LOGGERのチェック
        String[] actions =
                { "android.intent.action.BOOT_COMPLETED", "jp.evvetro.android.logger.action.PP_LOGGER_ACTION",
                        "android.intent.action.TIME_SET", "android.intent.action.TIMEZONE_CHANGED" };

        // Each of the four actions is checked the same way with a plain action intent limited to
        // this package and carrying no data; the first action that fails throws and the remaining
        // ones are not checked.
        for(String action : actions) {
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            ris = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS | 0);
            if(ris.isEmpty()) {
                throw new IllegalStateException(" Action " + action
                        + " in jp.evvetro.android.logger.PPLoggerReceiver of Manifest is not correct.");
            }

            // The flag is reset for each action so a match found for the previous action cannot
            // carry over.
            receiverFounded = false;
            // レシーバーリストから「jp.evvetro.android.logger.PPLoggerReceiver」が存在するか確認します
            for(ResolveInfo ri : ris) {
                if("jp.evvetro.android.logger.PPLoggerReceiver".equals(ri.activityInfo.name)) {
                    // android.intent.action.xxx xxx を定義
                    receiverFounded = true;
                    break;
                }
            }

            if(receiverFounded == false) {
                throw new IllegalStateException(" Action " + action
                        + " in jp.evvetro.android.logger.PPLoggerReceiver of Manifest is not correct.");
            }
        }
    }

    /**
     * デフォルトのコンフィグファイルのデータソースに"location"が含まれるかどうかを取得します。
     * @param context
     * @param targetName データソース
     * @return true：含まれる、false：含まれない
     */
    public static boolean getDataSourceCfg(Context context, String targetName) {
        // Reads the bundled default file "pplogger/default.cfg" rather than the stored settings,
        // and answers whether "location" is one of the pipe-separated data_source tokens; for
        // example "location|wifi" splits into {"location", "wifi"} and gives true.
        synchronized(syncObj) {
            String dataSourceStr = null;
            Properties defPro = null;

            defPro = PPLoggerCfgManager.getCfgFileContents(context, "pplogger/default.cfg");

            // デフォルトから取得
            dataSourceStr = defPro.getProperty("data_source");

            // The pipe is escaped because a bare "|" is a regex alternation of two empty patterns,
            // which would split the value into single characters.
            String[] dSources = dataSourceStr.split("\\|");
            Set<String> dSourcesSet = new HashSet<String>(Arrays.asList(dSources));

            if(dSourcesSet.contains("location") == true) {
                return true;
            }
            return false;

        }
    }

    /**
     * ロガーのインスタンスを取得します。<br>
     * 本メソッドを呼び出すことでインスタンスがすでに存在する場合は既存のインスタンスからコンテキストを置き換えてインスタンスを取得します。<br>
     * 本メソッドを呼び出すことでインスタンスが存在しない場合は新たにインスタンスを生成して返却します。<br>
     * @param context コンテキスト
     * @return ロガー
     * @throws IllegalArgumentException コンテキストがnullの場合
     */
    public static PPLogger getLogger(Context context) {
        // The null check runs before taking the lock, so a bad argument throws without waiting on
        // other callers.
        if(context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        synchronized(syncObj) {
            // Creating the instance under the lock means concurrent first calls build it once, so
            // the manifest check and the task start also run once.
            if(logger == null) {
                logger = new PPLogger(context);
                // Tasks start only when the persisted logger_enable flag is true, so after stop
                // has cleared it a new process does not start them on its first getLogger.
                PPLoggerCfgManager cfgMan = PPLoggerCfgManager.getManager(context);
                boolean isLoggerEnable = cfgMan.getSysValue("logger_enable");
                if(isLoggerEnable == true) {
                    PPLoggerReceiverControl.startAllTask(context);
                }
            } else {
                // Later calls keep the instance and replace only its context; every instance
                // method reads this.context, so the latest caller's context is used from then on.
                logger.context = context;
            }
            return logger;
        }
    }

    /**
     * アプリ認証キーを取得します。<br>
     * @return アプリ認証キー
     */
    public final String getAppAuthKey() {
        synchronized(syncObj) {
            // The key is read fresh from the config manager on each call, under the same lock as
            // the setters.
            return PPLoggerCfgManager.getManager(this.context).getAppAuthKey();
        }
    }

    /**
     * インターバルを取得します。<br>
     * @param interval 取得対象のインターバル（末尾に"_interval"が無い場合は付与されます）
     * nullの場合は0を返却します。<br>
     * @return インターバル
     */
    public final int getCfgInterval(String interval) {
        // A null name returns 0 without touching the config.
        if(interval == null) {
            return 0;
        }
        synchronized(syncObj) {
            String target = interval;
            // The name is normalized to end in "_interval": "area" becomes "area_interval" and
            // "area_interval" is used as is, so both forms read the same setting.
            if(target.endsWith("_interval") == false) {
                target += "_interval";
            }
            return PPLoggerCfgManager.getManager(this.context).getCfgInterval(target);
        }
    }

    /**
     * 収集対象のデータソースを取得します。<br>
     * @param target データソース。<br>
     * <li>ロケーション：location</li>
     * @return true：収集対象である、false：収集対象でない
     */
    public final boolean getDataSource(String target) {
        synchronized(syncObj) {
            boolean isValid = true;
            // バリデータオブジェクト
            PPLoggerDataSourcesValidatorFactory factory = new PPLoggerDataSourcesValidatorFactory();

            // The target is first checked with the multi-source validator; if it fails, false is
            // returned without reading config, otherwise the stored boolean under the key named by
            // target is returned.
            isValid = new PPLoggerValidationOperator().execute(this.context, factory, target);

            if(isValid == false) {
                return false;
            }

            // 収集対象取得
            return PPLoggerCfgManager.getManager(this.context).getSysValue(target);
        }
    }

    /**
     * 起動状態に関するフラグを取得します。<br>
     * @return true：有効、false：無効
     */
    public final boolean getStartFlag() {
        synchronized(syncObj) {
            // This is the same logger_enable flag that start, stop and getLogger use.
            return PPLoggerCfgManager.getManager(this.context).getSysValue("logger_enable");
        }
    }

    /**
     * ユーザーが設定したデータのキーに応じたデータを取得します。<br>
     * @param key キー
     * @return ユーザーデータ
     */
    public final String getUserData(String key) {
        synchronized(syncObj) {
            // The value comes from the store that setUserData writes, so a key written by setOptin
            // reads back as "true" or "false".
            return PPLoggerCfgManager.getManager(this.context).getUserData(key);
        }
    }

    /**
     * ユーザーが設定したデータのハッシュマップを取得します。<br>
     * @return ユーザーデータのハッシュマップ
     */
    public final HashMap<String, String> getUserDataHash() {
        synchronized(syncObj) {
            return PPLoggerCfgManager.getManager(this.context).getUserDataHash();
        }
    }

    /**
     * 位置情報をアプリ連携で送信します。<br>
     * @param location 連携する位置情報
     * @param linkage 連携パターン
     * @return 処理結果(失敗・例外発生の場合はfalse）
     */
    public final boolean sendCooperationLocation(Location location, int linkage) {
        synchronized(syncObj) {
            try {
                // Any exception from the cooperation manager is logged and turned into false, so
                // false covers both a failed send and an error.
                return PPLoggerCooperationManager.getInstance(this.context).sendLocationInfo(location, linkage);
            } catch(Exception e) {
                PPLoggerErrorLogTask.generateErrorLog(this.context, PPLoggerExceptionFactory.generateException(e));
                return false;
            }
        }
    }

    /**
     * アプリ認証情報を設定します。<br>
     * @param key アプリ認証情報
     * @deprecated
     */
    @Deprecated
    public final void setAppAuthKey(String key) {
        synchronized(syncObj) {
            PPLoggerCfgManager.getManager(this.context).setAppAuthKey(key);
        }
    }

    /**
     * エリアのアップデート有無を設定します。<br>
     * @param isUpdate true:アップデートする、false：アップデートしない
     */
    public final void setAreaUpdate(boolean isUpdate) {
        synchronized(syncObj) {
            // The flag is stored in config only; no tasks are restarted here.
            PPLoggerCfgManager.getManager(this.context).setCfgAreaUpdate(isUpdate);
        }
    }

    /**
     * インターバルを設定し、タスクを再開始します。<br>
     * @param interval 設定対象のインターバル（末尾に"_interval"が無い場合は付与されます）
     * @param time インターバルタイム
     */
    public final void setCfgInterval(String interval, int time) {
        if(interval == null) {
            // A null name returns before anything is stored or restarted.
            return;
        }

        synchronized(syncObj) {
            String target = interval;
            // Same suffix rule as getCfgInterval, so reads and writes of an interval agree on the
            // stored key.
            if(target.endsWith("_interval") == false) {
                target += "_interval";
            }

            // 値のセット
            PPLoggerCfgManager.getManager(this.context).setCfgInterval(target, time);

            // Loggerのリセット
            PPLoggerReceiverControl.startAllTask(this.context);

        }
    }

    /**
     * 収集対象のデータソースを設定します。<br>
     * @param target データソースごとの文字列
     * @param enable true：有効(start)、false：無効(stop)
     * @throws IllegalStateException
     */
    public final void setDataSource(String target, boolean enable) throws IllegalStateException {

        synchronized(syncObj) {
            boolean isValid = true;
            // バリデータオブジェクト
            PPLoggerDataSourceValidatorFactory factory = new PPLoggerDataSourceValidatorFactory();

            // The single-source validator checks the target; an invalid one returns silently with
            // nothing stored and no restart.
            isValid = new PPLoggerValidationOperator().execute(this.context, factory, target);

            if(isValid == false) {
                return;
            }

            // 収集対象セット
            try {
                // A failed write is logged, but the restart below still runs.
                PPLoggerCfgManager.getManager(this.context).setSysValue(target, enable);
            } catch(Exception e) {
                PPLoggerErrorLogTask.generateErrorLog(this.context, PPLoggerExceptionFactory.generateException(e));
            }

            // The restart applies the changed collection setting to the running tasks.
            PPLoggerReceiverControl.startAllTask(this.context);

        }
    }

    /**
     * 収集対象のデータソース(複数)を設定します。<br>
     * 例）location
     * @param dataSource データソースの定義
     */
    public final void setDataSources(String dataSource) {
        synchronized(syncObj) {
            boolean isValid = true;
            // バリデータオブジェクト
            PPLoggerDataSourcesValidatorFactory factory = new PPLoggerDataSourcesValidatorFactory();

            // The whole definition string, such as "location", is validated; an invalid one
            // returns with nothing stored and no restart, and a valid one is stored as a single
            // value before the restart.
            isValid = new PPLoggerValidationOperator().execute(this.context, factory, dataSource);

            if(isValid == false) {
                return;
            }

            // 収集対象セット
            PPLoggerCfgManager.getManager(this.context).setDataSource(dataSource);

            PPLoggerReceiverControl.startAllTask(this.context);

        }
    }

    /**
     * Areaログに詳細な位置情報パラメータを付与するかどうかを設定します。<br>
     * @param isEnable true:付与する、false：付与しない
     */
    public final void setFlagForAddDetailLocParamToAreaLog(boolean isEnable) {
        synchronized(syncObj) {
            // The flag is written as the config's point-mode setting.
            PPLoggerCfgManager.getManager(this.context).setCfgPointMode(isEnable);
        }
    }

    /**
     * オプトイン状態をユーザーデータ"optin"として設定します。<br>
     * @param enable オプトイン状態
     */
    public final void setOptin(boolean enable) {
        // The boolean is stored as the text "true" or "false" under user-data key "optin", which
        // start compares against "true".
        this.setUserData("optin", String.valueOf(enable));
    }

    /**
     * エラーログの停止フラグを設定します。<br>
     * @param isStop true:停止する、false：停止しない
     */
    public final void setStopFlagOfErrorLog(boolean isStop) {
        synchronized(syncObj) {
            try {
                // The error-log stop flag lives in PPLoggerTCCMPreferences rather than
                // PPLoggerCfgManager; a failed commit is logged.
                new PPLoggerTCCMPreferences(this.context).commitPutStopErrorLog(isStop);
            } catch(Exception e) {
                PPLoggerErrorLogTask.generateErrorLog(this.context, PPLoggerExceptionFactory.generateException(e));
            }
        }
    }

    /**
     * ユーザーが設定したデータを保存します。<br>
     * @param key キー
     * @param value キーに応じたデータ
     */
    public final void setUserData(String key, String value) {
        synchronized(syncObj) {
            PPLoggerCfgManager.getManager(this.context).setUserData(key, value);
        }
    }

    /**
     * 設定画面を呼び出します。<br>
     */
    public final void showSetting() {
        synchronized(syncObj) {
            Class<?> targetClass = null;
            try {
                // The settings activity is looked up by name through the app's class loader, and a
                // failed lookup is logged.
                targetClass =
                        this.context.getClassLoader().loadClass("jp.evvetro.android.logger.activity.PPLoggerSettingActivity");
            } catch(ClassNotFoundException e) {
                PPLoggerErrorLogTask.generateErrorLog(this.context, PPLoggerExceptionFactory.generateException(e));
            } catch(Exception e) {
                PPLoggerErrorLogTask.generateErrorLog(this.context, PPLoggerExceptionFactory.generateException(e));
            }

            Intent intent = new Intent(this.context, targetClass);
            // NEW_TASK is set because the held context may not be an Activity, and starting an
            // activity from a non-Activity context requires this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }

    /**
     * プロファイル・パスポートの機能を有効（ON）にし、各タスクを起動します。<br>
     * オプトインが"true"でオプトイン画面が表示されていない場合は、オプトイン画面を起動します。<br>
     * @throws IllegalStateException
     */
    public final void start() throws IllegalStateException {
        synchronized(syncObj) {
            // Two stored values pick the branch: optin "true" with the opt-in display flag false
            // launches the opt-in activity and leaves logger_enable unchanged; any other case,
            // such as optin null or "false" or the flag true, enables the logger and starts tasks.
            String optin = this.getUserData("optin");
            boolean optinFlag = PPLoggerCfgManager.getManager(this.context).getOptinDisplayFlag("optin_flag");

            // オプトインフラグがtrue、かつオプイン画面が表示されていない場合は、オプトイン画面を起動
            if(optin != null && "true".equals(optin) && optinFlag == false) {

                Class<?> targetClass = null;
                try {
                    // The opt-in activity is looked up by name like the settings screen, and a
                    // failed lookup is logged.
                    targetClass =
                            this.context.getClassLoader().loadClass("jp.evvetro.android.logger.activity.PPLoggerOptinActivity");
                } catch(ClassNotFoundException e) {
                    PPLoggerErrorLogTask.generateErrorLog(this.context, PPLoggerExceptionFactory.generateException(e));
                } catch(Exception e) {
                    PPLoggerErrorLogTask.generateErrorLog(this.context, PPLoggerExceptionFactory.generateException(e));
                }

                Intent intent = new Intent(this.context, targetClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            } else {
                try {
                    // logger_enable is written before tasks start, so a later first getLogger also
                    // starts them; a failed write is logged and the tasks still start now.
                    PPLoggerCfgManager.getManager(this.context).setSysValue("logger_enable", true);
                } catch(Exception e) {
                    PPLoggerErrorLogTask.generateErrorLog(this.context, PPLoggerExceptionFactory.generateException(e));
                }
                PPLoggerReceiverControl.startAllTask(this.context);
            }
        }
    }

    /**
     * アプリ認証情報とデータソース（複数）を設定し、プロファイル・パスポートを起動します。<br>
     * @param key アプリ認証キー
     * @param target データソースごとの文字列
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     * @deprecated
     */
    @Deprecated
    public final void start(String key, String target) throws IllegalStateException, IllegalArgumentException {
        // The key is set first, then the data sources (an invalid definition is silently skipped),
        // and then start runs, which can restart the tasks once more after setDataSources already
        // did.
        this.setAppAuthKey(key);
        this.setDataSources(target);

        // start
        this.start();
    }

    /**
     * プロファイル・パスポートの全タスクを停止し、機能を無効（OFF）にします。<br>
     * @throws IllegalStateException
     */
    public final void stop() throws IllegalStateException {
        synchronized(syncObj) {
            // 全タスクの停止
            PPLoggerReceiverControl.stopAllTask(this.context);

            try {
                PPLoggerCfgManager.getManager(this.context).setSysValue("logger_enable", false);
            } catch(Exception e) {
                PPLoggerErrorLogTask.generateErrorLog(this.context, PPLoggerExceptionFactory.generateException(e));
            }

        }
    }

}
