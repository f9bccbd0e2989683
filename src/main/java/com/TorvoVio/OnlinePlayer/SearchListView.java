/*
 * A list row for one OnlineResult. It inflates search_row into itself and fills a checkbox and six
 * text views: title, comment, country, category, rate info and live info. Checking or unchecking
 * the box calls the adapter's itemChecked with this row's result.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchListView extends LinearLayout {
	private SearchListAdapter adapter;
	private OnlineResult result;
	
	public OnlineResult getResult() {
		return result;
	}

	public SearchListView(Context context, SearchListAdapter a_adapter, OnlineResult a_result, boolean initialyChecked) {
		super(context);
		
		adapter = a_adapter;
		result = a_result;

		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflated with a null parent, so layout parameters on the root of search_row are not
		// applied.
		addView(inflater.inflate(R.layout.search_row, null));

		setData(result, initialyChecked);
	}
	
	
     /**
      * Reports checkbox changes to the adapter for the result this row was built with.
      */
     private CompoundButton.OnCheckedChangeListener itemSelection =
    	new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			adapter.itemChecked(result, isChecked);
			
		}
		
	};

	private void setData(OnlineResult a_result, boolean initialyChecked) {
		CheckBox check 			 = (CheckBox)findViewById(R.id.result_check);
		// The initial state is set before the listener is attached, so building a row does not
		// call itemChecked.
		check.setChecked(initialyChecked);
		check.setOnCheckedChangeListener(itemSelection);
		
		TextView title 			 = (TextView)findViewById(R.id.result_title);
		TextView comment 		 = (TextView)findViewById(R.id.result_comment);
		TextView country 		 = (TextView)findViewById(R.id.result_country);
		TextView category 		 = (TextView)findViewById(R.id.result_category);
		TextView rate_info 		 = (TextView)findViewById(R.id.result_rate_info);
		TextView live_info 		 = (TextView)findViewById(R.id.result_live_info);

		title.setText(a_result.getTitle());
		comment.setText(a_result.getComment());
		country.setText(a_result.getCountry());
		category.setText(a_result.getCategory());
		rate_info.setText(a_result.getRateInfo());
		live_info.setText(a_result.getLiveInfo());
	}
}
