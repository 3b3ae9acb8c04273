/*
 * Drives the oxygen widgets inside Robolectric activities and checks what they show after each
 * user-like step: the edit field's delete icon, the tab bar's colours and change listener, the
 * date and month picker dialogs, the list footer's states and the home screen's sliding menu. Each
 * test builds its own activity with setup(), so no widget state passes from one test to the next.
 * Where a widget reacts after the call rather than inside it, the test advances the clock or waits
 * for the result before it asserts.
 */
package com.ixmerio.smartbus;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixmerio.oxygen.view.OFDatePicker;
import com.ixmerio.oxygen.view.OFEditText;
import com.ixmerio.oxygen.view.OFFootView;
import com.ixmerio.oxygen.view.OFTabBar;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.activity.SearchLineActivity;
import com.valtano.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The oxygen controls (JOBS 21) and the sliding menu of the home screen.
 */
public class OxygenControlsTest extends AppTest {

	@Test
	public void editTextDeleteIconShowsWithTextAndClears() throws Exception {
		// The search screen's layout holds the OFEditText, whose child R.id.icon is the delete
		// icon; the icon starts hidden because the field is empty.
		SearchLineActivity a = Robolectric.buildActivity(SearchLineActivity.class).setup().get();
		OFEditText edit = (OFEditText) a.findViewById(R.id.oFEditText1);
		View icon = edit.findViewById(R.id.icon);
		assertEquals(View.GONE, icon.getVisibility());
		// Focus is taken before any text is set, since the icon is expected only once the field
		// both has focus and holds text.
		assertTrue(edit.requestEditextFocus());
		edit.getEditText().setText("1");
		assertEquals(View.VISIBLE, icon.getVisibility());
		// performClick returns true only when a click listener handled the click, so this also
		// checks that the icon has one.
		assertTrue(icon.performClick());
		assertEquals("", edit.getText());
		assertEquals(View.GONE, icon.getVisibility());
		// Clearing the query must leave the search history list showing.
		assertEquals(View.VISIBLE, a.findViewById(R.id.listHistroy).getVisibility());
	}

	@Test
	public void editTextNotDeletableShowsNoIconOnFocus() throws Exception {
		SearchLineActivity a = Robolectric.buildActivity(SearchLineActivity.class).setup().get();
		OFEditText edit = (OFEditText) a.findViewById(R.id.oFEditText1);
		// With deleting turned off, the icon must stay hidden even though the field has text and
		// then gains focus; the hasFocus check makes sure the focus request below is a real
		// change.
		edit.setDeleteable(false);
		edit.setText("1");
		assertFalse(edit.getEditText().hasFocus());
		assertTrue(edit.requestEditextFocus());
		assertEquals(View.GONE, edit.findViewById(R.id.icon).getVisibility());
	}

	@Test
	public void tabBarSelectsClickedTabAndSetCurrentTabStaysQuiet() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The bar is built by hand: the tabs are added first, and setup() then makes one radio
		// button per tab inside R.id.tabradiogroup, with the first one selected (white) and the
		// rest dark grey.
		OFTabBar bar = new OFTabBar(a);
		a.setContentView(bar);
		bar.addTab("换乘");
		bar.addTab("线路");
		bar.addTab("站点");
		bar.setup();
		final List<Integer> changes = new ArrayList<Integer>();
		// The listener is added after setup, and the list must end holding only the click below,
		// so neither setup nor setCurrentTab may report a change.
		bar.addTabOnChangeListener(index -> changes.add(index));
		RadioGroup group = (RadioGroup) bar.findViewById(R.id.tabradiogroup);
		assertEquals(3, group.getChildCount());
		assertEquals("线路", ((TextView) group.getChildAt(1)).getText().toString());
		assertEquals(Color.WHITE, ((TextView) group.getChildAt(0)).getCurrentTextColor());

		// A user click on the third tab reports index 2 exactly once and recolours the tabs: white
		// for the selected one, DKGRAY for the one it left.
		group.getChildAt(2).performClick();
		assertEquals(List.of(2), changes);
		assertEquals(Color.WHITE, ((TextView) group.getChildAt(2)).getCurrentTextColor());
		assertEquals(Color.DKGRAY, ((TextView) group.getChildAt(0)).getCurrentTextColor());

