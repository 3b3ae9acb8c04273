/*
 * Inflates one layout and switches it between three states: fetching, with a spinner and a fixed
 * message; finished, with text from the caller; and failed, with text from the caller and a
 * refresh button. Each show method sets the visibility of every child itself, so the states can be
 * entered in any order. getRefreshButton lets callers attach their own click handler.
 */
package com.ixmerio.oxygen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerio.oxygen.R;

public class OFFootView extends RelativeLayout {
	private ProgressBar progressBar;
	private TextView    tv_geting;
	private TextView    tv_getFailure;
	private TextView    tv_getFinish;
	private Button      btn_refresh;
	
	public OFFootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setupView(context);
	}
	
	public OFFootView(Context context) {
		super(context);
		this.setupView(context);
	}
	/**
	 * 初始化视图
	 * @param context
	 */
	public void setupView(Context context){
		// Inflates from this.getContext() rather than the parameter; both constructors pass the
		// same context to super, so the two are the same.
		LayoutInflater.from(this.getContext()).inflate(R.layout.of_footview, this);
		
		this.progressBar        = (ProgressBar)findViewById(R.id.foot_wait);
		this.tv_geting         = (TextView)findViewById(R.id.foot_geting);
		this.tv_getFailure     = (TextView)findViewById(R.id.foot_failure);
		this.tv_getFinish         = (TextView)findViewById(R.id.foot_getfinish);
		this.btn_refresh        = (Button)findViewById(R.id.foot_refresh);
	}
	
	public Button getRefreshButton(){
		return this.btn_refresh;
	}
	
	/**
	 * 显示正在获取轮廓
	 */
	public void showGetingProgress(){
		this.progressBar.setVisibility(VISIBLE);
		
		this.tv_geting.setVisibility(VISIBLE);
		// This message is fixed, while the finished and failed states take their text from the
		// caller.
		this.tv_geting.setText("正在获取数据...");
		
		this.tv_getFailure.setVisibility(GONE);
		this.tv_getFinish.setVisibility(GONE);
		btn_refresh.setVisibility(GONE);
	}
	
	/**
	 * 显示完成轮廓
	 * @param result
	 */
	public void showGetFinishText(String result){
		this.progressBar.setVisibility(GONE);
		this.tv_geting.setVisibility(GONE);
		this.tv_getFailure.setVisibility(GONE);
		this.tv_getFinish.setVisibility(VISIBLE);
		btn_refresh.setVisibility(GONE);
		this.tv_getFinish.setText(result);
	}
	
	/**
	 * 显示获取失败轮廓
	 * @param result
	 */
	public void showRefreshButton(String result){
		this.progressBar.setVisibility(GONE);
		this.tv_getFailure.setVisibility(VISIBLE);
		this.tv_getFailure.setText(result);
		this.tv_getFinish.setVisibility(GONE);
		this.tv_geting.setVisibility(GONE);
		btn_refresh.setVisibility(VISIBLE);
	}
}
