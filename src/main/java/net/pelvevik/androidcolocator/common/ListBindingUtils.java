package net.pelvevik.androidcolocator.common;

import androidx.recyclerview.widget.RecyclerView;

import net.pelvevik.androidcolocator.adapters.BaseItemAdapter;

import java.util.List;

/**
 * Binding adapter for bound lists: the items go to the list's adapter, which is drawn again.
 */
public class ListBindingUtils {

    @SuppressWarnings("unchecked")
    public static void setItems(RecyclerView recyclerView, List items) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A list without a data-bound adapter keeps what it shows.
        if (adapter instanceof BaseItemAdapter) {
            ((BaseItemAdapter) adapter).setItems(items);
            adapter.notifyDataSetChanged();
        }
    }
}
