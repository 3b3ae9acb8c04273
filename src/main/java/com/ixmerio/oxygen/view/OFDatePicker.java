/*
 * Builds an AlertDialog of number wheels for picking a date, month, time or date-time, and hands
 * the pick back as text. The constructor seeds year, month, day, hour and minute from the current
 * Calendar. showDate chooses a layout and title from the show state, inflates the layout, wires
 * the wheels through initMainView and shows the dialog. initMainView keeps the day wheel's range
 * in step with the year and month wheels. The positive button calls getSetDate, which reads the
 * wheels back and formats them.
 */
package com.ixmerio.oxygen.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ixmerio.oxygen.R;
import com.valtano.wheelview.NumericWheelAdapter;
import com.valtano.wheelview.OnWheelChangedListener;
import com.valtano.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择器控件
 */
public class OFDatePicker {
	/**
	 * Show states for the constructor. showDate maps each one to a layout and a title; any other
	 * value keeps the date layout with an empty title.
	 */
	public static final int SHOW_DATE        = 0;
	public static final int SHOW_MONTH       = 1;
	public static final int SHOW_TIME        = 2;
	public static final int SHOW_DATE_TIME   = 3;
	// 显示状态
	private int mShowState    = SHOW_DATE;
	
	// 弹出对话框
	Dialog      dialog;
	// 上下文
	Context     mContext;
	// 当前日期
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private Calendar mCalendar;
	// 开始年
	private static int START_YEAR   = 1990;
	// 结束年
	private static int END_YEAR     = 2100;
	// 滚轴
	private WheelView wv_year;        // 年份
	private WheelView wv_month;       // 月份
	private WheelView wv_day;         // 日
	private WheelView wv_hours;       // 小时
	private WheelView wv_mins;        // 分钟
	
