/*
 * Builds a dialog title bar by inflating part_dlg_title into this RelativeLayout, with a centre
 * title, a clickable text on the left and on the right, and an icon. The constructors that take an
 * AttributeSet call init() before parseAttrs(), and that order matters because parseAttrs writes
 * into the views that init() inflates. Clicks on the two side texts all arrive in this view's
 * onClick, which forwards each one to whichever left or right listener is set at that moment.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.fenmelix.alternate.R;

public class DialogTitleView extends RelativeLayout implements View.OnClickListener {
	private TextView title;
	private TextView titleLeft;
	private TextView titleRight;
	private ImageView iconImage;
	private View.OnClickListener onLeftTitleClickListener;
	private View.OnClickListener onRightTitleClickListener;

	public DialogTitleView(Context context) {
		super(context);
		init();
	}

	public DialogTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		parseAttrs(context, attrs);
	}

	public DialogTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		parseAttrs(context, attrs);
	}

    public String getTitleText() {
        return (String) title.getText();
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

	public String getLeftTitleText() {
		return (String) titleLeft.getText();
	}
	public void setLeftTitleText(String leftTitleText) {
		this.titleLeft.setText(leftTitleText);
	}
	public String getRightTitleText() {
		return (String) titleRight.getText();
	}
	public void setRightTitleText(String rightTitleText) {
		this.titleRight.setText(rightTitleText);
	}
	public View.OnClickListener getOnLeftTitleClickListener() {
		return onLeftTitleClickListener;
	}
	public void setOnLeftTitleClickListener(View.OnClickListener onLeftTitleClickListener) {
		this.onLeftTitleClickListener = onLeftTitleClickListener;
	}
	public View.OnClickListener getOnRightTitleClickListener() {
		return onRightTitleClickListener;
	}
	public void setOnRightTitleClickListener(View.OnClickListener onRightTitleClickListener) {
		this.onRightTitleClickListener = onRightTitleClickListener;
	}
	
	/**
	 * A disabled TextView delivers no clicks, so disabling the left text also keeps the left
	 * listener from firing.
	 */
	public void setLeftTitleEnabled(boolean enabled) {
		titleLeft.setEnabled(enabled);
	}

	public void setRightTitleEnabled(boolean enabled) {
		titleRight.setEnabled(enabled);
	}

	/**
	 * Inflates with this view as parent, so the layout's children are attached here and
	 * findViewById on the returned root finds them; every other method relies on these fields
	 * being set.
	 */
	private void init() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.part_dlg_title, this);
		title = (TextView) root.findViewById(R.id.title);
		titleLeft = (TextView) root.findViewById(R.id.titleLeft);
		titleRight = (TextView) root.findViewById(R.id.titleRight);
		iconImage = (ImageView) root.findViewById(R.id.dlg_title_icon);
		titleLeft.setClickable(true);
		titleRight.setClickable(true);
		// Both side texts share this view as their click listener, so a left or right listener set
		// later needs no new registration.
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
	}

	/**
	 * Only the attributes actually present in the XML are visited through getIndexCount and
	 * getIndex; an absent titleIcon leaves the icon as inflated, and a given one also makes it
	 * visible.
	 */
	private void parseAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.altdlg);
		int attr = 0;
		for (int i = 0; i < a.getIndexCount(); i++) {
			attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.altdlg_leftTitle:
				titleLeft.setText(a.getString(attr));
				break;
			case R.styleable.altdlg_rightTitle:
				titleRight.setText(a.getString(attr));
				break;
			case R.styleable.altdlg_centerTitle:
				title.setText(a.getString(attr));
				break;
			case R.styleable.altdlg_titleIcon:
				iconImage.setImageDrawable(a.getDrawable(attr));
				iconImage.setVisibility(View.VISIBLE);
				break;
			}
		}
		// The TypedArray has to be recycled once it has been read and must not be used afterwards.
		a.recycle();
	}

	/**
	 * Passes the clicked TextView itself to that side's listener; if no listener is set for that
	 * side, the click is dropped.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(titleLeft) && onLeftTitleClickListener != null) {
			onLeftTitleClickListener.onClick(titleLeft);
		} else if(v.equals(titleRight) && onRightTitleClickListener != null) {
			onRightTitleClickListener.onClick(titleRight);
		}
	}
}
