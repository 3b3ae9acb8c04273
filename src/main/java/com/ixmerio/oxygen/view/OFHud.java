/*
 * Builds its spinner-and-text view once, in the constructor, so setMessage works before the first
 * show and while the dialog is showing.
 */
package com.ixmerio.oxygen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small progress dialog: a spinner and a message, views built in code. show, hide and dismiss are
 * Dialog's; hide keeps it for the next show.
 */
public class OFHud extends Dialog {
	private TextView messageView;

	public OFHud(Context context) {
		super(context);
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp of padding in pixels, rounded the same way as Utils.dip2px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setPadding(pad, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
