/*
 * Shows a title-less dialog whose layout is declared through AndroidAnnotations. Tapping the
 * publish area closes the dialog and tells the target fragment, and canceling the dialog also
 * tells it. The two view fields are filled by PublishRepoDialogFragment_ before initAfterViews
 * runs, and instances are created through that subclass's builder.
 */
package net.brisavik.android.kankou.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_publish_repo)
public class PublishRepoDialogFragment extends DialogFragment {

    public interface PublishRepoDialogFragmentListener {
        public void onPublishClicked(View v);
        public void onPublishCanceled();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set on the dialog window; the
        // base class sets the content later, when it attaches the view.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @ViewById(R.id.layout_publish_repo)
    RelativeLayout mButtonPublishRepo;

    @ViewById(R.id.text_notice)
    TextView mTextNotice;

    /**
     * Runs only after both view fields have been bound, so they are non-null here.
     */
    @AfterViews
    void initAfterViews() {
        mButtonPublishRepo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then notifies, passing the clicked view to the listener.
                // Only a target fragment that implements the listener is told; an activity host is
                // not.
                dismiss();

                final Fragment targetFrag = getTargetFragment();
                if (targetFrag instanceof PublishRepoDialogFragmentListener) {
                    ((PublishRepoDialogFragmentListener)targetFrag).onPublishClicked(v);
                }
            }
        });

        // Makes links inside the notice text respond to taps; without a movement method, link
        // spans cannot be clicked.
        mTextNotice.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached on back press or an outside touch. Tapping the publish area calls dismiss
        // instead, so onPublishCanceled is not sent on that path.
        super.onCancel(dialog);

        final Fragment targetFrag = getTargetFragment();
        if (targetFrag instanceof PublishRepoDialogFragmentListener) {
            ((PublishRepoDialogFragmentListener)targetFrag).onPublishCanceled();
        }
    }
}
