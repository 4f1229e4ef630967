package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.freeticket.FreeTicketViewModel;
import net.pelvevik.androidcolocator.freeticket.ViewExtensionsKt;

/**
 * Free ticket screen binding: the state view follows the view model's loading flag and text.
 * Bit 1 is the loading flag, bit 2 the loading text, bit 4 the view model, bit 8 a full
 * invalidate.
 */
public class FreeTicketBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(R.id.stateful_view, 1);
    }

    public final FrameLayout rootLayout;
    public final StatefulView statefulView;

    private FreeTicketViewModel viewModel;

    public FreeTicketBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }

    private FreeTicketBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2);
        this.rootLayout = (FrameLayout) bindings[0];
        this.statefulView = (StatefulView) bindings[1];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static FreeTicketBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new FreeTicketBinding(null, inflater.inflate(R.layout.free_ticket, root, attachToRoot));
    }

    public FreeTicketViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(FreeTicketViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirtyFlags |= localFieldId == 0 ? 1L : 2L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        FreeTicketViewModel viewModel = this.viewModel;
        ObservableBoolean isLoading = viewModel != null ? viewModel.isLoading() : null;
        ObservableField<String> loadingText = viewModel != null ? viewModel.getLoadingText() : null;
        if ((dirtyFlags & 0xCL) != 0) {
            updateRegistration(0, isLoading);
            updateRegistration(1, loadingText);
        }
        if ((dirtyFlags & 0xDL) != 0) {
            ViewExtensionsKt.setLoadingState(statefulView, isLoading != null && isLoading.get());
        }
        if ((dirtyFlags & 0xEL) != 0 && loadingText != null && loadingText.get() != null) {
            ViewExtensionsKt.setLoadingText(statefulView, loadingText.get());
        }
    }
}
