/*
 * Holds the view references of a form layout and the FormData it binds. The constructor also
 * receives the root layout, the header layout and the scroll view, but keeps only the title, the
 * form layout, the three buttons, the error text and the footer text as public finals.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.onboarding.FormData;

public abstract class FormBindingBase extends ViewDataBinding {
    public final AppCompatButton cancelButton;
    public final AppCompatButton clearButton;
    public final AppCompatTextView errorText;
    public final ConstraintLayout formLayout;
    public final AppCompatTextView footerText;
    public final AppCompatButton submitButton;
    public final AppCompatTextView titleText;

    /**
     * Nothing in this class assigns it, so it stays null until a subclass sets it.
     */
    protected FormData form;

    protected FormBindingBase(Object bindingComponent, View root, int localFieldCount, LinearLayout rootLayout, AppCompatTextView titleView,
                              ConstraintLayout headerLayout, ConstraintLayout formLayout, AppCompatButton submitButton, AppCompatTextView errorText, AppCompatButton cancelButton,
                              AppCompatButton clearButton, ScrollView scrollView, AppCompatTextView footerText) {
        super(bindingComponent, root, localFieldCount);

        this.titleText = titleView;
        this.formLayout = formLayout;
        this.submitButton = submitButton;
        this.errorText = errorText;
        this.cancelButton = cancelButton;
        this.clearButton = clearButton;
        this.footerText = footerText;
    }
}
