/*
 * Declares a binding whose state is a PdfViewerViewModel, readable through getViewState and
 * written through an abstract setter that a subclass implements to store it and schedule a rebind.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;

import net.pelvevik.androidcolocator.pdf.PdfViewerViewModel;

public abstract class StatefulListBinding extends ViewDataBinding {

    protected PdfViewerViewModel mViewState;

    protected StatefulListBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView list, StatefulView view) {
        super(bindingComponent, root, localFieldCount);
    }

    public PdfViewerViewModel getViewState() {
        return mViewState;
    }

    public abstract void setViewState(PdfViewerViewModel viewState);

}
