/*
 * Rows come from row_message and show each reminder's title and time. The adapter holds only an
 * inflater, so an adapter made once stays valid as the shared list changes.
 */
package com.ixmerio.smartbus.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;

/**
 * Lists the arrival reminders straight from MyApplication's message data on every call, newest
 * first. Changes there show after notifyDataSetChanged.
 */
public class MessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public MessageAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return MyApplication.getMessageData().list.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		return MyApplication.getMessageData().list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when reminders are added or removed.
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_message, null);
		}
		// Both texts are set on every call, so a recycled row never keeps an older reminder's
		// title or time.
		MessageInfo info = getItem(index);
		((TextView) convertView.findViewById(R.id.title)).setText(info.title);
		((TextView) convertView.findViewById(R.id.time)).setText(info.time);
		return convertView;
	}
}
