package de.fenmelix.alternate.window;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import de.fenmelix.alternate.AlternateActivity;

/**
 * base class for all dialogs with the <code>AlternateActivity</code> as owner<br>
 * 
 */
public abstract class AlternateDialog extends Dialog {

	/**
	 * Display metrics are read once, then cached for all later size calculations.
	 */
	private DisplayMetrics metrics;

	public AlternateDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

	public AlternateDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public AlternateDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * passes a backend dependent task to the owner of this dialog
	 * 
	 * @param task
	 */
	protected void backendGone(AsyncTask<Void, Void, ?> task) {
		// The owner is looked up first as the context, then as the owner activity. If neither is
		// an AlternateActivity, the task is dropped.
		if (getContext() instanceof AlternateActivity) {
			((AlternateActivity) getContext()).backendGone(task);
		} else if (getOwnerActivity() instanceof AlternateActivity) {
			((AlternateActivity) getOwnerActivity()).backendGone(task);
		}
	}

	/**
	 * the identifier of this dialog
	 * 
	 * @return
	 */
	protected abstract int getDialogId();

	/**
	 * converts a dp value to a pixel value
	 * 
	 * @param value
	 * @return
	 */
	protected int dp2Px(final int value) {
		if (metrics == null) {
			metrics = getContext().getResources().getDisplayMetrics();
		}
		// The float result is truncated. At density 1.5, 25dp gives 37.5 and becomes 37px.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, value, metrics);
	}

	/**
	 * Adjusts the size of the dialog.
	 * 
	 * @param widthFactor
	 *            Must be <1. Otherwise the width is set to the size of the
	 *            display
	 * @param heightFactor
	 *            Must be <1. Otherwise the height is set to the size of the
	 *            display
	 */
	protected void adjustWindow(final double widthFactor,
			final double heightFactor) {
		if (metrics == null) {
			metrics = getContext().getResources().getDisplayMetrics();
		}

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Factors of 1 or more are clamped to 1. For example, 0.8 on a 1280px wide display gives
		// 1024px.
		int w = (int) (display.getWidth() * (widthFactor >= 1 ? 1
				: widthFactor));
		int h = (int) (display.getHeight() * (heightFactor >= 1 ? 1
				: heightFactor));

		Window window = getWindow();
		window.setLayout(w, h);
	}

	/**
	 * Adjusts the width of the dialog with a margin of 80dp; the height wraps
	 * the content.
	 */
	protected void adjustWindow() {
		if (metrics == null) {
			metrics = getContext().getResources().getDisplayMetrics();
		}

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int w = display.getWidth();
		int h = display.getHeight();
		int wLimit = w;
		// With orientation 0 the upper bound is the display height. Otherwise it is the full
		// width, so the dialog never gets wider than the display.
		int orientation = display.getOrientation();
		// unrotated display
		if (orientation == 0) {
			wLimit = h;
		}
		w -= dp2Px(80);
		if (w > wLimit) {
			w = wLimit;
		}
		getWindow().setLayout(w, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
