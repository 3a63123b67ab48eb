/*
 * Infers whether the soft keyboard is open on each measure pass by comparing the bottom of the
 * window's visible frame with the default display height. A boolean flag holds the last inferred
 * state, so the listener hears only transitions and isKeyboardShown reports that state. Nothing is
 * checked until a listener is set.
 */
package net.brisavik.android.kankou.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

public class KeyboardDetectorView extends View {
    private OnStateChangeListener listener;
    /**
     * Updated only inside onMeasure while a listener is set, so it stays false until then.
     */
    private boolean mIsKeyboardShowing = false;

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public KeyboardDetectorView(Context context) {
        super(context);
    }

    public KeyboardDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (listener != null) {
            // Throws ClassCastException unless the view sits in a FragmentActivity.
            FragmentActivity context = (FragmentActivity) getContext();
            Rect rect = new Rect();
            context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            int display_height = context.getWindowManager().getDefaultDisplay().getHeight();

            // With a display height of 1920, a bottom of 1920 or 0 counts as closed, while 1200
            // counts as open.
            if (rect.bottom == 0 || rect.bottom >= display_height)  {
                // キーボードが閉じている状態
                if (mIsKeyboardShowing) {
                    mIsKeyboardShowing = false;
                    listener.onHideKeyboard();
                }
                return;
            }

            // キーボードが開いている状態
            if (!mIsKeyboardShowing) {
                mIsKeyboardShowing = true;
                listener.onShowKeyboard();
            }
        }
    }

    public boolean isKeyboardShown() {
        return mIsKeyboardShowing;
    }

    public interface OnStateChangeListener {
        public void onShowKeyboard();
        public void onHideKeyboard();
    }
}
