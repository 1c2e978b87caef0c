/*
 * Stand-in for the StickyGridHeaders library (not served by any registry): the adapter type that
 * StickyGridHeadersGridView groups under headers. Only what this app calls.
 */
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/** Items with the same header id form one group, shown under one header. */
	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