		// Selecting from code moves the highlight, which is checked after advance(200) lets any
		// posted work run, yet changes still holds only [2]: setCurrentTab notifies no listener.
		bar.setCurrentTab(1);
		advance(200);
		assertEquals(Color.WHITE, ((TextView) group.getChildAt(1)).getCurrentTextColor());
		assertEquals(Color.DKGRAY, ((TextView) group.getChildAt(2)).getCurrentTextColor());
		assertEquals(List.of(2), changes);
	}

	@Test
	public void datePickerReturnsLeapDay() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] date = new String[1];
		new OFDatePicker(a, OFDatePicker.SHOW_DATE).showDate(d -> date[0] = d);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		WheelView month = (WheelView) dialog.findViewById(R.id.month);
		WheelView day = (WheelView) dialog.findViewById(R.id.day);
		// The year wheel's item is the year minus 1990 and the month wheel counts from 0, so these
		// pick February 2023, which has 28 days.
		year.setCurrentItem(2023 - 1990);
		month.setCurrentItem(1);
		assertEquals(28, day.getAdapter().getItemsCount());
		// Moving only the year to 2024, a leap year, must rebuild the day wheel with 29 items.
		year.setCurrentItem(2024 - 1990);
		assertEquals(29, day.getAdapter().getItemsCount());
		// Day items count from 0, so item 28 is the 29th day; the result text is year-month-day
		// with two-digit month and day.
		day.setCurrentItem(28);
		// The dialog hands the click on through the main looper.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> date[0] != null);
		assertEquals("2024-02-29", date[0]);
	}

	@Test
	public void monthPickerTurnsItsWheelsAndReturnsYearMonth() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] date = new String[1];
		new OFDatePicker(a, OFDatePicker.SHOW_MONTH).showDate(d -> date[0] = d);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		WheelView month = (WheelView) dialog.findViewById(R.id.month);
		// Turns the month wheel one step from wherever it starts, wrapping item 11 (December) to 0
		// (January) without touching the year; for next 0 the expected text is the year followed
		// by -01.
		int next = (month.getCurrentItem() + 1) % 12;
		month.setCurrentItem(next);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> date[0] != null);
		// The year wheel was never moved, so reading it after the click still gives the year the
		// picker returned.
		int year = ((WheelView) dialog.findViewById(R.id.year)).getCurrentItem() + 1990;
		assertEquals(String.format("%d-%02d", year, next + 1), date[0]);
	}

	/** Which of the footer's five views show, by their ids' entry names. */
	private static String shown(OFFootView foot) {
		// Entry names are added in the fixed order of this array, so the expected strings follow
		// that order and not the order the views were shown; with none visible the result is
		// empty.
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.foot_wait, R.id.foot_geting, R.id.foot_failure, R.id.foot_getfinish, R.id.foot_refresh })
			if (foot.findViewById(id).getVisibility() == View.VISIBLE)
				sb.append(foot.getResources().getResourceEntryName(id)).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void footViewStatesAreExclusive() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		OFFootView foot = new OFFootView(a);
		// Each show call must hide the views of the other states: the failure text pairs with the
		// refresh button, loading pairs foot_wait with foot_geting, and the finish text stands
		// alone.
		foot.showRefreshButton("获取失败");
		assertEquals("foot_failure foot_refresh", shown(foot));
		foot.showGetingProgress();
		assertEquals("foot_wait foot_geting", shown(foot));
		foot.showGetFinishText("没有更多了");
		assertEquals("foot_getfinish", shown(foot));
		assertEquals("没有更多了", ((TextView) foot.findViewById(R.id.foot_getfinish)).getText().toString());
		// Going back to the failure state checks that the finish text set above is hidden again.
		foot.showRefreshButton("获取失败");
		assertEquals("foot_failure foot_refresh", shown(foot));
	}

	@Test
	public void slidingMenuOpensFromSearchNavAndCloses() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The menu frame's parent is the container whose visibility tells whether the menu is
		// open; assertNotEquals accepts either INVISIBLE or GONE while it is closed.
		View menu = (View) home.findViewById(R.id.menu_frame).getParent();
		View nav = home.searchFragment.getView().findViewById(R.id.oFNavigationBar1);
		assertFalse(home.isMenuShowing());
		assertNotEquals(View.VISIBLE, menu.getVisibility());
		// No right button is set on the search screen, so it stays hidden.
		assertEquals(View.GONE, nav.findViewById(R.id.of_btn_right).getVisibility());

		// The search screen's left navigation button opens the menu; showContent and toggle then
		// close and reopen it from code.
		nav.findViewById(R.id.of_btn_left).performClick();
		assertTrue(home.isMenuShowing());
		assertEquals(View.VISIBLE, menu.getVisibility());
		home.showContent();
		assertFalse(home.isMenuShowing());
		assertNotEquals(View.VISIBLE, menu.getVisibility());
		home.toggle();
		assertTrue(home.isMenuShowing());
		home.toggle();
		assertFalse(home.isMenuShowing());
	}

	@Test
	public void openMenuShowsItsThirdDayInTheUncoveredWidth() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.showMenu();
		// Positions are read only after the clock has been advanced, so the opening has run before
		// anything is measured.
		advance(100);
		// The parent of R.id.day3 is the third day's block in the menu.
		View third = (View) home.findViewById(R.id.day3).getParent();
		int[] day = new int[2], content = new int[2];
		third.getLocationInWindow(day);
		home.searchFragment.getView().getLocationInWindow(content);
		// Once the menu is open the content is pushed right (its left edge past 0), and the third
		// day's right edge must lie at or left of that edge, so the block sits wholly in the strip
		// the content no longer covers.
		assertTrue(content[0] > 0);
		assertTrue(day[0] + third.getWidth() <= content[0]);
	}
}
