/*
 * Builds a horizontal tab bar with a sliding indicator. Callers queue titles with addTab and then
 * call setup, which fills the radio group with one equal-width button per title and sizes the
 * indicator to one tab. A click runs tabChangeIndex: it slides the indicator from startLeft to the
 * clicked button, swaps text colour and shadow between the old and new tab, and tells the one
 * registered listener. setCurrentTab does the same after a delay but never calls the listener.
 * startLeft and selectTabIndex carry state between these calls, so setup must run before any tab
 * change.
 */
package com.ixmerio.oxygen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ixmerio.oxygen.R;

import java.util.ArrayList;

public class OFTabBar extends RelativeLayout {

	/**
	 * Button ids are positions in this list, so the id of the clicked button is the tab index the
	 * listener gets.
	 */
	private ArrayList<String> mTabList = new ArrayList<String>();
	private RadioGroup radioGroiup;
	private ImageView indicator;
	private int resId_background;
	private int resId_indicator;
	/**
	 * Pixel offset where the indicator's last slide ended, so the next slide starts there; 0
	 * matches the first tab.
	 */
	private int startLeft;
	private int selectTabIndex;

	public OFTabBar(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		// 0 means unset, and then the layout's own backgrounds stay.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OxygenUI, defStyle, 0);
		resId_background = a.getResourceId(R.styleable.OxygenUI_of_background, 0);
		resId_indicator = a.getResourceId(R.styleable.OxygenUI_of_tab_indicator, 0);
		a.recycle();
		init(context);
	}

	public OFTabBar(Context context) {

		this(context, null);
	}

	public OFTabBar(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	private void init(Context context) {

		LayoutInflater.from(context).inflate(R.layout.of_tabbar, this);
		radioGroiup = (RadioGroup) findViewById(R.id.tabradiogroup);
		indicator = (ImageView) findViewById(R.id.tabindicator);
		if (resId_background != 0) {
			setBackgroundResource(resId_background);
		}
		if (resId_indicator != 0) {
			indicator.setBackgroundResource(resId_indicator);
		}
	}

	public void addTab(String title) {

		mTabList.add(title);
	}

	/**
	 * One tab's width in pixels, e.g. a 1080-pixel screen with 4 tabs gives 270.
	 */
	int itemwidth;

	public void setup() {

		// With no titles it returns before dividing by the tab count, and any earlier buttons stay
		// in place.
		if (mTabList.size() == 0) {
			return;
		}
		// Cleared so that calling setup again does not append a second set of buttons.
		radioGroiup.removeAllViews();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int window_width = dm.widthPixels;// 手机屏幕宽度
		// Uses the full screen width, not this view's width; integer division drops the remainder,
		// e.g. 1080 / 7 = 154 leaves 2 pixels unused.
		itemwidth = window_width / mTabList.size();

		// The indicator is one tab wide and as tall as the bar.
		LayoutParams rl = new LayoutParams(itemwidth, LayoutParams.MATCH_PARENT);
		indicator.setLayoutParams(rl);
		for (int i = 0; i < mTabList.size(); i++) {
			String title = mTabList.get(i);
			OFTabBarButton btn = new OFTabBarButton(getContext());
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(itemwidth, RadioGroup.LayoutParams.MATCH_PARENT);
			// The id is both the index passed by the click handler and the key check() uses below.
			btn.setId(i);
			btn.setLabel(title);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					tabChangeIndex(v.getId(), v);
				}
			});
			radioGroiup.addView(btn, lp);
		}
		((OFTabBarButton) radioGroiup.getChildAt(selectTabIndex)).setTextColor(Color.WHITE);
		radioGroiup.check(selectTabIndex);
	}

	private void tabChangeIndex(int index, View view) {

		int endLeft = view.getLeft();
		// Example: moving from tab 0 to tab 2 at width 270 slides from 0 to 540. Fill-after keeps
		// the indicator at the end position.
		TranslateAnimation animation = new TranslateAnimation(startLeft, endLeft, 0, 0);
		startLeft = endLeft;
		animation.setDuration(200);
		animation.setFillAfter(true);
		indicator.startAnimation(animation);
		// The listener runs before the colours change, so selectTabIndex still holds the old tab
		// during the callback.
		if (tabOnChangeListener != null) {
			tabOnChangeListener.TabOnChange(index);
		}
		((OFTabBarButton) radioGroiup.getChildAt(selectTabIndex)).setTextColor(Color.DKGRAY);
		((OFTabBarButton) radioGroiup.getChildAt(selectTabIndex)).setShadowLayer(1, 0, 1, Color.WHITE);

		((OFTabBarButton) radioGroiup.getChildAt(index)).setTextColor(Color.WHITE);
		((OFTabBarButton) radioGroiup.getChildAt(index)).setShadowLayer(1, 0, 1, Color.BLACK);

		selectTabIndex = index;
	}

	private void tabChangeIndexQuietly(int index, View view) {

		int endLeft = view.getLeft();
		TranslateAnimation animation = new TranslateAnimation(startLeft, endLeft, 0, 0);
		startLeft = endLeft;
		animation.setDuration(200);
		animation.setFillAfter(true);
		indicator.startAnimation(animation);
		((OFTabBarButton) radioGroiup.getChildAt(selectTabIndex)).setTextColor(Color.DKGRAY);
		((OFTabBarButton) radioGroiup.getChildAt(selectTabIndex)).setShadowLayer(1, 0, 1, Color.WHITE);

		((OFTabBarButton) radioGroiup.getChildAt(index)).setTextColor(Color.WHITE);
		((OFTabBarButton) radioGroiup.getChildAt(index)).setShadowLayer(1, 0, 1, Color.BLACK);

		selectTabIndex = index;
	}

	public void setCurrentTab(final int index) {

		// Posts to a Handler on the calling thread, which needs a Looper, and runs 200 ms later;
		// getLeft is read only then.
		new Handler().postDelayed(new Runnable() {

			public void run() {

				tabChangeIndexQuietly(index, radioGroiup.getChildAt(index));
			}
		}, 200);
	}

	public void setTabIndicator(int drawableId) {

		indicator.setBackgroundResource(drawableId);
	}

	public void setBackground(int drawableId) {

		this.setBackgroundResource(drawableId);
	}

	/**
	 * Only one listener is held; addTabOnChangeListener replaces it.
	 */
	TabOnChangeListener tabOnChangeListener;

	public void addTabOnChangeListener(TabOnChangeListener l) {

		tabOnChangeListener = l;
	}

	public interface TabOnChangeListener {

		void TabOnChange(int index);
	}
}
