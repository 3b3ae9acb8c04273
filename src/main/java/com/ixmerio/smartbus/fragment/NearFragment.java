/*
 * Shows a two-level list of nearby place categories loaded from the server, plus a keyword box,
 * and opens SearchPoiActivity for a tapped subcategory or a typed keyword. The category request
 * starts in the constructor. networkSuccess turns the reply into four parallel arrays of names and
 * ids, and the expandable adapter reads those arrays on each call, reporting zero groups while
 * they are still null. Tapping a child sends the name and id at the same group and child indexes,
 * so the name and id arrays must keep matching shapes.
 */
package com.ixmerio.smartbus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerio.oxygen.base.OFFragment;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.activity.SearchPoiActivity;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseCategory;
import com.ixmerio.smartbus.data.net.ResponseCategory.Category;
import com.ixmerio.smartbus.data.net.ResponseCategory.SubCategory;

import java.util.ArrayList;

public class NearFragment extends OFFragment {

	MyExpandableListAdapter adapter;

	/**
	 * groups[i] and groupsId[i] are the name and id of category i, and children[i][j] and
	 * childrenId[i][j] are its subcategory j; all four stay null until a reply arrives.
	 */
	String[] groups;
	String[] groupsId;
	String[][] children;
	String[][] childrenId;

	ExpandableListView listView;
	/**
	 * Kept from onCreateView for the adapter's row inflation, so rows can only be built after the
	 * view was created.
	 */
	LayoutInflater inflater;

	public NearFragment() {

		// The fields are still null during construction, so this test always passes and the
		// request is sent once per new instance, before any view exists.
		if (groups == null || children == null) {
			String param = PackageData.getCategory();
			startNetwork(param, ResponseCategory.class, "ResponseCategory");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		this.inflater = inflater;
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_near, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final OFNavigationBar nav = (OFNavigationBar) view.findViewById(R.id.oFNavigationBar1);
		nav.setTitle("附近搜索");
		nav.setLeftBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeActivity activity = (HomeActivity) getActivity();
				activity.showMenu();
			}
		});

		listView = (ExpandableListView) view.findViewById(R.id.expandableListView1);
		adapter = new MyExpandableListAdapter();
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {

				Intent i = new Intent(getActivity(), SearchPoiActivity.class);
				// Passes the subcategory name as "type" and its id as "subCatoryId"; the indexes
				// come from rows the adapter built from these same arrays.
				i.putExtra("type", children[groupPosition][childPosition]);
				i.putExtra("subCatoryId", childrenId[groupPosition][childPosition]);

				startActivity(i);

				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
		listView.expandGroup(0);

		final EditText editText = (EditText) view.findViewById(R.id.editText1);

		ImageButton button = (ImageButton) view.findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = editText.getText().toString();
				// An empty box does nothing; otherwise the fixed type string marks a keyword
				// search and the typed text goes under "key".
				if (!TextUtils.isEmpty(key)) {
					Intent i = new Intent(getActivity(), SearchPoiActivity.class);
					i.putExtra("type", "附近关键字搜索");
					i.putExtra("key", key);
					startActivity(i);
				}
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void networkSuccess(NetworkMessage message) {

		ResponseCategory obj = (ResponseCategory)message.obj;
		// An unreadable reply or a server error is ignored as networkError ignores its errors.
		if(obj == null || obj.error != null) {
			return;
		}
		ArrayList<Category> categorylist = obj.result.categorylist;

		// Arrays are sized from the category count, and each inner pair from that category's
		// subcategory count; with 3 categories holding 4, 0 and 2 entries, children gets rows of
		// length 4, 0 and 2.
		groups = new String[categorylist.size()];
		groupsId = new String[groups.length];
		children = new String[groups.length][];
		childrenId = new String[groups.length][];

		for(int i = 0; i < categorylist.size();i++) {
			Category category = categorylist.get(i);
			groups[i] = category.mainCategoryName;
			groupsId[i] = category.mainCategoryId;
			ArrayList<SubCategory> subCategoryList = category.list;
			children[i] = new String[subCategoryList.size()];
			childrenId[i] = new String[subCategoryList.size()];
			for(int j = 0; j < subCategoryList.size();j++) {
				SubCategory subCategory = subCategoryList.get(j);
				children[i][j] = subCategory.subCategoryName;
				childrenId[i][j] = subCategory.subCategoryId;
			}
		}

		// The adapter reads these fields directly, so it is notified only after every array is
		// filled. Before onViewCreated there is no adapter yet; the one it makes reads the filled
		// arrays.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void networkError(NetworkMessage message) {

	}

	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Null arrays mean no reply yet; getChildrenCount then reports 0, so no child position
			// is asked for.
			return children == null ? null : children[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children == null ? 0 : children[groupPosition].length;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {

			// Each call inflates a fresh row from the layout and sets its name from getChild.
			LinearLayout view = (LinearLayout)inflater.inflate(R.layout.row_near_item, null, false);
			TextView textView = (TextView) view.findViewById(R.id.name);
			textView.setText(getChild(groupPosition, childPosition).toString());
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups == null ? null : groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			// Zero groups while the arrays are null, so getGroupView is reached only once groups
			// is filled and getGroup does not return null there.
			return groups == null ? 0 : groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			LinearLayout view = (LinearLayout)inflater.inflate(R.layout.row_near_title, null, false);
			TextView textView = (TextView) view.findViewById(R.id.name);
			textView.setText(getGroup(groupPosition).toString());

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Ids are the positions themselves, as returned by getGroupId and getChildId.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}
