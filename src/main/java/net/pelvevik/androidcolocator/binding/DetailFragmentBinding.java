package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.goframework.widget.RatingView;

/**
 * The venue details screen: header, texts, lists, rating and action button.
 * Only the views of the layout for now; the full binding waits in src/pending.
 * The rating item stays a plain View until GORateItemView exists.
 */
public class DetailFragmentBinding extends ViewDataBinding {
    public final AppCompatImageView headerImage;
    public final AppCompatImageView headerOverlay;
    public final AppCompatTextView overlayText;
    public final AppCompatTextView infoText;
    public final RecyclerView thirdList;
    public final AppCompatTextView detailText;
    public final RatingView ratingView;
    public final AppCompatTextView headerText;
    public final AppCompatTextView footerText;
    public final RecyclerView secondList;
    public final AppCompatTextView descriptionText;
    public final RecyclerView firstList;
    public final View ratingItem;
    public final AppCompatButton actionButton;
    public final NestedScrollView scrollView;
    private long dirtyFlags = -1;

    public DetailFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, null));
    }

    private DetailFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.headerImage = (AppCompatImageView) bindings[1];
        this.headerImage.setTag(null);
        this.headerOverlay = (AppCompatImageView) bindings[2];
        this.headerOverlay.setTag(null);
        this.overlayText = (AppCompatTextView) bindings[3];
        this.overlayText.setTag(null);
        this.infoText = (AppCompatTextView) bindings[4];
        this.infoText.setTag(null);
        this.thirdList = (RecyclerView) bindings[5];
        this.thirdList.setTag(null);
        this.detailText = (AppCompatTextView) bindings[6];
        this.detailText.setTag(null);
        this.ratingView = (RatingView) bindings[7];
        this.ratingView.setTag(null);
        this.headerText = (AppCompatTextView) bindings[8];
        this.headerText.setTag(null);
        this.footerText = (AppCompatTextView) bindings[9];
        this.footerText.setTag(null);
        this.secondList = (RecyclerView) bindings[10];
        this.secondList.setTag(null);
        this.descriptionText = (AppCompatTextView) bindings[11];
        this.descriptionText.setTag(null);
        this.firstList = (RecyclerView) bindings[12];
        this.firstList.setTag(null);
        this.ratingItem = (View) bindings[13];
        this.ratingItem.setTag(null);
        this.actionButton = (AppCompatButton) bindings[14];
        this.actionButton.setTag(null);
        setRootTag(root);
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
    public boolean setVariable(int variableId, Object variable) {
        // No variables are bound yet.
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
