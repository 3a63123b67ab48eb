package calvizo.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup window.
 * 
 * <p>
 * Requires API 4 or newer.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public abstract class AbstractPopupWindow {

	/**
	 * An anchor view.
	 */
	protected final View anchor;
	
	/**
	 * A pop-up window.
	 */
	protected final PopupWindow window;
	
	/**
	 * A root view.
	 */
	protected View root;
	
	/**
	 * A background drawable.
	 */
	protected Drawable background = null;
	
	/**
	 * A window manager.
	 */
	final WindowManager windowManager;
	
	/**
	 * Constructor.
	 * @param anchor The anchor view.
	 */
	public AbstractPopupWindow(View anchor) {

		// Every show method positions or anchors the window against this view, and its context
		// supplies the window manager, inflater and PopupWindow.
		this.anchor = anchor;
		
		this.windowManager = (WindowManager) this.anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		
		this.window = new PopupWindow(anchor.getContext());
		this.window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup dismisses it and is consumed; all other touches go on
				// to the content.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		
		// Runs inside this constructor, before subclass field initializers and constructor bodies,
		// so overrides must not rely on subclass fields.
		onCreate();
	}
	
	/**
	 * Called when an instance is created.
	 */
	protected abstract void onCreate();
	
	/**
	 * Sets an XML layout file to make content.
	 * @param layoutResID A resource ID of an XML layout file.
	 */
	public void setContentView(int layoutResID) {

		final LayoutInflater inflator =
			(LayoutInflater) this.anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContentView(inflator.inflate(layoutResID, null));
	}
	
	/**
	 * Sets a root view of the window.
	 * @param root A root view.
	 */
	public void setContentView(View root) {
		this.root = root;
		this.window.setContentView(root);
	}
	
	/**
	 * Called by the show methods before the window is shown.
	 */
	@SuppressWarnings("deprecation")
	protected void onShow() {

		// Every show method calls this first, so showing before a content view is set throws.
		if (this.root == null)
			throw new IllegalStateException("setContentView was not called with a view to display.");
		
		// A non-null background is always set, even an empty one, since PopupWindow relies on a
		// background to dismiss on outside touches and the back key.
		if (this.background == null)
			this.window.setBackgroundDrawable(new BitmapDrawable());
		else
			this.window.setBackgroundDrawable(this.background);

		this.window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.window.setTouchable(true);
		this.window.setFocusable(true);
		this.window.setOutsideTouchable(true);
		this.window.setContentView(this.root);
	}
	
	/**
	 * Sets a background drawable.
	 * @param background A background drawable.
	 */
	public void setBackgroundDrawable(Drawable background) {
		this.background = background;
	}
	
	/**
	 * Sets an OnDismiss callback.
	 * @param listener An OnDismiss callback.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		this.window.setOnDismissListener(listener);
	}
	
	/**
	 * Shows as pop-down menu.
	 * @param xOffset Offset x.
	 * @param yOffset Offset y.
	 * @param animationStyleResID A resource ID of that animation style.
	 */
	public void showAsPopDownMenu(int xOffset, int yOffset, int animationStyleResID) {
		// Settings must be applied before the window is shown; the animation style is set
		// afterwards so it overrides nothing from onShow.
		this.onShow();
		this.window.setAnimationStyle(animationStyleResID);
		this.window.showAsDropDown(this.anchor, xOffset, yOffset);
	}
	
	/**
	 * Shows as quick action.
	 * @param xOffset Offset x.
	 * @param yOffset Offset y.
	 * @param animationStyleAboveResID A resource ID of pop-up from bottom animation style.
	 * @param animationStyleBelowResID A resource ID of pop-down animation style.
	 */
	public void showAsQuickAction(int xOffset, int yOffset, int animationStyleAboveResID, int animationStyleBelowResID) {
		this.onShow();
		
		final int[] location = new int[2];
		this.anchor.getLocationOnScreen(location);
		
		final Rect anchorFrame = new Rect(location[0], location[1], location[0] + this.anchor.getWidth(), location[1] + this.anchor.getHeight());
		this.root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		final int rootWidth = this.root.getMeasuredWidth();
		final int rootHeight = this.root.getMeasuredHeight();
		
		// Centred horizontally on the display, not on the anchor: display 1080, root 400 gives
		// (1080 - 400) / 2 = 340, plus xOffset.
		int windowX = (this.windowManager.getDefaultDisplay().getWidth() - rootWidth) / 2 + xOffset;
		// Above the anchor by default: anchor top 600, root height 200 gives y = 400, plus
		// yOffset.
		int windowY = anchorFrame.top - rootHeight + yOffset;
		
		// When the popup is taller than the space above the anchor it goes below instead: top 150,
		// height 200 gives y = anchor bottom + yOffset. The first style applies below, the second
		// above.
		if (rootHeight > anchorFrame.top) {
			windowY  = anchorFrame.bottom + yOffset;
			this.window.setAnimationStyle(animationStyleAboveResID);
		}
		else
			this.window.setAnimationStyle(animationStyleBelowResID);
		
		this.window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, windowX, windowY);
	}
	
	/**
	 * Shows as dialog.
	 * @param animationStyleResID A resource ID of the pop-up animation style.
	 */
	public void showAsDialog(int animationStyleResID) {
		this.onShow();
		this.window.setAnimationStyle(animationStyleResID);
		this.window.showAtLocation(this.anchor, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Dismisses window.
	 */
	public void dismiss() {
		this.window.dismiss();
	}
}
