package net.pelvevik.androidcolocator.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import net.pelvevik.androidcolocator.filter.FilterResult;
import androidx.loader.content.AsyncTaskLoader;

/** A loader that queries the database. */
public class RawQueryLoader extends AsyncTaskLoader<Cursor>
{
	// Query Properties
	String[] selectionArgs		= null;
	String selection			= null;
	
	// Data Set
	Cursor cursor;
	
	// Behaviour Properties
	boolean closeCursorOnCancel = true;
	
	/** Constructor for the RawQueryLoader.
	 * @param context the application context.
	 * @param selectionQuery the query that will be executed when this loader runs.
	 * @param selectionArgs the array of arguments for the query when this loader runs.
	 */
	public RawQueryLoader(Context context, String selectionQuery, String[] selectionArgs) {
		super(context);
		setQuery(context, selectionQuery, selectionArgs);
	}

	public RawQueryLoader(Context context, String selectionQuery, String sortOrder, String[] selectionArgs) {
		super(context);
		
		// The sort order is spliced into the query text; a null sortOrder with a query containing
		// the placeholder makes replaceAll throw, and '$' or '\' in sortOrder are read as regex
		// replacement syntax.
		String selection =  selectionQuery;
		if (selection!=null) {
			selection = selection.replaceAll("##SORT_ORDER##", sortOrder);	
		}		
		
		setQuery(context, selection, selectionArgs);
	}
	
	public RawQueryLoader(Context context, String selectionQuery, FilterResult filter, boolean isSubQuery, String[] selectionArgs) {
		super(context);
		
		String selection =  selectionQuery;
		if (filter != null) {
			selection = filter.applyToQuery(selection, isSubQuery);
		}
					
		setQuery(context, selection, selectionArgs);
	}
	
	/**
	 * Both placeholders are replaced here, so sortOrder and tagFilter must be non-null whenever
	 * the query is non-null.
	 */
	public RawQueryLoader(Context context, String selectionQuery, String sortOrder, String tagFilter, String[] selectionArgs) {
		super(context);
		
		String selection =  selectionQuery;
		if (selection!=null) {
			selection = selection.replaceAll("##SORT_ORDER##", sortOrder);	
			selection = selection.replaceAll("##TAG_FILTER##", tagFilter);	
		}	
		
		setQuery(context,  selection, selectionArgs);
	}
	
	
	public RawQueryLoader(Context context, String selectionQuery, FilterResult filter, boolean isSubQuery, String sortOrder, String[] selectionArgs) {
		super(context);
		
		// The filter is applied before the sort placeholder is replaced, so the sort token
		// survives filtering and is substituted afterwards.
		String selection =  selectionQuery;
		if (filter != null) {
			selection = filter.applyToQuery(selection, isSubQuery);
		}
		
		if (sortOrder!=null) {
			if (selection!=null)
				selection = selection.replaceAll("##SORT_ORDER##", sortOrder);	
			else
				selection = null;
		}	
		
		setQuery(context, selection, selectionArgs);
	}
	
	/**
	 * Any placeholder still present is removed so the SQL handed to rawQuery never contains a
	 * literal "##SORT_ORDER##" or "##TAG_FILTER##". A null query stays null and makes
	 * loadInBackground return null.
	 */
	private void setQuery(Context context, String selectionQuery, String[] selectionArgs ) {
		if (selectionQuery!=null) {
			
			if (selectionQuery.contains("##SORT_ORDER##")) {
				selectionQuery = selectionQuery.replaceAll("##SORT_ORDER##", "");
			}
			
			if (selectionQuery.contains("##TAG_FILTER##")) {
				selectionQuery = selectionQuery.replaceAll("##TAG_FILTER##", "");
			}
			
		}
		selection = selectionQuery;
        this.selectionArgs = selectionArgs;
	}
	

	@Override
	public void deliverResult(Cursor data) {
        // A result arriving after reset has no owner, so it is closed here to avoid leaking the
        // cursor.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (data != null) {
                data.close();
            }
            return;
        }
		
        // The new cursor is stored before delivery, and the old one is closed only afterwards, so
        // clients never hold a closed cursor. It is skipped when it is the same object being
        // redelivered.
        Cursor oldCursor = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            oldCursor.close();
        }
	}


	@Override
	public Cursor loadInBackground() {
		Cursor cursor = null;
		
		// An empty or null query yields a null result instead of a database call.
		if (TextUtils.isEmpty(selection)) {
			return null;
		}
		
		Context context = getContext();
        SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
		cursor = db.rawQuery(selection, selectionArgs);
		
		// Always force the cursor to load the content right away
		if (cursor != null) {
			cursor.getCount();
		}

		return cursor;
	}
	
	@Override
	public void onCanceled(Cursor cursor) {
		super.onCanceled(cursor);
		closeCursor(cursor);
	}
	
	/**
	 * When closeCursorOnCancel is false the cursor is left open, both on cancel and on reset.
	 */
	protected void closeCursor(Cursor cursor) {
		if (cursor!=null) {
			if (!cursor.isClosed() && closeCursorOnCancel) {
				cursor.close();
			}
		}
	}
	
	public void setCloseCursorOnCancel(boolean closeCursorOnCancel) {
		this.closeCursorOnCancel = closeCursorOnCancel;
	}
	
	@Override
    protected void onReset() {
        // Loading is stopped before the cached cursor is released so an in-flight load cannot
        // replace it afterwards.
        super.onReset();
        
        // Ensure the loader is stopped
        onStopLoading();

        if (cursor != null) {
            closeCursor(cursor);
        }
        cursor = null;
    }

	/**
     * Starts an asynchronous load of the query data. If a previous
     * load has been completed the result is passed on immediately.
     */
    @Override
	protected void onStartLoading() {
        // A cached cursor is handed over at once; a new load runs only if content changed or
        // nothing is cached.
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
	protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

	
}
