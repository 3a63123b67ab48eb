/*
 * A TextView that does its own truncation. It keeps the full text, and on the next draw after a
 * change it rebuilds a shortened copy ending in "..." that fits the line limit. The copy is
 * written through super.setText while a guard flag is set, so onTextChanged does not take it as
 * new content. Text set from outside replaces the full text and marks the view stale, and so does
 * setMaxLines. Listeners are told only when the ellipsized state flips. The platform's own
 * ellipsizing is switched off.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calvizo.core.R;
import calvizo.core.util.StringUtil;

@TargetApi(Build.VERSION_CODES.DONUT)
public class EllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "...";

    private final List<EllipsizeListener> mListeners = new ArrayList<EllipsizingTextView.EllipsizeListener>();
    /**
     * Last ellipsized state reported to listeners.
     */
    private boolean mIsEllipsized;
    /**
     * Set by new text or a new line limit; cleared by resetText, which runs on the next draw.
     */
    private boolean mIsStale;
    /**
     * True while this view writes its own text, so onTextChanged ignores that write.
     */
    private boolean mProgrammaticChange;
    private boolean mIsSqueezeSpace;
    private String mFullText;
    /**
     * Last text written by resetText, whether or not it was truncated.
     */
    private String mEllipsizedText;
    /**
     * -1 means no limit, and resetText then never truncates.
     */
    private int mMaxLines = -1;
    /**
     * Line spacing is mirrored here so that the layouts used for measuring match the real view.
     */
    private float mLineSpacingMultiplier = 1.0f;
    private float mLineAdditionalVerticalPadding = 0.0f;


    public EllipsizingTextView(Context context) {
        this(context, null);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Calls super directly because the override below ignores every request, so only resetText
        // can truncate.
        super.setEllipsize(null);
        parseAttrs(context, attrs);
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        String xmlMaxLines = null;

        if (attrs != null) {
            TypedArray a = null;
            try {
                // Reads android:maxLines as a string, so a missing attribute gives null and
                // mMaxLines stays -1.
                a = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.maxLines });
                xmlMaxLines = a.getString(0);
            } finally {
                if (a != null) a.recycle();
            }

            a = null;
            try {
                a = context.obtainStyledAttributes(attrs, R.styleable.EllipsizingTextView);
                // The styled attribute wins; otherwise a squeezeSpace attribute with no namespace
                // is used.
                if (a.hasValue(R.styleable.EllipsizingTextView_squeezeSpace)) {
                    mIsSqueezeSpace = a.getBoolean(R.styleable.EllipsizingTextView_squeezeSpace, false);
                } else {
                    mIsSqueezeSpace = attrs.getAttributeBooleanValue(null, "squeezeSpace", false);
                }
            } finally {
                if (a != null) a.recycle();
            }
        }


        if (StringUtil.isNotBlank(xmlMaxLines)) {
            mMaxLines = Integer.parseInt(xmlMaxLines);
        }
    }


    /**
     * Nothing checks for duplicates, so a listener added twice is notified twice.
     */
    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null.");
        }
        mListeners.add(listener);
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        mListeners.remove(listener);
    }

    public boolean isEllipsized() {
        return mIsEllipsized;
    }

    /**
     * Stores the limit for getMaxLines, which returns -1 until a limit is set, and forces a
     * recompute at the next draw.
     */
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        mMaxLines = maxlines;
        mIsStale = true;
    }

    @Override
    public int getMaxLines() {
        return mMaxLines;
    }

    @Override public void setLineSpacing(float add, float mult){
        mLineAdditionalVerticalPadding = add;
        mLineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (!mProgrammaticChange) {
            // Setting the full text again, for example after the view was ellipsized, restores the
            // cached short version instead of recomputing it. The nested setText re-enters this
            // method, but the flag stops the recursion.
            if (mFullText != null && mFullText.equals(text)) {
                try {
                    if(mEllipsizedText != null && !mEllipsizedText.equals(text)) {
                        mProgrammaticChange = true;
                        setText(mEllipsizedText);
                    }
                } finally {
                    mProgrammaticChange = false;
                }
            } else {
                // Any other text counts as new content and is truncated at the next draw.
                mEllipsizedText = null;
                mFullText = text.toString();
                mIsStale = true;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Truncation waits for drawing because measuring needs the view's laid-out width.
        if (mIsStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    public void setSqueezeSpace(boolean isSqueezeSpace) {
        mIsSqueezeSpace = isSqueezeSpace;
    }

    public boolean isSqueezeSp() {
        return mIsSqueezeSpace;
    }

    /**
     * Returns the transformation only when it is single-line, which resetText takes as a limit of
     * one line.
     */
    private SingleLineTransformationMethod getSingleLineTransformationMethod() {
        TransformationMethod m = this.getTransformationMethod();
        if(m instanceof SingleLineTransformationMethod){
            return (SingleLineTransformationMethod) m;
        } else {
            return null;
        }
    }

    private void resetText() {
        String workingText = "";
        if (isSqueezeSp()) {
            // Passes the text through StringUtil.squeezeSpace instead of only trimming its ends.
            workingText = StringUtil.squeezeSpace(mFullText);
        } else {
            workingText = mFullText.trim();
        }

        final SingleLineTransformationMethod transformSingleLine = getSingleLineTransformationMethod();
        int maxLines = -1;

        if(transformSingleLine == null){
            maxLines = getMaxLines();
        } else {
            maxLines = 1;
            // The transformation is applied first so the text is measured as it will be shown.
            workingText = transformSingleLine.getTransformation(workingText, this).toString();
        }

        boolean ellipsized = true;
        if (maxLines == -1) {
            ellipsized = false;
        } else {
            StaticLayout layout = createWorkingLayout(workingText);
            final int linecount = layout.getLineCount();
            if (linecount <= maxLines) {
                ellipsized = false;
            } else {
                if (transformSingleLine == null) {
                    // Cuts at the end of the last allowed line. With maxLines 2, getLineEnd(1) is
                    // the offset just after the second line.
                    final int lineEndIndex = layout.getLineEnd(maxLines - 1);
                    workingText = workingText.substring(0, lineEndIndex).trim();
                }

                // Drop trailing characters until the text plus ellipsis fits in maxLines
                boolean doesTextFitInView = false;
                // Each pass measures text plus "..." and drops one character if it still
                // overflows. With one line, "abcdef..." wrapping gives "abcde...", which fits. If
                // every character is dropped, only the ellipsis remains.
                while (!doesTextFitInView && workingText != null && workingText.length() > 0) {
                    layout = createWorkingLayout(workingText + ELLIPSIS);
                    doesTextFitInView = layout.getLineCount() <= maxLines;
                    if (!doesTextFitInView) {
                        workingText = workingText.substring(0, workingText.length() - 1);
                    }
                }
                workingText = workingText + ELLIPSIS;

            }
        }

        // Skips redundant writes. super.setText still fires onTextChanged, so the flag keeps
        // mFullText intact.
        if (!workingText.equals(getText())) {
            mProgrammaticChange = true;
            try {
                super.setText(workingText);
                mEllipsizedText = workingText;
            } finally {
                mProgrammaticChange = false;
            }
        }
        // Cleared even when no write was needed.
        mIsStale = false;

        if (ellipsized != mIsEllipsized) {
            mIsEllipsized = ellipsized;
            for (EllipsizeListener listener : mListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    /**
     * Wraps at the view's width minus padding, with the mirrored spacing and no extra font
     * padding.
     */
    private StaticLayout createWorkingLayout(String workingText) {
        return new StaticLayout(workingText, getPaint(), getWidth() - getTotalPaddingLeft() - getTotalPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, mLineSpacingMultiplier, mLineAdditionalVerticalPadding,
                false );
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {}

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }
}
