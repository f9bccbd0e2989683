/*
 * Array adapter of OnlineResult rows. It builds a new SearchListView for every position, ignoring
 * convertView, and passes itself so the row checkboxes can report back.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.TorvoVio.OnlinePlayer.util.SelectableArrayAdapter;

import java.util.List;

public class SearchListAdapter extends SelectableArrayAdapter<OnlineResult> {
	public SearchListAdapter(Context context, List<OnlineResult> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, boolean selected) {
		return new SearchListView(getContext(), this, getItem(position), selected);
	}
	


}
