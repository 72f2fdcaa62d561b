/*
 * A horizontal list that rebuilds all its children on every layout. Each adapter item is created
 * anew, measured to the full height and placed side by side, shifted left by mOffset. Dragging
 * changes mOffset within the content width and asks for a new layout. A touch that never moves
 * past the touch slop counts as a tap and clicks the child under it. Adapter changes also trigger
 * a layout through the observer.
 */
package hs.app.gomanila.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its items side by side and scrolls sideways. A tap on an item reaches the
 * OnItemClickListener with that item's position.
 */
public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Kept between 0 and the content width minus the view width, so the last item's right edge
	 * never moves left of the view's right edge.
	 */
	private int mOffset; // pixels scrolled from the first item
	/**
	 * The total of the measured child widths from the last layout; dragging is clamped against it.
	 */
	private int mContentWidth;
	private float mDownX, mLastX;
	private boolean mDragging;
	/**
	 * How far a finger may move before the touch counts as a drag.
	 */
	private final int mTouchSlop;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		// A new adapter starts scrolled to its first item.
		mOffset = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children are thrown away and recreated on each pass, so scrolling means another full
		// layout.
		removeAllViewsInLayout();
		if (mAdapter == null)
			return;
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null)
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(child, -1, lp, true);
			// A positive width is used exactly. WRAP_CONTENT and MATCH_PARENT are negative, so
			// those children are measured at their natural width. Two items 120 and 80 wide with
			// mOffset 50 land at -50 to 70 and 70 to 150.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x - mOffset, 0, x - mOffset + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		mContentWidth = x;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is intercepted for onTouchEvent, so children never get touches; taps arrive
		// through performItemClick.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop)
				mDragging = true;
			if (mDragging) {
				int max = Math.max(0, mContentWidth - getWidth());
				// Moving the finger left raises the offset: going from x 200 to x 150 adds 50.
				// With content 500 wide and a view 300 wide, the maximum is 200, so the offset
				// stays between 0 and 200.
				mOffset = Math.max(0, Math.min(max, mOffset + (int) (mLastX - ev.getX())));
				requestLayout();
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Children are added in adapter order, so the child index is also the adapter
					// position. Child bounds already include the scroll offset.
					if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
			}
			break;
		}
		// Returning true for every action keeps the rest of the gesture coming here.
		return true;
	}
}
