/*
 * Base data binding for a rating layout. It keeps a text view and an action button as public
 * fields for subclasses and declares no bindable variables.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

public abstract class RatingBinding extends ViewDataBinding {
    @NonNull
    public final TextView textView;
    @NonNull
    public final AppCompatButton actionButton;

    protected RatingBinding(@NonNull Object bindingComponent, @NonNull View root, int localFieldCount,
                            @NonNull RatingBar ratingBar, @NonNull TextView textView, @NonNull AppCompatButton actionButton) {
        super(bindingComponent, root, localFieldCount);
        this.textView = textView;
        this.actionButton = actionButton;
    }
}
