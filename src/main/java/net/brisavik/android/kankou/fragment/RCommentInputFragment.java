/*
 * Comment entry screen that counts characters against a 500-character limit, with each line break
 * counted as one character. It rolls back any edit that would go over the limit and enables the
 * send button only while the field has text. After the views exist, initAfterViews wires the
 * keyboard detector, the text watcher and a policy text with a clickable link, then asks the host
 * activity to initialise its request parameters. When the button is tapped, the last accepted text
 * goes to the host activity, which must implement QueryRCommentInputInterface and
 * ProgressBarIndeterminateInterface. Nothing is sent if it does not.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.ui.KeyboardDetectorView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_r_comment_input)
public class RCommentInputFragment extends Fragment implements View.OnClickListener {
    /**
     * The limit is compared against the text after line breaks are collapsed, not against the raw
     * length.
     */
    private static final int MAX_INPUT_LENGTH = 500;
    /**
     * Matches the platform line separator, so the replacement below counts every line break as a
     * single character.
     */
    private static final Pattern CRLF_PATTERN = Pattern.compile(System.getProperty("line.separator"));
    private Context mAppContext;
    private Button mCommentInputButton;
    /**
     * Set just before the fragment rewrites the field itself, so the watcher ignores the change
     * event that rewrite causes.
     */
    private boolean mSkipTextChangedFlg;
    /**
     * The last text that fit the limit; it is both the rollback target and what the button sends.
     */
    private String mTempString;
    /**
     * The counted length of mTempString, shown again on the counter when an edit is rolled back.
     */
    private int mTempLength;

    /**
     * Implemented by the host activity, which builds and runs the request; the fragment only
     * passes the comment text.
     */
    public interface QueryRCommentInputInterface {
        void initJwsParams();
        void startQuery(String comment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mAppContext = context.getApplicationContext();
    }

    @AfterViews
    void initAfterViews() {
        final View view = this.getView();
        final LinearLayout commentInputButtonLayout = (LinearLayout)view.findViewById(R.id.commentInputButtonLayout);
        this.mCommentInputButton = (Button)view.findViewById(R.id.commentInputButton);
        // Disabled at start because the field starts empty; afterTextChanged enables it once there
        // is text.
        this.mCommentInputButton.setEnabled(false);
        this.mCommentInputButton.setOnClickListener(this);
        final KeyboardDetectorView keyboardDetectorView = (KeyboardDetectorView)view.findViewById(R.id.keyboardDetector);
        // Hides the button row while the soft keyboard is showing and restores it when the
        // keyboard is hidden.
        keyboardDetectorView.setOnStateChangeListener(new KeyboardDetectorView.OnStateChangeListener() {
            @Override
            public void onShowKeyboard() {
                commentInputButtonLayout.setVisibility(View.GONE);
            }

            @Override
            public void onHideKeyboard() {
                commentInputButtonLayout.setVisibility(View.VISIBLE);
            }
        });
        this.setCommentEdit(view);

        final TextView policyText = (TextView)view.findViewById(R.id.policyText);
        final SpannableStringBuilder spannable  = new SpannableStringBuilder();
        spannable.append(this.getResources().getString(R.string.r_comment_policy_text_first));
        // start and end mark only the link text within the sentence, so just that part of the
        // policy text is clickable.
        final int start = spannable.length();
        spannable.append(this.getResources().getString(R.string.r_comment_policy_text_link));
        final int end = spannable.length();
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // A click can arrive after the fragment has detached, and startActivity would then
                // have no activity to use.
                if (RCommentInputFragment.this.getActivity() != null) {
                    RCommentInputFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RCommentInputFragment.this.getResources().getString(R.string.r_comment_policy_link))));
                }
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(this.getResources().getString(R.string.r_comment_policy_text_last));
        policyText.setText(spannable);
        policyText.setLinkTextColor(ContextCompat.getColor(this.mAppContext, R.color.base_green));
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        final FragmentActivity activity = this.getActivity();
        // The request parameters are initialised once the views exist, and only when the activity
        // supports the query interface.
        if (activity instanceof QueryRCommentInputInterface) {
            ((QueryRCommentInputInterface)activity).initJwsParams();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.commentInputButton) {
            final FragmentActivity activity = this.getActivity();
            // Both interfaces are needed, because the spinner is shown before the query starts.
            if (activity instanceof QueryRCommentInputInterface && activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                this.startQuery(activity, this.mTempString);
            }
        }
    }

    private void startQuery(FragmentActivity activity, String comment) {
        ((QueryRCommentInputInterface)activity).startQuery(comment);
    }

    private void setCommentEdit(View view) {
        // Resets the counter state every time the view is set up, so text from an earlier view is
        // not sent.
        this.mTempString = "";
        this.mTempLength = 0;
        this.mSkipTextChangedFlg = false;

        final TextView commentInputText = (TextView)view.findViewById(R.id.commentInputText);
        final EditText commentEdit = (EditText)view.findViewById(R.id.commentEdit);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // This change came from the rollback below. The flag is cleared, and the counter
                // and saved text stay as they were.
                if (mSkipTextChangedFlg) {
                    mSkipTextChangedFlg = false;
                } else {
                    commentInputText.setTextColor(ContextCompat.getColor(mAppContext, R.color.base_black));
                    // Each line break is counted as a single character
                    final String buf = CRLF_PATTERN.matcher(charSequence).replaceAll("#");

                    // Example: with 500 accepted characters, pasting 3 more gives 503. The field
                    // reverts to the previous 500-character text with the cursor at its end, and
                    // the counter shows 500 again. Exactly 500 is still accepted.
                    if (buf.length() > MAX_INPUT_LENGTH) {
                        mSkipTextChangedFlg = true;
                        // setText fires onTextChanged again, which is why the skip flag is set
                        // just before this call.
                        commentEdit.setText(mTempString);
                        commentEdit.setSelection(mTempString.length());
                        commentInputText.setText(String.valueOf(mTempLength));
                    } else {
                        commentInputText.setText(String.valueOf(buf.length()));
                        // The raw text is kept, not buf, so the line breaks survive into the sent
                        // comment.
                        mTempString = charSequence.toString();
                        mTempLength = buf.length();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs for every change, rollbacks included, so the button tracks whether the
                // field is empty.
                final boolean isEnabled = editable.length() > 0;
                mCommentInputButton.setEnabled(isEnabled);
            }
        });
    }
}
