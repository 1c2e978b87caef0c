/*
 * Stand-in for the StickyGridHeaders library (not served by any registry): a grid that shows its
 * adapter's group header above each group. Headers scroll with the grid; item clicks report the
 * adapter's own positions. Only what this app calls.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView {

	private StickyGridHeadersSimpleAdapter grouped;
	/** For each row shown: the adapter position, or -1 - position for a header of that item's group. */
	private final List<Integer> rows = new ArrayList<Integer>();

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignored here, so headers always scroll with the grid, whereas the library pins the current
	 * group's header at the top while sticky headers are on.
	 */
	public void setAreHeadersSticky(boolean sticky) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!(adapter instanceof StickyGridHeadersSimpleAdapter)) {
			super.setAdapter(adapter);
			return;
		}
		grouped = (StickyGridHeadersSimpleAdapter) adapter;
		super.setAdapter(new HeadersAdapter());
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				int position = grouped == null ? row : rows.get(row);
				if (position >= 0)
					listener.onItemClick(parent, view, position, id);
			}
		});
	}

	private class HeadersAdapter extends BaseAdapter {

		HeadersAdapter() {
			index();
			grouped.registerDataSetObserver(new android.database.DataSetObserver() {
				@Override
				public void onChanged() {
					index();
					notifyDataSetChanged();
				}
			});
		}

		private void index() {
			rows.clear();
			for (int i = 0; i < grouped.getCount(); i++) {
				// A header takes a single grid cell here, next to items, whereas the library gives
				// each header a full-width row and starts its group on a new row.
				if (i == 0 || grouped.getHeaderId(i) != grouped.getHeaderId(i - 1))
					rows.add(-1 - i);
				rows.add(i);
			}
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int row) {
			return rows.get(row) >= 0 ? grouped.getItem(rows.get(row)) : null;
		}

		@Override
		public long getItemId(int row) {
			return rows.get(row) >= 0 ? grouped.getItemId(rows.get(row)) : -1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int row) {
			return rows.get(row) >= 0 ? 0 : 1;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			int position = rows.get(row);
			if (position >= 0)
				return grouped.getView(position, convertView, parent);
			return grouped.getHeaderView(-1 - position, convertView, parent);
		}
	}
}
