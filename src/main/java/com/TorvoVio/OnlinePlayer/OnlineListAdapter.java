/*
 * An array adapter over OnlineResult whose getView receives each row's selection state and builds
 * a new OnlineListView for it every time, without reusing convertView.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.TorvoVio.OnlinePlayer.util.SelectableArrayAdapter;

import java.util.List;

public class OnlineListAdapter extends SelectableArrayAdapter <OnlineResult> {

	public OnlineListAdapter(Context context, List<OnlineResult> results) {
		super(context, results);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, boolean selected) {
		return new OnlineListView(getContext(), this, getItem(position), selected);
	}

}
