/*
 * A drag adds to dragOffset, and each full row height becomes a setCurrentItem step through
 * itemAt, which notifies the listeners. Lifting the finger rounds a leftover of more than half a
 * row into one more step, then resets the offset. onDraw paints the rows around currentItem
 * shifted by dragOffset, so the wheel follows the finger between steps. setAdapter, setCyclic and
 * setLabel only store the value and redraw.
 */
package com.valtano.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: VISIBLE_ITEMS rows of its adapter around the current item, which sits
 * highlighted in the middle with the label after it. A vertical drag of one row height moves one
 * item; a cyclic wheel wraps at its ends.
 */
public class WheelView extends View {
	public static final int VISIBLE_ITEMS = 5;
	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * One paint is shared by the items, the highlight and the label; onDraw changes its color and
	 * alignment and puts the alignment back.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private float lastY;
	/** Drag not yet turned into whole items, under one row height either way. */
	private float dragOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		// Rows are twice the text size: 18sp at a scaled density of 2 gives 36px text and 72px
		// rows.
		itemHeight = (int) (paint.getTextSize() * 2);
	}

	public NumericWheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the items; the current item is clamped into the new range (listeners told if it moves).
	 */
	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps the old index into the new range: item 30 with 24 items becomes 23, and listeners
		// hear 30 to 23.
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to index, clamped into the adapter's range; a change is passed to the listeners as
	 * (wheel, old, new). Ignored while there is no adapter or it is empty.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count <= 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		// An unchanged index returns before notifying, so listeners only hear real moves.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		// Listeners run in the order they were added, and a listener added twice runs twice.
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** The index delta rows away, wrapped when cyclic; -1 when off a non-cyclic end. */
	private int itemAt(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count <= 0) {
			return -1;
		}
		int index = currentItem + delta;
		if (cyclic) {
			// Wraps negatives too: index -1 with 60 items gives -1 % 60 = -1, then 59.
			return ((index % count) + count) % count;
		}
		return index < 0 || index >= count ? -1 : index;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float text = 0;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0) {
			text = Math.max(paint.measureText(adapter.getItem(0)), paint.measureText(adapter.getItem(count - 1)));
		}
		if (label != null) {
			// Doubled because the item is centered: room for the label on its right needs matching
			// width on the left.
			text += paint.measureText(label) * 2;
		}
		int width = (int) text + itemHeight + getPaddingLeft() + getPaddingRight();
		// Five rows of 72px give 360px plus padding.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(0x22000000);
		canvas.drawRect(0, cy - itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
		// Half of ascent plus descent, e.g. (-30 + 8) / 2 = -11; drawing at y + 11 centers the
		// glyphs on y.
		float baseline = (paint.descent() + paint.ascent()) / 2;
		// Three rows on each side, one more than VISIBLE_ITEMS shows, so a row sliding in during a
		// drag is already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = itemAt(i);
			if (index < 0) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), cx, cy + i * itemHeight + dragOffset - baseline, paint);
		}
		if (label != null) {
			paint.setColor(Color.BLACK);
			// Aligned left so the label starts 4px after the current item's right edge; center
			// alignment is put back for the items.
			paint.setTextAlign(Paint.Align.LEFT);
			float right = cx + paint.measureText(adapter == null ? "" : adapter.getItem(currentItem)) / 2;
			canvas.drawText(label, right + 4, cy - baseline, paint);
			paint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the items above into the middle.
			while (Math.abs(dragOffset) >= itemHeight) {
				// Dragging 150px down with 72px rows steps up twice and leaves 6px.
				int step = dragOffset > 0 ? -1 : 1;
				int next = itemAt(step);
				if (next < 0) {
					// At a non-cyclic end the leftover drag is dropped, so the wheel stops at the
					// edge.
					dragOffset = 0;
					break;
				}
				setCurrentItem(next);
				dragOffset += step * itemHeight;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A leftover above half a row, say 40px of 72, counts as one more step; anything less
			// snaps back.
			if (Math.abs(dragOffset) > itemHeight / 2f) {
				int next = itemAt(dragOffset > 0 ? -1 : 1);
				if (next >= 0) {
					setCurrentItem(next);
				}
			}
			dragOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
