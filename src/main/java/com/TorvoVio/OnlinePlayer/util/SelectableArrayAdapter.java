package com.TorvoVio.OnlinePlayer.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter that keeps a selection of its items. Rows are built by the subclass's
 * getView(position, convertView, parent, selected). A change of selection is reported to the
 * listener when the caller asks for it (the rows' check boxes always do).
 */
public abstract class SelectableArrayAdapter<T> extends ArrayAdapter<T> {

	public interface OnSelectedChangedListenerEx {
		void onSelectedResultsChangedEx(int index, boolean selected);
	}

	private final List<T> mSelected = new ArrayList<T>();
	private OnSelectedChangedListenerEx mSelectedChangedListener = null;

	public SelectableArrayAdapter(Context context, List<T> objects) {
		this(context, objects, null);
	}

	public SelectableArrayAdapter(Context context, List<T> objects, OnSelectedChangedListenerEx listener) {
		super(context, 0, objects);
		mSelectedChangedListener = listener;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent, boolean selected);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent, isItemChecked(getItem(position)));
	}

	/**
	 * Called by the rows' check boxes.
	 */
	public void itemChecked(T item, boolean checked) {
		checkItem(item, checked, true);
	}

	public boolean isItemChecked(T item) {
		return mSelected.contains(item);
	}

	/**
	 * Only a real change of the selection is reported, and only when notifyListener is set.
	 */
	public void checkItem(T item, boolean checked, boolean notifyListener) {
		boolean changed;
		if (checked) {
			changed = !mSelected.contains(item) && mSelected.add(item);
		} else {
			changed = mSelected.remove(item);
		}
		if (changed && notifyListener && mSelectedChangedListener != null) {
			mSelectedChangedListener.onSelectedResultsChangedEx(getPosition(item), checked);
		}
	}

	/**
	 * A copy, in the order the items were selected.
	 */
	public List<T> getSelected() {
		return new ArrayList<T>(mSelected);
	}

	public void clearSelection() {
		mSelected.clear();
	}

	@Override
	public void remove(T object) {
		mSelected.remove(object);
		super.remove(object);
	}

	@Override
	public void clear() {
		mSelected.clear();
		super.clear();
	}

	/**
	 * Replaces all items; the list is copied first, so it may be the adapter's own.
	 */
	public void replace(List<T> items) {
		List<T> copy = new ArrayList<T>(items);
		setNotifyOnChange(false);
		clear();
		for (T item : copy) {
			add(item);
		}
		notifyDataSetChanged();
	}
}
