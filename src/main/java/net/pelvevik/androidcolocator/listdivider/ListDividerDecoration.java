/*
 * Draws a themed divider line under each visible RecyclerView row except the adapter's last item.
 * The constructor loads the divider shape, recolors it from the theme and reads the side inset.
 * onDrawOver then moves that one drawable under each row in turn, so all dividers share its color
 * and height.
 */
package net.pelvevik.androidcolocator.listdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.summerfest.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private GradientDrawable divider;
    int padding;

    public ListDividerDecoration(Context context) {
        divider = (GradientDrawable) context.getResources().getDrawable(R.drawable.cell_divider_shape);
        divider.setColor(ThemeManager.getInstance(context).getColor("list_cell_separator"));
        padding = context.getResources().getDimensionPixelSize(R.dimen.cell_padding);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + padding;
        int right = parent.getWidth() - parent.getPaddingRight() - padding;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // no divider below the last item
            int childPos = parent.getChildAdapterPosition(child);
            // With five items, rows at positions 0 to 3 get a divider and position 4 does not.
            if (childPos < parent.getAdapter().getItemCount() - 1) {

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just below the row's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
