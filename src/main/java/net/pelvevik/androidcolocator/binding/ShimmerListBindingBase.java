package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.allevan.android.goevent.gcframework.widget.StatefulView;

import net.pelvevik.androidcolocator.orderviewdata.VendorItemListModel;

import java.util.List;

/**
 * Base of a list shown under a loading shimmer, with a state view for errors.
 */
public abstract class ShimmerListBindingBase extends ViewDataBinding {
    public final ShimmerFrameLayout shimmerViewContainer;
    public final StatefulView statefulView;
    public final RecyclerView placeholderList;
    protected VendorItemListModel listModel;
    protected List placeholderItems;

    protected ShimmerListBindingBase(Object bindingComponent, View root, int localFieldCount,
                                     ShimmerFrameLayout shimmerViewContainer, StatefulView statefulView,
                                     RecyclerView placeholderList) {
        super(bindingComponent, root, localFieldCount);
        this.shimmerViewContainer = shimmerViewContainer;
        this.statefulView = statefulView;
        this.placeholderList = placeholderList;
    }

    public abstract void setListModel(VendorItemListModel listModel);
}