	/**
	 *  日期设定回调接口
	 */
	public interface DateCallBack {
		public void onDateSet(String date);
	}
	
	
	/**
	 * 构造函数
	 * @param context
	 */
	public OFDatePicker(Context context, int showstate) {
		this.mContext = context;
		this.mCalendar = Calendar.getInstance();
		this.mYear   = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), which matches the month wheel's index
		// directly; 1 is added only for month-length checks and display.
		this.mMonth  = mCalendar.get(Calendar.MONTH);
		this.mDay    = mCalendar.get(Calendar.DAY_OF_MONTH);
		this.mHour   = mCalendar.get(Calendar.HOUR_OF_DAY);
		this.mMinute = mCalendar.get(Calendar.MINUTE);
		this.mShowState = showstate;
	}
	
	
	/**
	 * 显示对话框, 设定回调接口
	 * @param callback
	 */
	public void showDate(final DateCallBack callback) {
		int _layoutresid = R.layout.of_picker_date;
		String _title    = "";
		
		if(mShowState == SHOW_DATE) {
			_layoutresid = R.layout.of_picker_date;
			_title       = "选择日期";
		}else if(mShowState == SHOW_MONTH) {
			_layoutresid = R.layout.of_picker_month;
			_title       = "选择月份";
		}else if(mShowState == SHOW_TIME) {
			_layoutresid = R.layout.of_picker_time;
			_title       = "选择时间";
		}else if(mShowState == SHOW_DATE_TIME) {
			_layoutresid = R.layout.of_picker_datetime;
			_title       = "选择日期时间";
		}
		
		View content = LayoutInflater.from(mContext).inflate(_layoutresid, null);
		dialog = new AlertDialog.Builder(mContext).setTitle(_title).setView(content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				callback.onDateSet(getSetDate());
			}
		}).setNegativeButton("取消", null).create();
		
		// Wheels are set up after create() and before show(), so the dialog first appears with the
		// seeded values selected.
		this.initMainView(content);
		dialog.show();
	}
	
	/**
	 * 初始化当前视图
	 * @param dialog
	 */
	public void initMainView(View dialog){
		// Months with 31 and with 30 days; February is in neither list, so only it reaches the
		// leap-year check.
		String[] big = new String[] { "1", "3", "5", "7", "8", "10", "12" };
		String[] little = new String[] { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(big);
		final List<String> list_little = Arrays.asList(little);
		
		wv_year = (WheelView) dialog.findViewById(R.id.year);
		// Each wheel is looked up and skipped when the inflated layout lacks it, so one method
		// serves every layout; a missing wheel stays null and getSetDate leaves its part out.
		if(wv_year != null) {
			wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
			wv_year.setCyclic(true);
			wv_year.setLabel("年");
			wv_year.setCurrentItem(mYear - START_YEAR);
		}
		
		wv_month = (WheelView) dialog.findViewById(R.id.month);
		if(wv_month != null) {
			wv_month.setAdapter(new NumericWheelAdapter(1, 12));
			wv_month.setCyclic(true);
			wv_month.setLabel("月");
			wv_month.setCurrentItem(mMonth);
		}
		
		wv_day = (WheelView) dialog.findViewById(R.id.day);
		if(wv_day != null) {
			wv_day.setCyclic(true);
			// Example: mMonth 1 gives "2", which is in neither list, so year 2024 (divisible by 4,
			// not by 100) gets days 1..29, and 1900 would get 28.
			if (list_big.contains(String.valueOf(mMonth + 1)))
				wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			else if (list_little.contains(String.valueOf(mMonth + 1)))
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			else {
				// 闰年
				if ((mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0)
					wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
			wv_day.setLabel("日");
			wv_day.setCurrentItem(mDay - 1);
		}
		
		wv_hours = (WheelView) dialog.findViewById(R.id.hour);
		if(wv_hours != null) {
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(mHour);
		}
		
		wv_mins = (WheelView) dialog.findViewById(R.id.mins);
		if(wv_mins != null) {
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(mMinute);
		}
		
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the day range for the new year. This reads wv_month and wv_day, so it is
				// added only where there is a day wheel.
				int year_num = newValue + START_YEAR;
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				else if (list_little.contains(String.valueOf(wv_month.getCurrentItem()+ 1)))
					wv_day.setAdapter( new NumericWheelAdapter(1, 30));
				else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// Same month-length rule, but the month comes from newValue and the year is read from the
		// year wheel; both listeners swap the day adapter without moving the current day item.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				else if (list_little.contains(String.valueOf(month_num)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 
							&& (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		
		// Both listeners only serve the day wheel.
		if(wv_year != null && wv_day != null) {
			wv_year.addChangingListener(wheelListener_year);
		}
		if(wv_month != null && wv_day != null) {
			wv_month.addChangingListener(wheelListener_month);
		}
	}
	
	/**
	 * 获取当前设定日期时间
	 * @return
	 */
	private String getSetDate() {
		// Parts are appended only for wheels that exist, and the hour part starts with a space
		// separator: year, month and day give "2024-03-05", and adding hour and minute gives
		// "2024-03-05 09:07".
		StringBuffer sb = new StringBuffer();
		if(wv_year != null) {
			// The picks are written back into the fields, so a later showDate on the same instance
			// starts from them.
			mYear    = wv_year.getCurrentItem() + START_YEAR;
			sb.append(mYear).append("-");
		}
		if(wv_month != null) {
			// mMonth stays zero-based, so index 2 is shown as "03".
			mMonth   = wv_month.getCurrentItem();
			sb.append(String.format("%02d", (mMonth+1)));
		}
		if(wv_day != null) {
			mDay     = wv_day.getCurrentItem()+1;
			sb.append("-").append(String.format("%02d", mDay));
		}
		if(wv_hours != null) {
			mHour    = wv_hours.getCurrentItem();
			sb.append(" ").append(String.format("%02d", mHour)).append(":");
		}
		if(wv_mins != null) {
			mMinute  = wv_mins.getCurrentItem();       // 分钟
			sb.append(String.format("%02d", mMinute));
		}
		return sb.toString();
	}
}
