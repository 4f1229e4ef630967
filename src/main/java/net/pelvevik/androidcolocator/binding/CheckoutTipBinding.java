/*
 * Declares the views and the single bindable TipModel for a checkout tip screen built on Android
 * data binding. A subclass finds the views and passes them into the constructor, which keeps them
 * in public final fields so callers can reach the recycler, texts, radio options, confirm button
 * and state view directly. The tip model itself stays protected. Subclasses implement setTip to
 * store the model, mark it dirty and request a rebind.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;

import net.pelvevik.androidcolocator.orderviewdata.TipModel;

public abstract class CheckoutTipBinding extends ViewDataBinding {
    // BASE VIEWS
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final TextView valueText;
    @NonNull
    public final RadioButton option1Button;
    @NonNull
    public final RadioButton option2Button;
    @NonNull
    public final RadioButton option3Button;
    @NonNull
    public final RadioButton option4Button;
    @NonNull
    public final RadioGroup tipRadioGroup;
    @NonNull
    public final TextView totalText;
    @NonNull
    public final TextView summaryText;
    @NonNull
    public final TextView tipText;
    @NonNull
    public final TextView tipLabel;
    @NonNull
    public final ConstraintLayout totalSummaryLayout;
    @NonNull
    public final Button confirmButton;
    @NonNull
    public final StatefulView stateView;
    //TIP
    @Bindable
    protected TipModel tip;

    /**
     * Views are passed by position, and the argument order differs from the field order, so a
     * subclass must supply them in exactly this parameter sequence. Some views are renamed when
     * stored: radioGroup becomes tipRadioGroup and totalLayout becomes totalSummaryLayout.
     * localFieldCount goes to ViewDataBinding as the number of observable local fields it tracks,
     * and the implementation below passes 0.
     */
    protected CheckoutTipBinding(@NonNull Object bindingComponent, @NonNull View root, int localFieldCount,
                                 @NonNull RecyclerView recyclerView,
                                 @NonNull TextView titleText,
                                 @NonNull TextView subtitleText,
                                 @NonNull Button confirmButton,
                                 @NonNull RadioButton option1Button,
                                 @NonNull RadioButton option2Button,
                                 @NonNull RadioButton option3Button,
                                 @NonNull RadioButton option4Button,
                                 @NonNull StatefulView stateView,
                                 @NonNull TextView valueText,
                                 @NonNull TextView labelText,
                                 @NonNull TextView tipText,
                                 @NonNull TextView tipLabel,
                                 @NonNull ConstraintLayout tipLayout,
                                 @NonNull RadioGroup radioGroup,
                                 @NonNull TextView editText,
                                 @NonNull TextView totalText,
                                 @NonNull TextView summaryText,
                                 @NonNull ConstraintLayout totalLayout) {
        super(bindingComponent, root, localFieldCount);

        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;

        this.confirmButton = confirmButton;
        this.option1Button = option1Button;
        this.option2Button = option2Button;
        this.option3Button = option3Button;
        this.option4Button = option4Button;

        this.stateView = stateView;
        this.valueText = valueText;
        this.labelText = labelText;

        this.tipText = tipText;
        this.tipLabel = tipLabel;
        this.tipRadioGroup = radioGroup;

        this.totalText = totalText;
        this.summaryText = summaryText;
        this.totalSummaryLayout = totalLayout;
    }

    /**
     * Null is accepted as the model; implementations take the new value into account on the next
     * executeBindings pass rather than immediately.
     */
    public abstract void setTip(@Nullable TipModel vendor);
}
