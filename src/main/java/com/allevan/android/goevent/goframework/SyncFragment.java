/*
 * Starts a sync service with the intent from createSyncIntent and hears its status codes through a
 * detachable result receiver kept in a ReceiverHolder. Each status code is turned into three flag
 * bits, loading, created and new items, stored in the holder. Changes in those bits reach
 * subclasses through onLoadingChanged, onCreatedChanged and onNewItemsChanged. dispatchFlags
 * replays the current bits on activity creation and when startSync begins, so a new view catches
 * up with the state. paused follows onPause and onResume for subclasses.
 */
package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.widget.LoadingIndicator;

public abstract class SyncFragment extends GOBaseFragment implements GCDetachableResultReceiver.Receiver {

    private static final String TAG = SyncFragment.class.getSimpleName();

    /**
     * Keeps the receiver and the flag bits it has produced together, so startSync replaces both at
     * once; createReceiverHolder can return a subclass.
     */
    protected static class ReceiverHolder {
        public GCDetachableResultReceiver receiver;
        public int flags;

        protected ReceiverHolder() {
            // new Handler() uses the creating thread's looper, so results arrive on the thread
            // that called onCreate or startSync.
            this.receiver = new GCDetachableResultReceiver(new Handler());
            this.flags &= ~FLAG_LOADING;
            this.flags &= ~FLAG_CREATED;
            this.flags &= ~FLAG_NEW_ITEMS;
        }
    }

    /**
     * The three bits are separate powers of two, so they can be set together in
     * ReceiverHolder.flags.
     */
    private static final int FLAG_LOADING = 2;
    private static final int FLAG_CREATED = 4;
    private static final int FLAG_NEW_ITEMS = 8;

    private ReceiverHolder receiverHolder;
    private LoadingIndicator loadingView;

    /**
     * Set when onCreate starts a sync, and cleared once a created or new-items status starts.
     */
    protected boolean syncStarted = false;
    protected boolean paused = false;

    protected abstract Intent createSyncIntent();

    protected abstract boolean shouldRetainInstance();

    protected abstract boolean shouldSyncOnCreate();

    /**
     * Overrides should call super to keep the loading indicator in step with the flag.
     */
    protected void onLoadingChanged(boolean started, Bundle extras) {
        setLoadingState(started);
    }

    protected void onCreatedChanged(boolean started, Bundle extras) {
    }

    protected void onNewItemsChanged(boolean started, Bundle extras) {
    }

    private LoadingIndicator getLoadingView() {
        if (loadingView == null) {
            // Created lazily, starting in the loading state if the loading bit is already set.
            loadingView = new LoadingIndicator(getActivity(), (receiverHolder.flags & FLAG_LOADING) != 0);
        }
        return loadingView;
    }

    private void dispatchFlags(Bundle data) {
        // Every state is reported, set or not, so a subclass can receive several stopped calls in
        // a row.
        final int flags = receiverHolder.flags;
        onLoadingChanged((flags & FLAG_LOADING) != 0, data);
        onCreatedChanged((flags & FLAG_CREATED) != 0, data);
        onNewItemsChanged((flags & FLAG_NEW_ITEMS) != 0, data);
    }

    private void setLoadingState(boolean loading) {
        getLoadingView().setLoading(loading);

        // Only an active fragment with an activity asks it to rebuild its options menu.
        if (isActive() && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Each switch sets its own bit on its code and clears it on any other code with a stopped
     * callback, so one code ends the other two states. For example, with only loading set, code
     * 57005 clears loading through onLoadingChanged(false), sets created and calls
     * onCreatedChanged(true).
     */
    private void onStatusUpdate(int resultCode, Bundle extras) {
        int flags = receiverHolder.flags;
        boolean hasStartedLoading = false, hasStartedCreating = false, hasStartedNewItems = false;
        switch (resultCode) {
            case 51966:
                if ((flags & SyncFragment.FLAG_NEW_ITEMS) == 0) {
                    hasStartedNewItems = true;
                }
                flags |= SyncFragment.FLAG_NEW_ITEMS;
                break;
            default:
                if ((flags & SyncFragment.FLAG_NEW_ITEMS) != 0) {
                    onNewItemsChanged(false, extras);
                    flags = flags & ~SyncFragment.FLAG_NEW_ITEMS;
                }
                break;
        }
        switch (resultCode) {
            case 48879:
                if ((flags & SyncFragment.FLAG_LOADING) == 0) {
                    hasStartedLoading = true;
                }
                flags |= SyncFragment.FLAG_LOADING;
                break;
            default:
                if ((flags & SyncFragment.FLAG_LOADING) != 0) {
                    onLoadingChanged(false, extras);
                    flags = flags & ~SyncFragment.FLAG_LOADING;
                }
                break;
        }
        switch (resultCode) {
            case 57005:
                if ((flags & SyncFragment.FLAG_CREATED) == 0) {
                    hasStartedCreating = true;
                }
                flags |= SyncFragment.FLAG_CREATED;
                break;
            default:
                if ((flags & SyncFragment.FLAG_CREATED) != 0) {
                    onCreatedChanged(false, extras);
                    flags = flags & ~SyncFragment.FLAG_CREATED;
                }
                break;
        }
        // When no bit newly started, as on a repeat of the current code or an unmatched code,
        // onLoadingChanged(true) is still called.
        if (!hasStartedLoading && !hasStartedCreating && !hasStartedNewItems) {
            onLoadingChanged(true, extras);
        }
        if (hasStartedLoading) {
            onLoadingChanged(true, extras);
        }
        if (hasStartedCreating) {
            // A created or new-items start clears syncStarted before the subclass callback runs.
            this.syncStarted = false;
            onCreatedChanged(true, extras);
        }
        if (hasStartedNewItems) {
            this.syncStarted = false;
            onNewItemsChanged(true, extras);
        }
        // Bits are stored only after all callbacks have run, so callbacks that read
        // receiverHolder.flags still see the previous value.
        receiverHolder.flags = flags;
    }

    protected ReceiverHolder createReceiverHolder() {
        return new ReceiverHolder();
    }

    public void startSync() {
        final Intent intent = createSyncIntent();
        if (intent != null) {
            // A fresh holder zeroes all bits, so the dispatch below reports all three states as
            // stopped before the service starts.
            receiverHolder = createReceiverHolder();
            receiverHolder.receiver.setReceiver(this);

            dispatchFlags(Bundle.EMPTY);
            // The receiver travels inside the intent, so the service can post status codes back to
            // onReceiveResult.
            intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", receiverHolder.receiver);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = new Bundle();
        // Marks this replay as coming from activity creation; CursorListFragment treats a created
        // status without this extra as a failed creation.
        args.putBoolean("com.allevan.android.goevent.activity.fragment.ON_ACTIVITY_CREATED", true);
        dispatchFlags(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(shouldRetainInstance());
        receiverHolder = createReceiverHolder();
        receiverHolder.receiver.setReceiver(this);
        // Unlike startSync, a sync started here keeps the new holder without dispatching flags and
        // sets syncStarted.
        if (shouldSyncOnCreate()) {
            final Intent intent = createSyncIntent();
            if (intent != null) {
                intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", receiverHolder.receiver);
                syncStarted = true;
                getActivity().startService(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Every status goes straight into onStatusUpdate with the result data as extras.
        onStatusUpdate(resultCode, resultData);
    }

}
