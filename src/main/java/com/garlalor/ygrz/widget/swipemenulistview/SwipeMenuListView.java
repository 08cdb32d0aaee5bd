/*
 * Wraps each row of the caller's adapter in a RowLayout that holds the adapter's view under a
 * MenuView, and moves that row from touch handling that runs in a fixed order: down() records the
 * touch and closes any open row, startsSwipe() decides whether the motion is a horizontal swipe,
 * and onTouchEvent slides the row with the finger and snaps it open or shut on release. The fields
 * touchRow and openRow, together with each RowLayout's offset, are the state that these steps and
 * the menu item clicks share. MenuAdapter rebuilds a row's menu on every getView and resets its
 * offset to 0, so a recycled row starts closed.
 */
package com.garlalor.ygrz.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left under the finger to show a menu built by the
 * SwipeMenuCreator. A row slid more than half the menu's width stays open; touching another row,
 * or the open row outside its menu, closes it. A tap on a menu item calls
 * OnMenuItemClickListener.onMenuItemClick(row position, the row's menu, item index) and closes
 * the row. Positions are those of the adapter given to setAdapter.
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	private final int touchSlop;
	private float downX, downY;
	private int downOffset;
	private boolean swiping;
	/** The tap that closed an open row is eaten, so it does not also click the row. */
	private boolean eatTouch;
	private RowLayout touchRow;
	private RowLayout openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Motion within this many pixels is not counted as a swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// Taking the DOWN here routes the rest of the gesture to onTouchEvent, which swallows
			// it, so the child row never sees the press.
			if (eatTouch) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startsSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// When onInterceptTouchEvent has already handled this DOWN, calling down() a second time
		// would clear eatTouch, because openRow is null by then.
		if (action == MotionEvent.ACTION_DOWN && ev.getEventTime() != lastDownTime) {
			down(ev);
		}
		if (eatTouch) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				eatTouch = false;
			}
			return true;
		}
		// Only a gesture that becomes a swipe after the list itself took the touches reaches this
		// point, for example one that started on a row's content.
		if (action == MotionEvent.ACTION_MOVE && !swiping && startsSwipe(ev)) {
			// Let the list drop its press and its own scrolling of this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (swiping) {
			if (action == MotionEvent.ACTION_MOVE) {
				// setOffset clamps the result to [-menuWidth, 0]. For an open row with offset -200
				// dragged 50 px to the right, the new offset is -150.
				touchRow.setOffset(downOffset + (int) (ev.getX() - downX));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swiping = false;
				// Snaps to the nearer end. With menuWidth 200, an offset of -101 opens the row and
				// -100 closes it, because the comparison is strict.
				if (-touchRow.offset > touchRow.menuWidth() / 2) {
					touchRow.setOffset(-touchRow.menuWidth());
					openRow = touchRow;
				} else {
					touchRow.setOffset(0);
					if (openRow == touchRow) {
						openRow = null;
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private long lastDownTime = -1;

	private void down(MotionEvent ev) {
		lastDownTime = ev.getEventTime();
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		eatTouch = false;
		touchRow = rowAt((int) downX, (int) downY);
		downOffset = touchRow == null ? 0 : touchRow.offset;
		if (openRow != null) {
			// The menu starts at the content's shifted right edge. With left 0, width 480 and
			// offset -200, a touch at x >= 280 is on the menu and leaves the row open.
			boolean onMenu = touchRow == openRow && downX >= openRow.getLeft() + openRow.getWidth() + openRow.offset;
			if (!onMenu) {
				openRow.setOffset(0);
				openRow = null;
				eatTouch = true;
			}
		}
	}

	private boolean startsSwipe(MotionEvent ev) {
		// A row with no menu items has a width of 0 and never swipes. A gesture being eaten cannot
		// swipe either.
		if (touchRow == null || touchRow.menuWidth() == 0 || eatTouch) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Needs motion past the slop that is more horizontal than vertical. Once set, swiping
		// stays true until the next down().
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			swiping = true;
			// Stops any parent from taking the rest of the gesture, for example a vertical
			// scroller.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return swiping;
	}

	private RowLayout rowAt(int x, int y) {
		int pos = pointToPosition(x, y);
		if (pos == INVALID_POSITION) {
			return null;
		}
		// pointToPosition returns an adapter position, and the child index is that position minus
		// the first visible one. Headers and footers are not RowLayouts and give null.
		View v = getChildAt(pos - getFirstVisiblePosition());
		return v instanceof RowLayout ? (RowLayout) v : null;
	}

	/**
	 * Receives taps on menu items.
	 */
	public static interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * A row: the adapter's view, and over it a MenuView whose items sit just past the row's right
	 * edge. The content and the items are moved by offset (0 closed, -menuWidth open).
	 */
	private class RowLayout extends FrameLayout {
		View content;
		MenuView menuView;
		SwipeMenu menu;
		int position;
		int offset;

		RowLayout(Context context) {
			super(context);
			menuView = new MenuView(context);
			addView(menuView);
		}

		void setContent(View v) {
			if (content == v) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = v;
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			int h = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
			// Index 0 keeps the content below menuView, so the menu items are drawn over it. The
			// content keeps its own height, or WRAP_CONTENT when it has no LayoutParams.
			addView(v, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		}

		void setMenu(SwipeMenu m) {
			menu = m;
			menuView.removeAllViews();
			List<SwipeMenuItem> items = m.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				LinearLayout box = new LinearLayout(getContext());
				box.setGravity(android.view.Gravity.CENTER);
				if (item.getBackground() != null) {
					box.setBackgroundDrawable(item.getBackground());
				}
				if (item.getIcon() != 0) {
					ImageView iv = new ImageView(getContext());
					iv.setImageResource(item.getIcon());
					box.addView(iv);
				}
				box.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onMenuItemClickListener != null) {
							// position is read at click time, so a recycled row reports the row it
							// now shows.
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
						setOffset(0);
						if (openRow == RowLayout.this) {
							openRow = null;
						}
					}
				});
				menuView.addView(box, new ViewGroup.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		/**
		 * The sum of the item widths, and 0 when there is no menu or no items.
		 */
		int menuWidth() {
			int w = 0;
			if (menu != null) {
				for (SwipeMenuItem item : menu.getMenuItems()) {
					w += item.getWidth();
				}
			}
			return w;
		}

		void setOffset(int x) {
			// Content and items move by the same amount, so items laid out just past the right
			// edge slide into view as the content slides out.
			offset = Math.max(-menuWidth(), Math.min(0, x));
			if (content != null) {
				content.setTranslationX(offset);
			}
			for (int i = 0; i < menuView.getChildCount(); i++) {
				menuView.getChildAt(i).setTranslationX(offset);
			}
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			int w = right - left;
			int h = bottom - top;
			if (content != null) {
				content.layout(0, 0, w, h);
			}
			// menuView is sized here to the whole row, not in onMeasure, so it covers the row that
			// onMeasure sized from the content.
			menuView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			menuView.layout(0, 0, w, h);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (content == null) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			// The width is whatever the list offers. The height is the content's, so the menu
			// never makes a row taller.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), content.getMeasuredHeight());
		}
	}

	/**
	 * Covers the row; lays its items out side by side from its right edge on, where they are
	 * clipped away until moved in. Touches that hit no item fall through to the row's content.
	 */
	private static class MenuView extends ViewGroup {
		MenuView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int h = MeasureSpec.getSize(heightMeasureSpec);
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				// Each item gets exactly its SwipeMenuItem width and the full row height.
				v.measure(MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The first item starts at the right edge and each next one sits to its right. At
			// offset -menuWidth, together they fill the rightmost menuWidth pixels.
			int x = r - l;
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				v.layout(x, 0, x + v.getMeasuredWidth(), b - t);
				x += v.getMeasuredWidth();
			}
		}
	}

	/**
	 * Wraps each row of the caller's adapter in a RowLayout with a fresh menu from the creator.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowLayout row;
			View old = null;
			if (convertView instanceof RowLayout) {
				row = (RowLayout) convertView;
				// The recycled row's old content is handed back to the wrapped adapter as its
				// convertView. The view types are passed straight through, so the wrapped adapter
				// gets a view of the type it made for that slot.
				old = row.content;
			} else {
				row = new RowLayout(getContext());
			}
			row.setContent(adapter.getView(position, old, row));
			row.position = position;
			SwipeMenu menu = new SwipeMenu(getContext());
			if (menuCreator != null) {
				// With no creator the menu stays empty, so the row cannot be swiped.
				menuCreator.create(menu);
			}
			row.setMenu(menu);
			// The recycled row now shows another position, so it must no longer count as the open
			// row.
			if (openRow == row) {
				openRow = null;
			}
			row.setOffset(0);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
