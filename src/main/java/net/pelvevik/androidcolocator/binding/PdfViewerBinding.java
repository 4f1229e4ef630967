package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.pdf.PdfViewerViewModel;

/**
 * A PDF document shown as a list of its pages, with the state view over them while they load.
 */
public class PdfViewerBinding extends StatefulListBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pages, 1);
        sViewsWithIds.put(R.id.stateView, 2);
    }

    public final RecyclerView pages;
    public final StatefulView stateView;
    private final FrameLayout rootLayout;
    private long dirtyFlags = -1;

    public PdfViewerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
        setRootTag(root);
    }

    private PdfViewerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[1], (StatefulView) bindings[2]);
        this.pages = (RecyclerView) bindings[1];
        this.stateView = (StatefulView) bindings[2];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public void setViewState(PdfViewerViewModel viewState) {
        this.mViewState = viewState;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The view state is set through setViewState; the layout binds no other variable.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
