/*
 * Shows every item of a ListAdapter as a child of one horizontal LinearLayout inside a
 * HorizontalScrollView. setAdapter registers an observer whose change and invalidation callbacks
 * both rebuild the row from scratch, so after any notification the row matches the adapter's
 * current count.
 */
package cn.fensalin.hairstyle.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表: lays the adapter's views out in one row that scrolls horizontally, and rebuilds them
 * whenever the adapter's data changes.
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout mRow;
	private ListAdapter mAdapter;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter stops its later changes from rebuilding a row it no
		// longer feeds.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fillRow();
	}

	private void fillRow() {
		// Nothing is recycled: every child is dropped, and getView gets a null convertView, so
		// each item view is built anew.
		mRow.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mRow.addView(mAdapter.getView(i, null, mRow));
		}
	}
}
