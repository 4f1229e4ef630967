package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView;
import com.allevan.android.summerfest.R;

/**
 * Tickets screen binding with no variables: the ticket pager with its page dots, the empty text,
 * the support button and the loading panel.
 */
public class TicketsViewpagerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the layout ids to slots 1 to 6 of the binding array; slot 0 is the root layout.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(R.id.tickets_layout, 1);
        viewsWithIds.put(R.id.loading_panel, 2);
        viewsWithIds.put(R.id.no_tickets_text, 3);
        viewsWithIds.put(R.id.support_button, 4);
        viewsWithIds.put(R.id.ticket_page_indicator, 5);
        viewsWithIds.put(R.id.tickets_pager, 6);
    }

    public final FrameLayout rootLayout;
    public final ConstraintLayout ticketsLayout;
    public final ProgressBar loadingPanel;
    public final TextView noTicketsText;
    public final Button supportButton;
    public final DotPageIndicatorView ticketPageIndicator;
    public final ViewPager2 ticketsPager;

    public TicketsViewpagerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }

    private TicketsViewpagerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (FrameLayout) bindings[0];
        this.ticketsLayout = (ConstraintLayout) bindings[1];
        this.loadingPanel = (ProgressBar) bindings[2];
        this.noTicketsText = (TextView) bindings[3];
        this.supportButton = (Button) bindings[4];
        this.ticketPageIndicator = (DotPageIndicatorView) bindings[5];
        this.ticketsPager = (ViewPager2) bindings[6];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
