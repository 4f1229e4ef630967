/*
 * Drives a cursor-backed list from the sync statuses passed to the parent fragment's hooks. A
 * started loading, created or new-items status restarts the loader named by getLoaderId, and
 * onLoadFinished then swaps the cursor into the adapter and picks the stateful view's state. The
 * private LoadState records what the latest status implied, so an empty result can show loading or
 * error instead of the plain empty state. Messages about new items or a load error appear at once
 * only while the fragment is active and not paused. Otherwise pendingState holds them until
 * onFragmentActive or onResume replays them.
 */
package com.allevan.android.goevent.goframework;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.util.MessageUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;

public abstract class CursorListFragment extends GOSwipeRefreshFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set by onLoadFinished and cleared in onActivityCreated; while it is set, loading-started
     * statuses no longer restart the loader.
     */
    private boolean loadFinished = false;
    /**
     * State implied by the latest sync status; onLoadFinished reads it to choose the state for an
     * empty result and resets it to NONE once rows arrive.
     */
    private LoadState loadState = LoadState.NONE;
    /**
     * Deferred message: 1 means a new-items message for pendingNewItems, -1 means an error
     * message, and 0 means nothing is waiting.
     */
    private int pendingState = 0;
    private int pendingNewItems = 0;

    /**
     * Number of rows added to the first visible position when the list is reselected after a
     * reload.
     */
    private int scrollOffset = 0;

    protected abstract int getLoaderId();

    protected abstract CursorAdapter getCursorAdapter();

    protected abstract ListView getListView();

    protected abstract StatefulView getStatefulView();

    protected abstract String getErrorText();

    protected abstract String getBackgroundName(int nbNewItems);

    @Override
    protected boolean shouldRetainInstance() {
        return true;
    }

    @Override
    protected void onNewItemsChanged(boolean started, Bundle extras) {
        super.onNewItemsChanged(started, extras);
        if (started) {
            if (getActivity() != null) {
                // Cleared so that an empty result after new items shows the plain empty state
                // rather than loading or error.
                loadState = LoadState.NONE;
                if (extras.containsKey("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS")) {
                    int newItemsCount = extras.getInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS");
                    // Shown only while visible and not paused; otherwise stored for
                    // onFragmentActive or onResume to show later.
                    if (isActive() && !paused) {
                        showBackground(newItemsCount);
                    } else {
                        pendingState = 1;
                        pendingNewItems = newItemsCount;
                    }
                    // The count is forwarded in the loader args so the loader can use it; without
                    // a count the loader restarts with empty args.
                    Bundle data = new Bundle();
                    data.putInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS", newItemsCount);
                    getActivity().getLoaderManager().restartLoader(getLoaderId(), data, this);
                } else {
                    getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
                }
            }
        }
    }

    @Override
    protected void onCreatedChanged(boolean started, Bundle extras) {
        super.onCreatedChanged(started, extras);
        if (started && getActivity() != null) {
            // A created status that did not come from onActivityCreated counts as a failed
            // creation. The following empty result then shows the error state.
            if (!extras.getBoolean("com.allevan.android.goevent.activity.fragment.ON_ACTIVITY_CREATED")) {
                loadState = LoadState.ERROR;
            }
            getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
        }
    }

    @Override
    protected void onLoadingChanged(boolean started, Bundle extras) {
        super.onLoadingChanged(started, extras);
        // After the first finished load, loading statuses leave the current list alone until
        // onActivityCreated clears loadFinished.
        if (!loadFinished && started && getActivity() != null) {
            loadState = LoadState.LOADING;
            getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadFinished = true;
        final StatefulView stateView = getStatefulView();
        final ListView listView = getListView();
        if (stateView != null && listView != null) {
            if (data == null || data.getCount() == 0) {
                // For an empty result, NONE maps to the empty state, and the other states show
                // their own.
                stateView.setState(loadState.equals(LoadState.NONE) ? StatefulView.STATE_EMPTY : loadState.getCode());
                listView.setVisibility(View.GONE);
            } else {
                // A non-empty result after an error status still reports the error as a message,
                // either now or later through pendingState -1.
                if (LoadState.ERROR.equals(loadState)) {
                    if (isActive() && !paused) {
                        showErrorMessage();
                    } else {
                        pendingState = -1;
                    }
                }
                loadState = LoadState.NONE;
                stateView.setState(StatefulView.STATE_CONTENT);
                listView.setVisibility(View.VISIBLE);
            }
        }
        final CursorAdapter adapter = getCursorAdapter();
        if (adapter != null) {
            // A first fill, with a previous count of 0, stays at the top. A reload reselects the
            // first visible row shifted by scrollOffset, so a first visible row of 10 with an
            // offset of 3 selects row 13.
            int previousSize = adapter.getCount();
            adapter.swapCursor(data);
            if (previousSize != 0 && listView != null) {
                listView.setSelection(listView.getFirstVisiblePosition() + scrollOffset);
            }
        }
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Cleared before super runs, so a loading status handled during the superclass's creation
        // work passes the check in onLoadingChanged.
        loadFinished = false;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();
        if (isActive() && !paused) {
            if (pendingState == 1) {
                showBackground(pendingNewItems);
                pendingState = 0;
            } else if (pendingState == -1) {
                showErrorMessage();
                pendingState = 0;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        getCursorAdapter().swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a deferred message once and clears pendingState so that it does not repeat.
        if (isActive()) {
            if (pendingState == 1) {
                showBackground(pendingNewItems);
                pendingState = 0;
            } else if (pendingState == -1) {
                showErrorMessage();
                pendingState = 0;
            }
        }
    }

    private void showErrorMessage() {
        MessageUtils.showMessage(getContext(), getErrorText(), "ERROR_DEFAULT");
    }

    private void showBackground(int nbNewItems) {
        MessageUtils.showMessage(getContext(), getBackgroundName(nbNewItems), "DEFAULT_BACKGROUND");
    }

    /**
     * Each state carries a StatefulView code. NONE's code is content, but for an empty result
     * onLoadFinished maps NONE to the empty state.
     */
    private enum LoadState {
        NONE(StatefulView.STATE_CONTENT),
        LOADING(StatefulView.STATE_LOADING),
        ERROR(StatefulView.STATE_ERROR);

        private int code;

        private LoadState(int code) {
            this.code = code;
        }

        private int getCode() {
            return code;
        }
    }
}
