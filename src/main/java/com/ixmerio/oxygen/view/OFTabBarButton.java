/*
 * A radio button used as one tab. It hides the default radio mark and puts a state-list drawable
 * above a centred label, so the checked state picks the picture. setImageDrawables fills the
 * states with two icons, and setLabel builds the same layout with no pictures. Both set dark grey
 * text, which OFTabBar then switches to white for the selected tab.
 */
package com.ixmerio.oxygen.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.RadioButton;

public class OFTabBarButton extends RadioButton {

	public OFTabBarButton(Context context) {

		super(context);
		this.context = context;
	}

	Context context;

	public void setImageDrawables(String label, int iconIdnormal, int iconIdpress) {

		Resources resource = getResources();
		Drawable normal = resource.getDrawable(iconIdnormal);
		Drawable press = resource.getDrawable(iconIdpress);
		StateListDrawable drawables = new StateListDrawable();
		// States are matched in the order they are added, so the focused pairs come first. A
		// checked button shows press and an unchecked one shows normal, whether it has focus or
		// not.
		drawables.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused },
				press);
		drawables.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused },
				normal);
		drawables.addState(new int[] { android.R.attr.state_checked }, press);
		drawables.addState(new int[] { -android.R.attr.state_checked }, normal);
		// A transparent button drawable removes the radio circle, so only the label and the top
		// drawable show.
		this.setButtonDrawable(android.R.color.transparent);
		this.setCompoundDrawablesWithIntrinsicBounds(null, drawables, null, null);
		this.setGravity(Gravity.CENTER);
		this.setPadding(0, 2, 0, 2);
		this.setText(label);
		this.setTextColor(Color.DKGRAY);
	}

	public void setLabel(String label) {

		StateListDrawable drawables = new StateListDrawable();
		drawables.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused },
				null);
		drawables.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused },
				null);
		drawables.addState(new int[] { android.R.attr.state_checked }, null);
		drawables.addState(new int[] { -android.R.attr.state_checked }, null);
		this.setButtonDrawable(android.R.color.transparent);
		this.setCompoundDrawablesWithIntrinsicBounds(null, drawables, null, null);
		this.setGravity(Gravity.CENTER);
		this.setPadding(0, 2, 0, 2);
		this.setText(label);
		this.setTextColor(Color.DKGRAY);
	}
}
