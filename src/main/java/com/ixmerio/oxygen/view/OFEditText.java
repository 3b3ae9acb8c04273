/*
 * Compound input field that inflates a label, an EditText and a clear icon into this layout, and
 * passes most editing calls on to the inner EditText. A text watcher and a focus listener together
 * decide whether the clear icon shows: it needs non-empty text, focus and the deleteable flag.
 * Tapping the icon empties the text, which hides it again. The watcher also passes every text
 * event to an optional OFTextWatcherListener, and focus changes set this layout's selected state.
 */
package com.ixmerio.oxygen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerio.oxygen.R;

public class OFEditText extends RelativeLayout {
	public interface OFTextWatcherListener{
		public void onTextChanged(CharSequence s, int start, int before, int count);
		public void beforeTextChanged(CharSequence s, int start, int count, int after);
		public void afterTextChanged(Editable s);
	}
	private OFTextWatcherListener listener;
	private int resId_background;
	private boolean deleteable = true;
	
	private ImageView mDeleteIcon;
	private TextView mLable;
	private EditText mEditText;
	
	public OFEditText(Context context) {
		this(context, null);
	}
	public OFEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The array is recycled before init runs, so only the resolved background id is kept.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OxygenUI);
		
		// 0 means unset and keeps the layout's own background.
		resId_background = a.getResourceId(R.styleable.OxygenUI_of_background, 0);
		a.recycle();

		init(context);
	}
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.of_edittext, this);
		
		if(resId_background != 0){
			this.setBackgroundResource(resId_background);
		}
		
		mLable = (TextView)this.findViewById(R.id.label);
		// The label stays hidden until setLabel or setLableIcon shows it.
		mLable.setVisibility(GONE);
		mEditText = (EditText)this.findViewById(R.id.editText);
		// The watcher and the focus listener both use mDeleteIcon, which is assigned further down
		// in init; nothing in between changes the text or focus.
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(listener != null){
					listener.onTextChanged(s, start, before, count);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(listener != null){
					listener.beforeTextChanged(s, start, count, after);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(deleteable){
					// Typing "a" while focused shows the icon, and clearing back to "" hides it.
					// With deleteable false the watcher leaves the icon as it is.
					if(!s.toString().equals("") && mEditText.hasFocus()){
						mDeleteIcon.setVisibility(VISIBLE);
					}else{
						mDeleteIcon.setVisibility(GONE);
					}
				}
				if(listener != null){
					listener.afterTextChanged(s);
				}
			}
		});
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					OFEditText.this.setSelected(true);
					// getText() is this class's method and returns the inner text as a String.
					// Losing focus always hides the icon, even with deleteable false.
					if(deleteable && OFEditText.this.getText().length() > 0){
						mDeleteIcon.setVisibility(VISIBLE);
					}
				}else{
					OFEditText.this.setSelected(false);
					mDeleteIcon.setVisibility(GONE);
				}
			}
		});
		
		mDeleteIcon = (ImageView)this.findViewById(R.id.icon);
		mDeleteIcon.setClickable(true);
		mDeleteIcon.setVisibility(GONE);
		mDeleteIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting "" fires afterTextChanged, which hides the icon and notifies the
				// listener.
				mEditText.setText("");
			}
		});
	}
	/**
	 * 请求编辑框获得焦点
	 * @return
	 */
	public boolean requestEditextFocus(){
		return mEditText.requestFocus();
	}
	@Override
	public void setEnabled(boolean f){
		mEditText.setEnabled(f);
	}
	/**
	 * 设置删除按钮是否显示
	 * @param deleteable
	 */
	public void setDeleteable(boolean deleteable){
		// Read only on later text or focus events; an icon already showing stays until focus is
		// lost.
		this.deleteable = deleteable;
	}
	
	/**
	 * 设置左边标签文本
	 * @param lable
	 */
	public void setLabel(String lable){
		// Null or empty hides the label; otherwise the text replaces any icon set by setLableIcon.
		if(lable != null && !lable.equals("")){
			mLable.setVisibility(VISIBLE);
			mLable.setText(lable);
			mLable.setCompoundDrawables(null, null, null, null);
		}else{
			mLable.setVisibility(GONE);
		}
	}
	/**
	 * 设置左边标签文本
	 * @param id
	 */
	public void setLabel(int id){
		// Unlike the String overload, this always shows the label, even when the resource string
		// is empty.
		String lable = getResources().getString(id);
		mLable.setVisibility(VISIBLE);
		mLable.setText(lable);
		mLable.setCompoundDrawables(null, null, null, null);
	}
	/**
	 * 设置标签文本图标
	 * @param resId
	 */
	public void setLableIcon(int resId){
		Drawable icon = getResources().getDrawable(resId);
		// setCompoundDrawables needs explicit bounds, so the icon gets its intrinsic size; the
		// text is cleared so only the right-side icon shows.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		mLable.setVisibility(VISIBLE);
		mLable.setText("");
		mLable.setCompoundDrawables(null, null, icon, null);
	}
	
	public void setText(CharSequence text){
		mEditText.setText(text);
	}
	public void setText(int resid){
		mEditText.setText(resid);
	}
	public void setHint(int resid){
		mEditText.setHint(resid);
	}
	public void setHint(CharSequence hint){
		mEditText.setHint(hint);
	}
	public String getText(){
		return mEditText.getText().toString();
	}
	public void setImeOptions(int imeOptions){
		mEditText.setImeOptions(imeOptions);
	}
	public void setTransformationMethod(TransformationMethod method){
		mEditText.setTransformationMethod(method);
	}
	public void clearComposingText(){
		mEditText.clearComposingText();
	}
	public void setRawInputType(int type){
		mEditText.setRawInputType(type);
	}
	public void setInputType(int type){
		mEditText.setInputType(type);
	}
	public void setListener(OFTextWatcherListener listener){
		this.listener = listener;
	}
	public EditText getEditText(){
		return mEditText;
	}
	public int getSelectionStart(){
		return mEditText.getSelectionStart();
	}
	public int getSelectionEnd(){
		return mEditText.getSelectionEnd();
	}
	public void setSelection(int index){
		mEditText.setSelection(index);
	}
	public void setLines(int n){
		mEditText.setLines(n);
	}
}
