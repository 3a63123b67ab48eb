/*
 * Shows the dialog by adding this fragment in its own transaction, letting callers pick a commit
 * that tolerates state loss.
 */
package net.brisavik.android.kankou.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * show() で state loss を許容したコミットを選択できる DialogFragment クラス。
 */
public class BetterDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager fm, String tag) {
        // Defaults to a normal commit.
        show(fm, tag, false);
    }

    public void show(FragmentManager fm, String tag, boolean allowStateLoss) {
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(this, tag);
        if (allowStateLoss) {
            // Unlike commit, this does not throw after state is saved, but the dialog may be lost
            // on restore.
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

}
