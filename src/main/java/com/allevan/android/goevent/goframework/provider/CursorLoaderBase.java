/*
 * Runs a subclass-defined raw SQL query through the support LoaderManager, turns each result row
 * into a TypedMap and hands the list to every registered listener. Callers set a sort order, which
 * run requires, and may set a tag formatter before calling run. onCreateLoader builds a
 * RawQueryLoader from getRequest and the sort order's orderBy. onLoadFinished converts the rows,
 * records a smart index from the sort order, calls the onDataReady hook and then notifies the
 * listeners. isRunning is set when a loader is created and cleared when one finishes.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.util.ArrayList;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.RawQueryLoader;
import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.model.TypedMap;
import net.pelvevik.androidcolocator.sortkey.DateSortKey2;
import net.pelvevik.androidcolocator.sortkey.SortKey;

public abstract class CursorLoaderBase implements LoaderManager.LoaderCallbacks<Cursor>, Runnable {

	/**
	 * Set by onCreateLoader and cleared by onLoadFinished; run reads it to tell whether a load is
	 * still in flight.
	 */
	protected boolean isRunning = false;
	protected FragmentActivity activity;
	protected Context context;
	private GOSortOrderView.SortOrder sortOrder;
	protected FilterResult tagFormatter;

	/**
	 * Row position reported by the sort order on the last load. It stays 0 until a load yields a
	 * usable position, and keeps its old value when a later load does not.
	 */
	private int smartIndex;

	public static interface LoaderListener {
		public void onDataLoaded(ArrayList<PreferenceKeys.IdProvider> list);
		public void onDataLoadedWithError();
	}

	private ArrayList<LoaderListener> listeners;

	public abstract int getLoaderId();
	public abstract String getRequest();
	public abstract int getDefaultObjectType();

	public CursorLoaderBase(FragmentActivity activity, LoaderListener listener) {
		this.activity = activity;
		this.context = activity.getBaseContext();
		this.tagFormatter = null;

		this.listeners = new ArrayList<LoaderListener>();

		setListener(listener);

		this.smartIndex = 0;
	}

	public void setListener(LoaderListener listener) {
		// Null and already-registered listeners are ignored, so each listener is notified once per
		// load.
		if(listener!=null && !this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(LoaderListener listener) {
		if(listener!=null && this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}

	public void setSortOrder(GOSortOrderView.SortOrder sortOrder) {
		this.sortOrder =  sortOrder;
	}

	public int getSmartIndex() {
		return this.smartIndex;
	}

	public GOSortOrderView.SortOrder getSortOrder() {
		return this.sortOrder;
	}

	protected boolean loaderInfoIsValid() {
		return this.activity!=null && this.sortOrder!=null;
	}

	protected RawQueryLoader createCursor() {
		// sortOrder must be non-null here; run checks that before it starts any loader.
		return new RawQueryLoader(context, getRequest(), this.tagFormatter, getTagFormatterInWhereCondition(), sortOrder.orderBy, null);
	}

	protected boolean getTagFormatterInWhereCondition() {
		return false;
	}

	/**
	 * Whether this list shows an ad, and the row it goes at; each list gives its section's
	 * setting.
	 */
	public boolean isAdsEnabled(Context context) {
		return false;
	}

	public int getAdsInterval(Context context) {
		return 0;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		RawQueryLoader loader = createCursor();
		isRunning = true;
		return loader;
	}

	@Override
	public void run() {
		if(loaderInfoIsValid()) {
			if(isRunning) {
				activity.getLoaderManager().destroyLoader(getLoaderId());
			}
			// restartLoader discards any existing loader with this id and calls onCreateLoader
			// again, so each run starts a fresh query.
			activity.getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		isRunning = false;
		// A null or closed cursor reports an error to each listener and delivers no list;
		// smartIndex and onDataReady are left untouched.
		if(cursor == null || cursor.isClosed()) {
			for(LoaderListener listener : listeners) {
				listener.onDataLoadedWithError();
			}
			return;
		}

		// Puts the cursor before its first row, the starting point that moveToNext expects.
		cursor.moveToPosition(-1);

		// Compute the smart index
		if(sortOrder != null) {
			DateSortKey2<?> sortKey = sortOrder.findSmartIndex(cursor);
			// Positions -1 and -2 are skipped and the previous smartIndex is kept; a result of 7,
			// for example, sets it to 7.
			if (sortKey != null && sortKey.getPosition() != -2
					&& sortKey.getPosition() != -1) {
				this.smartIndex = sortKey.getPosition();
			}
		}
		ArrayList<PreferenceKeys.IdProvider> items = new ArrayList<PreferenceKeys.IdProvider>();
		while(cursor.moveToNext()) {
			TypedMap map = cursorRowToHashMap(cursor);
			items.add(map);
		}

		// Subclasses see the list through onDataReady before any listener gets it.
		onDataReady(items);

		for(LoaderListener listener : listeners) {
			listener.onDataLoaded(items);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	public void onDataReady(ArrayList<PreferenceKeys.IdProvider> list) {
	}
	
	private TypedMap cursorRowToHashMap(Cursor cursor) {
		int objectTypeColumnIndex = cursor.getColumnIndex("ObjectType");
		int objectType = getDefaultObjectType();
		// A non-negative default type wins over the row, and only a negative default reads the
		// ObjectType column. With default -1 and ObjectType 3 the item gets 3; with no such column
		// it keeps -1.
		if(objectType < 0 && objectTypeColumnIndex >= 0) {
			objectType = cursor.getInt(objectTypeColumnIndex);
		}
		TypedMap item = new TypedMap(objectType);

		for(int i=0;i<cursor.getColumnCount();i++) {
			// Every column is copied as its string value, keyed by its column name.
			item.put(cursor.getColumnName(i), cursor.getString(i));
		}
		
		if(this.tagFormatter != null) {
			item.setTagItemId(this.tagFormatter.getCursorItemId(this.context, cursor));
		}

		if (this.sortOrder != null) {
			SortKey<?> sortKey = this.sortOrder.getTitleFormatter(cursor);
			// A title is set only when the sort order supplies a key that has one.
			if (sortKey != null && sortKey.hasTitle()) {
				item.setTitle(sortKey.appendTitle(this.context, cursor, new StringBuilder()).toString());
			}
		}

		return item;
	}

	public void setTagFormatter(FilterResult tagFormatter) {
		this.tagFormatter = tagFormatter;
	}
}
