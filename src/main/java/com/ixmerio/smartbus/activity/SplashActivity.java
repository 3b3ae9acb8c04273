/*
 * Shows a splash of advert images fetched from the server, then leaves, opening the city screen
 * first when no city is saved. onCreate requests the advert list. networkSuccess stores the banner
 * link, gives the image addresses to the pager and starts a background thread that sends
 * pageHandler a message once per wait period. The handler shows page pageNo and advances it on the
 * main thread, while the thread reads pageNo to learn when every page has had its turn. A reply
 * with no result, or a network error, skips the images and moves on at once.
 */
package com.ixmerio.smartbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixmerio.oxygen.base.OFFragmentActivity;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseGetAdvert;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SplashActivity extends OFFragmentActivity {
	ImageView imageView;
	RelativeLayout adView;
	ViewPager viewPager;
	HomeImagePager mAdapter;
	/** Advanced on the main thread and read by the page timer thread. */
	volatile int pageNo = 0;
	/**
	 * Image count from the reply; the timer thread stops once pageNo reaches it.
	 */
	int pages = 0;
	public Handler pageHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		imageView = (ImageView) this.findViewById(R.id.imageView1);
		adView = (RelativeLayout) this.findViewById(R.id.adView);
		viewPager = (ViewPager) this.findViewById(R.id.viewPager1);
		mAdapter = new HomeImagePager(this.getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);

		imageView.setVisibility(View.GONE);
		adView.setVisibility(View.VISIBLE);

		String param = PackageData.getAdvert();
		startNetwork(param, ResponseGetAdvert.class, "ResponseGetAdvert");

		// Each message shows page pageNo and then advances it, so the first message shows page 0.
		pageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				viewPager.setCurrentItem(pageNo);
				pageNo++;
			}
		};
	}

	@Override
	public void networkSuccess(NetworkMessage message) {
		ResponseGetAdvert obj = (ResponseGetAdvert) message.obj;
		// Only a missing reply or a missing result sends the user straight on.
		if (obj != null && obj.result != null) {
			MyApplication.adurl = obj.result.bannerUrl;
			ArrayList<String> pic = new ArrayList<String>();
			for (int i = 0; i < obj.result.list.data.size(); i++) {
				// Index 0 of each inner list is used as the image address.
				pic.add(obj.result.list.data.get(i).get(0));// 图片地址
			}
			pages = pic.size();
			// The wait applies to each page: with 3 pages and sec 2, messages go out at about 0, 2
			// and 4 seconds, and the loop ends at about 6, when pageNo is 3.
			final int sec = obj.result.enterAdvWaitSeconds;

			mAdapter.setData(pic);
			mAdapter.notifyDataSetChanged();
			
			// viewPager切换
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (pageNo < pages && !isFinishing()) {
						pageHandler.sendEmptyMessage(0);
						try {
							Thread.sleep(sec * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// pageNo reaches pages only after the last page has been shown and its wait
					// has passed; with no pages that is at once. A splash already left opens
					// nothing.
					if (isFinishing())
						return;
					if (MyApplication.getCityInfo() == null) {
						// 进入城市页
						Intent i = new Intent(SplashActivity.this, CityActivity.class);
						i.putExtra("firstLoad", true);
						startActivity(i);
					}
					finish();
				}
			}).start();
		} else {
			if (MyApplication.getCityInfo() == null) {
				// 进入城市页
				Intent i = new Intent(SplashActivity.this, CityActivity.class);
				i.putExtra("firstLoad", true);
				startActivity(i);
			}

			finish();
		}

	}

	@Override
	public void networkError(NetworkMessage message) {
		if (MyApplication.getCityInfo() == null) {
			// 进入城市页
			Intent i = new Intent(SplashActivity.this, CityActivity.class);
			i.putExtra("firstLoad", true);
			startActivity(i);
		}

		finish();
	}

	/**
	 * One pager page; it keeps its image address across recreation through the saved state and
	 * loads it once its image view exists.
	 */
	static public class ViewFragment extends Fragment {

		private String picInfo;
		private ImageView imageView;
		private static DisplayImageOptions mBrandImgOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

		public String getNewInfo() {
			return picInfo;
		}

		public void notifyData(String picInfo) {
			this.picInfo = picInfo;
			// Before onCreateView, sync finds no image view and does nothing, so the address is
			// only stored; onCreateView loads it later.
			sync();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null && savedInstanceState.containsKey("picInfo")) {
				picInfo = (String) savedInstanceState.getSerializable("picInfo");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.item_page, null);
			imageView = (ImageView) view.findViewById(R.id.imageView1);
			sync();
			return view;
		}

		public ViewFragment info(String picInfo) {
			this.picInfo = picInfo;
			return this;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			outState.putSerializable("picInfo", this.picInfo);
			super.onSaveInstanceState(outState);
		}

		private void sync() {
			if (imageView != null) {
				ImageLoader.getInstance().displayImage(picInfo, imageView, mBrandImgOptions);
			}
		}
	}

	/**
	 * Pager over the image addresses; returning POSITION_NONE makes notifyDataSetChanged rebuild
	 * every page after setData.
	 */
	private class HomeImagePager extends FragmentPagerAdapter {
		ArrayList<String> mData = new ArrayList<String>();

		public HomeImagePager(FragmentManager fm) {
			super(fm);
		}

		public void setData(ArrayList<String> mData) {
			this.mData.clear();
			this.mData.addAll(mData);
		}

		@Override
		public ViewFragment instantiateItem(ViewGroup container, int position) {

			// super may hand back a fragment the manager already holds, so the address for this
			// position is pushed into it here and not only in getItem.
			ViewFragment frag = (ViewFragment) super.instantiateItem(container, position);
			String info = mData.get(position);
			frag.notifyData(info);
			return frag;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Fragment getItem(int pos) {
			String info = mData.get(pos);// 根据位置返回当前视图
			return new ViewFragment().info(info);// 创建一个带参数的ViewFragment
		}
	}
}
