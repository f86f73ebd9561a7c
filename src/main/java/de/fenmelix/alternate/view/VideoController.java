/*
 * Extends the platform MediaController with a fullscreen button in the top-right corner of its
 * panel and forwards clicks on that button to an optional listener. The button is added each time
 * setAnchorView runs, after the superclass has built its own controls.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.R;

public class VideoController extends MediaController {
	private FullscreenClickListener onFullscreenClickListener;

	public VideoController(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	public VideoController(Context context) {
		super(context);
	}

	public VideoController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}

	@Override
	public void setAnchorView(View view) {
		// The superclass clears its children and adds its controls here. Adding the button
		// afterwards keeps it from being wiped, and re-anchoring does not pile up buttons.
		super.setAnchorView(view);

		// The button keeps its natural size and sits right-aligned, 10 dp in from the right and
		// top edges.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		frameParams.gravity = Gravity.RIGHT;
		frameParams.rightMargin = Alternate.dp2Px(10);
		frameParams.topMargin = Alternate.dp2Px(10);

		Button fullscreenBtn = new Button(getContext());
		fullscreenBtn.setOnClickListener(fullscreenBtnClick);
		fullscreenBtn.setBackgroundResource(R.drawable.ic_btn_fullscreen);
		addView(fullscreenBtn, frameParams);
	}

	/**
	 * Click handler for the fullscreen button. If an instance of {@link FullscreenClickListener} is
	 * set, the click event is passed to this listener.
	 */
	private View.OnClickListener fullscreenBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no listener set, clicks on the button are ignored.
			if (onFullscreenClickListener != null) {
				onFullscreenClickListener.onClick();
			}
		}
	};

	public FullscreenClickListener getOnFullscreenClickListener() {
		return onFullscreenClickListener;
	}

	public void setOnFullscreenClickListener(FullscreenClickListener
	onFullscreenClickListener) {
		this.onFullscreenClickListener = onFullscreenClickListener;
	}

	/**
	 * Listener interface for click events on the fullscreen button.
	 */
	public interface FullscreenClickListener {
		public void onClick();
	}
}
