/*
 * Shows a non-cancelable version-up notice whose buttons depend on a code string passed in. The
 * code decides whether the read flag is saved, whether OK opens the store or leaves the app, and
 * whether Cancel is offered. Version, code and message reach onCreateDialog through the arguments
 * set in newInstance. updateReadFlgOn saves the flag and marks the dialog finished, and only after
 * that does onDismiss report to the activity whether the notice should be shown again.
 */
package net.brisavik.android.kankou.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import net.brisavik.android.kankou.dao.SdsAppVersionInfoDao;
import net.brisavik.android.kankou.ui.BetterDialogFragment;
import net.brisavik.android.kankou.util.AlertDialogUtils;

/**
 * アプリバージョンアップのお知らせダイアログフラグメント
 */
public final class SdsAppVersionInfoDialogFragment extends BetterDialogFragment {

    /**
     * ダイアログを閉じる際のリスナー
     */
    public interface OnSdsAppVersionInfoDialogListener {

        /**
         * ダイアログが閉じられた時に呼ばれる
         * @param isRecallNotify 再表示の場合 true
         */
        public void onSdsAppVersionInfoDialogDismiss(boolean isRecallNotify);
    }

    /**
     * Set only by updateReadFlgOn, that is, after the read flag has been written. It gates the
     * callback in onDismiss.
     */
    private boolean mIsFinished = false;
    /**
     * Set to true on every onCreateDialog and set to false only when OK sends the user to the
     * store.
     */
    private boolean mIsRecallNotify = false;
    private SdsAppVersionInfoDao mSdsAppVersionInfoDao;

    private static final String VERSION_KEY = "version";
    private static final String VERSION_UP_CD_KEY = "version_up_cd";
    private static final String MESSAGE_KEY = "message";
    private static final String TAG_KEY = "tag";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        final String version = bundle.getString(VERSION_KEY);
        final String versionUpCd = bundle.getString(VERSION_UP_CD_KEY);
        final String message = bundle.getString(MESSAGE_KEY);

        // Reset on each build of the dialog, including when it is rebuilt after the fragment is
        // recreated.
        mIsRecallNotify = true;

        final AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(getActivity());
        builder.setMessage(message);

        // Worked cases for OK: with code "3" the flag is saved, the store opens and the recall
        // value becomes false, so the listener gets false on dismiss. With "9" the app leaves
        // without saving the flag, so no listener call follows. With "1" the store opens but the
        // flag is not saved, so no listener call follows either.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // バージョンアップ種類CDが「3」の場合は既読更新する
                if ("3".equals(versionUpCd)) {
                    updateReadFlgOn(version);
                }

                // バージョンアップ種類CDが「9」の場合はアプリを終了のみ
                if ("9".equals(versionUpCd)) {
                    stopService();
                } else {
                    goGooglePlay();
                    mIsRecallNotify = false;
                }
            }
        });

        // バージョンアップ種類CDが「1」or「3」の場合のみキャンセルボタンを押下出来るようにする
        if ("1".equals(versionUpCd) || "3".equals(versionUpCd)) {

            // Cancel saves the read flag while the recall value is still true, so the dismissal
            // reports true to the activity.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateReadFlgOn(version);
                    dismiss();
                }
            });
        }

        // Returning true consumes every key except Home, including Back; together with
        // setCancelable(false), only the buttons close the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Homeボタン以外のキーイベントを消費する
                return !(keyCode == KeyEvent.KEYCODE_HOME);

            }

        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The activity is notified only when the read flag was written and the activity implements
        // the listener; any other dismissal passes silently.
        if (mIsFinished && getActivity() instanceof OnSdsAppVersionInfoDialogListener) {
            ((OnSdsAppVersionInfoDialogListener) getActivity()).onSdsAppVersionInfoDialogDismiss(mIsRecallNotify);
        }
    }

    /**
     * インスタンス生成
     */
    public static SdsAppVersionInfoDialogFragment newInstance(
            String version, String versionUpCd, String message) {
        final SdsAppVersionInfoDialogFragment fragment = new SdsAppVersionInfoDialogFragment();
        final Bundle args = new Bundle();

        args.putString(VERSION_KEY, version);
        args.putString(VERSION_UP_CD_KEY, versionUpCd);
        args.putString(MESSAGE_KEY, message);

        fragment.setArguments(args);
        // Stops back press and outside touches from canceling the dialog.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * タグをセットします
     */
    public SdsAppVersionInfoDialogFragment setTag(String tag) {
        // Must be called after newInstance, which creates the arguments bundle that this method
        // writes into.
        Bundle bundle = getArguments();
        bundle.putString(TAG_KEY, tag);
        setArguments(bundle);
        return this;
    }

    /**
     * Go Google Play ボタン押下時の処理
     */
    private void goGooglePlay(){
        // Opens this app's own store page through the market scheme, built from the package name
        // of the hosting activity.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getActivity().getPackageName())));
    }

    /**
     * アプリ停止
     */
    private void stopService(){
        // Moves the whole task to the background and then finishes the current activity.
        getActivity().moveTaskToBack(true);
        getActivity().finish();
    }

    /**
     * 既読フラグ更新
     */
    private void updateReadFlgOn(String version) {
        // A new DAO is created from the current activity on each call.
        mSdsAppVersionInfoDao = new SdsAppVersionInfoDao(getActivity());

        // 既読フラグを「1」に更新
        mSdsAppVersionInfoDao.updateAlreadyRead(version, "1");

        mIsFinished = true;
    }
}
