/*
 * Declares a binding for one radio button view together with a VendorItem input that a subclass
 * binds to it; no setter is declared here.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.modules.ordering.model.VendorItem;

public abstract class VendorRadioBinding extends ViewDataBinding {

    public final AppCompatRadioButton radioButton;

    protected VendorItem vendorItem;

    protected VendorRadioBinding(Object bindingComponent, View root, int localFieldCount, AppCompatRadioButton radioButton1) {
        super(bindingComponent, root, localFieldCount);
        this.radioButton = radioButton1;
    }

}
