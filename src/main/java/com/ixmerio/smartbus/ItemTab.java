/*
 * Inflates one tab view holding an icon and a title and exposes its three views. setIcon sets the
 * icon and the tab background, and picks the title colour from the background given: dark grey for
 * tab_n and blue for any other.
 */
package com.ixmerio.smartbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemTab {

	public LinearLayout tabIndicator;
	public ImageView iconView;
	public TextView titleView;

	public ItemTab(Context context, String title) {

		tabIndicator = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_tab, null);
		iconView = (ImageView) tabIndicator.findViewById(R.id.icon);
		titleView = (TextView) tabIndicator.findViewById(R.id.title);
		titleView.setText(title);
	}

	public void setIcon(int resId, int bgId) {

		iconView.setBackgroundResource(resId);
		tabIndicator.setBackgroundResource(bgId);
		if (bgId == R.drawable.tab_n) {
			titleView.setTextColor(0xff444444);
		} else {
			titleView.setTextColor(0xff2C8CE1);
		}

	}

}
