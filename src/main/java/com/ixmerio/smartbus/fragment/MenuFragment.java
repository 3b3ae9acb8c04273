/*
 * Side menu that opens content screens in HomeActivity and shows the city name and a three-day
 * forecast. Each menu row's click obtains a fragment and hands it to HomeActivity.switchContent. A
 * BroadcastReceiver, registered in onActivityCreated and unregistered in onDestroy, fills the
 * weather and city views from MyApplication state when ACTION_WEATHER or ACTION_CHANGECITY
 * arrives. The views are bound in onViewCreated, which runs before onActivityCreated, so they
 * exist by the time the receiver writes to them.
 */
package com.ixmerio.smartbus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerio.oxygen.base.OFFragment;
import com.ixmerio.oxygen.util.TimeUtil;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.activity.HomeActivity;

public class MenuFragment extends OFFragment {
	LinearLayout menu_search;
	LinearLayout menu_bike;
	LinearLayout menu_ic;
	LinearLayout menu_near;
	LinearLayout menu_message;
	LinearLayout menu_fav;
	LinearLayout menu_more;
	TextView city;
	TextView temperature1;
	TextView wind1;
	TextView weather1;
	TextView weather2;
	TextView weather3;
	TextView day1;
	TextView day2;
	TextView day3;
	ImageView icon1;
	ImageView icon2;
	ImageView icon3;
	/**
	 * Created and registered in registReceiver; onDestroy unregisters it from the same activity.
	 */
	BroadcastReceiver receiver;

	/**
	 * Fragment chosen by the last menu click; each click overwrites it before switching.
	 */
	Fragment newContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout v = (LinearLayout) inflater.inflate(
				R.layout.fragment_menu, null);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		city = (TextView) view.findViewById(R.id.city);
		icon1 = (ImageView) view.findViewById(R.id.imageView1);
		icon2= (ImageView) view.findViewById(R.id.imageView2);
		icon3= (ImageView) view.findViewById(R.id.imageView3);
		day1 = (TextView) view.findViewById(R.id.day1);
		day2 = (TextView) view.findViewById(R.id.day2);
		day3 = (TextView) view.findViewById(R.id.day3);
		weather1 = (TextView) view.findViewById(R.id.weather1);
		weather2 = (TextView) view.findViewById(R.id.weather2);
		weather3 = (TextView) view.findViewById(R.id.weather3);
		temperature1 = (TextView) view
				.findViewById(R.id.temperature1);
		wind1 = (TextView) view.findViewById(R.id.wind1);

	
		// The city may not be known yet, in which case the change-city broadcast fills the name
		// later.
		if(MyApplication.getCityInfo()!=null){
			city.setText(MyApplication.getCityInfo().cityName);
			
		}

		menu_search = (LinearLayout) view.findViewById(R.id.menu_btn_search);
		menu_bike = (LinearLayout) view.findViewById(R.id.menu_btn_bike);
		menu_ic = (LinearLayout) view.findViewById(R.id.menu_btn_ic);
		menu_near = (LinearLayout) view.findViewById(R.id.menu_btn_near);
		menu_message = (LinearLayout) view.findViewById(R.id.menu_btn_message);
		menu_fav = (LinearLayout) view.findViewById(R.id.menu_btn_fav);
		menu_more = (LinearLayout) view.findViewById(R.id.menu_btn_more);

		menu_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Search is the only entry that reuses an instance: HomeActivity's searchFragment
				// is refreshed and shown again. Every other entry builds a new fragment on each
				// click.
				newContent = ((HomeActivity) getActivity()).searchFragment;
				((HomeActivity) getActivity()).searchFragment.refresh();
				switchFragment(newContent);

			}
		});
		menu_bike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newContent =   new BikeFragment();
				switchFragment(newContent);

			}
		});
		menu_ic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newContent =   new ICFragment();
				switchFragment(newContent);

			}
		});
		menu_near.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newContent =   new NearFragment();
				switchFragment(newContent);

			}
		});
		menu_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newContent =  new MessageFragment();
				switchFragment(newContent);

			}
		});
		menu_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newContent =  new FavFragment();
				switchFragment(newContent);

			}
		});
		menu_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newContent =   new SystemFragment();
				switchFragment(newContent);

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration happens after onViewCreated has bound the views that onReceive writes to.
		registReceiver();
		// A forecast fetched before this menu existed shows at once.
		if (MyApplication.weatherInfo != null)
			receiver.onReceive(getActivity(), new Intent(MyApplication.ACTION_WEATHER));
	}

	
	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in registReceiver on the same activity.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	private void switchFragment(Fragment fragment) {
		// Clicks after detach, or under a host other than HomeActivity, are ignored.
		if (getActivity() == null)
			return;
		if (getActivity() instanceof HomeActivity) {
			HomeActivity ha = (HomeActivity) getActivity();
			ha.switchContent(fragment);
		}
	}
	private void registReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Only the two actions added to the filter arrive here, plus the direct call from
				// onActivityCreated. Any other action would fall through without effect.
				String action = intent.getAction(); 
				Log.e("action", action);

				if (action.equals(MyApplication.ACTION_WEATHER)) {
					// Checked again because a weather broadcast can arrive before any forecast is
					// stored.
					if (MyApplication.weatherInfo != null) {
						// Entries 0, 1 and 2 of the first result's weather_data fill today,
						// tomorrow and the day after, so at least three entries are needed.
						day1.setText(TimeUtil.getWeekOfDate());
						day2.setText("明天");
						day3.setText("后天");
						icon1.setImageResource(MyApplication.weatherInfo
								.getResults().get(0).getWeather_data().get(0)
								.getDayResId());
						icon2.setImageResource(MyApplication.weatherInfo
								.getResults().get(0).getWeather_data().get(1)
								.getDayResId());
						icon3.setImageResource(MyApplication.weatherInfo
								.getResults().get(0).getWeather_data().get(2)
								.getDayResId());

						// Today gets weather, temperature and wind in separate views. The other
						// two days each get weather and temperature joined by a newline in one
						// view.
						weather1.setText(MyApplication.weatherInfo
								.getResults().get(0).getWeather_data().get(0)
								.getWeather());

						temperature1.setText(MyApplication.weatherInfo
								.getResults().get(0).getWeather_data().get(0)
								.getTemperature());
						wind1.setText(MyApplication.weatherInfo
								.getResults().get(0).getWeather_data().get(0)
								.getWind());
						
						weather2.setText(MyApplication.weatherInfo
								.getResults().get(0).getWeather_data().get(1)
								.getWeather()+"\n"+
								MyApplication.weatherInfo
								.getResults().get(0).getWeather_data().get(1)
								.getTemperature());
						weather3.setText(MyApplication.weatherInfo
								.getResults().get(0).getWeather_data().get(2)
								.getWeather()+"\n"+
								MyApplication.weatherInfo
								.getResults().get(0).getWeather_data().get(2)
								.getTemperature());

					}

				} else if (action.equals(MyApplication.ACTION_CHANGECITY)) {
					if (MyApplication.getCityInfo() != null) {
						city.setText(MyApplication.getCityInfo().cityName);

					}

				}

			}
		};

		// An IntentFilter with a category still matches broadcasts that carry no categories, so
		// the plain action broadcasts are received.
		IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addAction(MyApplication.ACTION_WEATHER);
		filter.addAction(MyApplication.ACTION_CHANGECITY);

		// Registered on the activity, so delivery continues until onDestroy unregisters it.
		getActivity().registerReceiver(receiver, filter);

	}
}
