package de.fenmelix.alternate.control;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link in a text that hands its taps to a listener, e.g. one that opens a static page.
 */
public class StaticContentLinkSpan extends ClickableSpan {

	private View.OnClickListener listener;

	public StaticContentLinkSpan(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		listener.onClick(widget);
	}
}
