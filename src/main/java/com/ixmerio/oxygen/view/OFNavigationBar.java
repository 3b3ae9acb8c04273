/*
 * Title bar inflated with a title and left and right buttons. Backgrounds for the bar and each
 * button can come from XML attributes. The right button starts hidden and appears once a click
 * listener is set on it, while the left button keeps the visibility the layout gives it. The other
 * methods pass text, listeners and visibility on to the child views.
 */
package com.ixmerio.oxygen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerio.oxygen.R;

public class OFNavigationBar extends RelativeLayout {
	private TextView title;
	private Button left_btn;
	private Button right_btn;
	private int resId_background;
	private int resId_left_btn_background;
	private int resId_right_btn_background;
	
	public OFNavigationBar(Context context) {
		this(context, null, 0);
	}
	
	public OFNavigationBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors pass defStyle 0, which obtainStyledAttributes treats as no default
	 * style attribute.
	 */
	public OFNavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The bar, left button and right button backgrounds. 0 keeps the layout default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OxygenUI, defStyle, 0);
		
		resId_background = a.getResourceId(R.styleable.OxygenUI_of_background, 0);
		resId_left_btn_background = a.getResourceId(R.styleable.OxygenUI_of_btn_left_background, 0);
		resId_right_btn_background = a.getResourceId(R.styleable.OxygenUI_of_btn_right_background, 0);
		a.recycle();
		
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.of_navigationbar, this);
		
		title     = (TextView)this.findViewById(R.id.of_title);
		left_btn  = (Button)this.findViewById(R.id.of_btn_left);
		right_btn = (Button)this.findViewById(R.id.of_btn_right);
		
		if(resId_background != 0){
			this.setBackgroundResource(resId_background);
		}
		if(resId_left_btn_background != 0){
			left_btn.setBackgroundResource(resId_left_btn_background);
		}
		if(resId_right_btn_background != 0){
			right_btn.setBackgroundResource(resId_right_btn_background);
		}
		// Stays hidden until setRightBtnOnClickListener; setRightBtnVisible can override this
		// either way later.
		right_btn.setVisibility(View.GONE);
	}
	
	public void setLeftBtnOnClickListener(OnClickListener l) {
		left_btn.setOnClickListener(l);
	}
	public void setLeftBtnText(String text) {
		left_btn.setText(text);
	}
	/**
	 * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE), not a boolean.
	 */
	public void setLeftBtnVisible(int f) {
		left_btn.setVisibility(f);
	}
	
	public void setRightBtnOnClickListener(OnClickListener l) {
		right_btn.setOnClickListener(l);
		// Setting any listener, null included, makes the button visible.
		right_btn.setVisibility(View.VISIBLE);
	}
	public void setRightBtnText(String text) {
		right_btn.setText(text);
	}
	public void setRightBtnVisible(int f) {
		right_btn.setVisibility(f);
	}
	
	public void setTitle(String text) {
		title.setText(text);
	}
	public String getLeftBtnText() {
		return left_btn.getText().toString();
	}
	public String getRightBtnText() {
		return right_btn.getText().toString();
	}
}
