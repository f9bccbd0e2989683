/*
 * A list row for one OnlineResult, inflated from search_row. It shows the title and, at the
 * channel level only, the comment, country and category. Its checkbox reports each change to the
 * owning OnlineListAdapter through itemChecked.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OnlineListView extends LinearLayout {

	private OnlineListAdapter adapter;
	private OnlineResult result;

	public OnlineResult getResult() {
		return result;
	}

	public OnlineListView(Context ctx, OnlineListAdapter adapter, OnlineResult res, boolean initialyChecked) {
		super(ctx);
		this.adapter = adapter;
		this.result = res;
		addView(inflate(ctx, R.layout.search_row, null));		

		// Update all text views in the child
		setData(res, initialyChecked);
	}

	private void setData(final OnlineResult result, final boolean initialyChecked) {
		final CheckBox check = (CheckBox) findViewById(R.id.result_check);

		// Checkbox changes are forwarded to the adapter
		check.setChecked(initialyChecked);
		check.setOnCheckedChangeListener(itemSelection);

		final TextView titleView = (TextView) findViewById(R.id.result_title);
		final TextView commentView = (TextView) findViewById(R.id.result_comment);
		final TextView countryView = (TextView) findViewById(R.id.result_country);
		final TextView categoryView = (TextView) findViewById(R.id.result_category);

		titleView.setText(result.getTitle());
		// Only LEVEL_CHANNELS results fill the three extra lines; at other levels those lines are
		// removed with GONE. Nothing ever restores them, since the adapter builds a new row for
		// each call.
		if (result.getLevel() == OnlineResult.LEVEL_CHANNELS) {
			commentView.setText(result.getComment());
			countryView.setText(result.getCountry());
			categoryView.setText(result.getCategory());
		} else {
			commentView.setVisibility(View.GONE);
			countryView.setVisibility(View.GONE);
			categoryView.setVisibility(View.GONE);
		}		
	}

	private CompoundButton.OnCheckedChangeListener itemSelection = new CompoundButton.OnCheckedChangeListener () {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			adapter.itemChecked(result, isChecked);
		}           
	};

}
