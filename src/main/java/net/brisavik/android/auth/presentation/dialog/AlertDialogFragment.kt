/*
 * Shows a confirm-style AppCompat alert and reports the user's choice to one listener. newInstance
 * packs four optional strings into the arguments, and onCreateDialog reads them back, adding a
 * title, message or button only when its string is non-null. A button click calls its callback and
 * then clears the listener, so the dismiss that follows a click does not also report
 * onResultDismiss. Both show and showNow skip showing when a visible dialog already has the same
 * tag.
 */
package net.brisavik.android.auth.presentation.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import net.brisavik.android.auth.R

class AlertDialogFragment : DialogFragment() {

    interface DialogEventListener {
        fun onResultOk()
        fun onResultCancel()
        fun onResultDismiss()
    }

    /**
     * Set only through setListener and not stored in the arguments, so a fragment the system
     * recreates has no listener until it is set again.
     */
    private var dialogEventListener: DialogEventListener? = null

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_MESSAGE = "message"
        const val KEY_POSITIVE_TEXT = "positive_text"
        const val KEY_NEGATIVE_TEXT = "negative_text"

        /**
         * A null argument is stored as null, and onCreateDialog then leaves out that title,
         * message or button.
         */
        fun newInstance(
                title: String?, message: String?,
                positiveText: String?, negativeText: String?): AlertDialogFragment {
            return AlertDialogFragment().apply {
                val bundle = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putString(KEY_MESSAGE, message)
                    putString(KEY_POSITIVE_TEXT, positiveText)
                    putString(KEY_NEGATIVE_TEXT, negativeText)
                }
                arguments = bundle
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no attached context, the base dialog is returned and none of the arguments are
        // applied.
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        @Suppress("DEPRECATION")
        val builder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                .apply {
                    arguments?.let {
                        it.getString(KEY_TITLE)?.run { setTitle(this) }
                    }
                    arguments?.let {
                        it.getString(KEY_MESSAGE)?.run { setMessage(this) }
                    }
                    arguments?.let {
                        val text = it.getString(KEY_POSITIVE_TEXT)
                        if (text != null) {
                            setPositiveButton(text) { _, _ ->
                                dialogEventListener?.let{
                                    it.onResultOk()
                                    dialogEventListener = null
                                }
                            }
                        }
                    }
                    arguments?.let {
                        val text = it.getString(KEY_NEGATIVE_TEXT)
                        if (text != null) {
                            setNegativeButton(text) { _, _ ->
                                dialogEventListener?.let{
                                    it.onResultCancel()
                                    dialogEventListener = null
                                }
                            }
                        }
                    }
                }

        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)

        // Fires only if no button cleared the listener first, so it marks a dismissal without a
        // choice, such as a back press.
        dialogEventListener?.run { onResultDismiss() }
    }

    fun setListener(dialogEventListener: DialogEventListener) {
        this.dialogEventListener = dialogEventListener
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        // Routing show through showNow applies the same-tag check and adds the fragment at once,
        // not in a later transaction.
        showNow(manager, tag)
    }

    override fun showNow(manager: FragmentManager?, tag: String?) {
        // For example, calling showNow twice with tag "a" while the first dialog is visible
        // returns early on the second call, leaving one dialog.
        if (isSameTagDialogShowing(manager, tag)) {
            return
        }
        super.showNow(manager, tag)
    }

    private fun isSameTagDialogShowing(manager: FragmentManager?, tag: String?): Boolean {
        // A null manager gives a null fragment here, so the check returns false.
        val fragment = manager?.findFragmentByTag(tag)
        if (fragment is DialogFragment) {
            val dialog: Dialog? = fragment.dialog
            // A fragment with that tag whose dialog is hidden or not yet created does not block a
            // new one.
            if (dialog != null && dialog.isShowing) {
                return true
            }
        }
        return false
    }
}
