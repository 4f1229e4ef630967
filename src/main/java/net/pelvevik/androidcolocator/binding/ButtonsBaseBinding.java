/*
 * Abstract binding base that holds two icon views, a title, a subtitle and an action button for
 * subclasses to bind. The constructor forwards the component, root and local field count to
 * ViewDataBinding and keeps each view in a final field; the three protected variables start null,
 * and nothing in this class assigns them.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.listeners.VendorDetailListener;
import net.pelvevik.androidcolocator.listeners.VendorListener;
import net.pelvevik.androidcolocator.orderviewdata.VendorItem2;

public abstract class ButtonsBaseBinding extends ViewDataBinding {
    public final AppCompatButton actionButton;
    public final AppCompatImageView iconLeft;
    public final AppCompatImageView iconRight;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView titleText;
    /**
     * These are binding variables for subclasses; no code in this class reads or writes them.
     */
    protected VendorListener mHeaderInfo;
    protected VendorDetailListener mSummaryInfo;
    protected VendorItem2 mDetailsInfo;

    protected ButtonsBaseBinding(Object component, View viewRoot, int localFieldCount, AppCompatImageView iconLeft2, AppCompatImageView iconRight2, AppCompatButton actionButton2, AppCompatTextView titleText2, AppCompatTextView subtitleText2) {
        super(component, viewRoot, localFieldCount);
        this.iconLeft = iconLeft2;
        this.iconRight = iconRight2;
        this.actionButton = actionButton2;
        this.titleText = titleText2;
        this.subtitleText = subtitleText2;
    }
}
