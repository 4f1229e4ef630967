/*
 * Holds the views of the ordering landing layout: an action button, a hero image, a header title
 * and subtitle, and six row texts. The layout has no bound variables, so a subclass fills all of
 * these with fixed content.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

public abstract class OrderingLandingBinding extends ViewDataBinding {

    public final AppCompatButton actionButton;

    public final AppCompatImageView heroImage;

    public final AppCompatTextView headerTitle;

    public final AppCompatTextView headerSubtitle;

    public final AppCompatTextView rowText1;

    public final AppCompatTextView rowText2;

    public final AppCompatTextView rowText3;

    public final AppCompatTextView rowText4;

    public final AppCompatTextView rowText5;

    public final AppCompatTextView rowText6;

    /**
     * The guideline and scroll view are accepted so the subclass can pass every mapped slot, but
     * only the ten listed views are stored in fields.
     */
    protected OrderingLandingBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            Guideline guideline,
            AppCompatButton actionButton1,
            AppCompatImageView heroImage1,
            AppCompatTextView headerTitle1,
            AppCompatTextView headerSubtitle1,
            AppCompatTextView rowText1,
            AppCompatTextView rowText2,
            AppCompatTextView rowText3,
            AppCompatTextView rowText4,
            AppCompatTextView rowText5,
            AppCompatTextView rowText6,
            NestedScrollView scrollView) {
        super(bindingComponent, root, localFieldCount);
        this.actionButton = actionButton1;
        this.heroImage = heroImage1;
        this.headerTitle = headerTitle1;
        this.headerSubtitle = headerSubtitle1;
        this.rowText1 = rowText1;
        this.rowText2 = rowText2;
        this.rowText3 = rowText3;
        this.rowText4 = rowText4;
        this.rowText5 = rowText5;
        this.rowText6 = rowText6;
    }

}
