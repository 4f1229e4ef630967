package net.pelvevik.androidcolocator.f8;

import android.content.Context;
import android.os.AsyncTask;

import com.allevan.android.goevent.goframework.manager.TagManager;

import java.util.ArrayList;

/** Loads the tags a provider offers off the main thread and hands them to its listener. */
public class TagLoader extends AsyncTask<Void, Void, ArrayList<TagManager.Tag>> {

    public interface Listener {
        void onItemsLoaded(ArrayList<TagManager.Tag> items);
    }

    private final Context context;
    private final Listener listener;
    private final CursorLoader2 provider;

    public TagLoader(Context ctx, Listener listener, CursorLoader2 provider) {
        this.context = ctx.getApplicationContext();
        this.listener = listener;
        this.provider = provider;
    }

    @Override
    protected ArrayList<TagManager.Tag> doInBackground(Void... params) {
        ArrayList<TagManager.Tag> result = TagManager.getInstance(context).loadTags(context, provider.getEntityId(), provider.buildTagQuery());
        if (result.size() > 0) {
            // Entry for "no selection"
            result.add(0, null);
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<TagManager.Tag> items) {
        listener.onItemsLoaded(items);
    }
}
