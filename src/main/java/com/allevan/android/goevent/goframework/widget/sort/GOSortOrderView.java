package com.allevan.android.goevent.goframework.widget.sort;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allevan.android.goevent.gcframework.widget.segmented.SegmentedItem;
import com.allevan.android.goevent.goframework.manager.ConfigManager;

import java.io.Serializable;

import net.pelvevik.androidcolocator.sortkey.DateSortKey2;
import net.pelvevik.androidcolocator.sortkey.SortKey;

/**
 * The bar above a list that offers its sort orders, one segment per order; a click selects the
 * order and hands it to the listener.
 */
public class GOSortOrderView extends LinearLayout {

    public interface OnSortOrderChangeListener {
        void setSortOrder2(SortOrder sortOrder);
    }

    /** Makes the section key of a row, whose title heads the row's section. */
    public interface SectionKeyFactory extends Serializable {
        SortKey<?> createSectionKey(Cursor cursor);
    }

    /** Makes the position key of a row, to find the first row that is not past. */
    public interface DateKeyFactory extends Serializable {
        DateSortKey2<?> createDateKey(Cursor cursor);
    }

    /**
     * One way to sort a list: the label and description text ids, the SQL order and the optional
     * factories of the section and position keys.
     */
    public static class SortOrder implements Serializable {
        public final int labelId;
        public final int descriptionId;
        public final String orderBy;
        private final SectionKeyFactory sectionKeyFactory;
        private final DateKeyFactory dateKeyFactory;

        public SortOrder(int labelId, int descriptionId, String orderBy) {
            this(labelId, descriptionId, orderBy, null, null);
        }

        public SortOrder(int labelId, int descriptionId, String orderBy, SectionKeyFactory sectionKeyFactory) {
            this(labelId, descriptionId, orderBy, sectionKeyFactory, null);
        }

        public SortOrder(int labelId, int descriptionId, String orderBy, SectionKeyFactory sectionKeyFactory, DateKeyFactory dateKeyFactory) {
            this.labelId = labelId;
            this.descriptionId = descriptionId;
            this.orderBy = orderBy;
            this.sectionKeyFactory = sectionKeyFactory;
            this.dateKeyFactory = dateKeyFactory;
        }

        /** The section key of the cursor's row, null when the order has no sections. */
        public SortKey<?> getTitleFormatter(Cursor cursor) {
            return sectionKeyFactory != null ? sectionKeyFactory.createSectionKey(cursor) : null;
        }

        /**
         * The position key of the first row that is not past, or null when the order has no
         * position keys or every row is past. The cursor is left where it was.
         */
        public DateSortKey2<?> findSmartIndex(Cursor cursor) {
            if (dateKeyFactory == null) {
                return null;
            }
            int position = cursor.getPosition();
            DateSortKey2<?> found = null;
            cursor.moveToPosition(-1);
            while (found == null && cursor.moveToNext()) {
                DateSortKey2<?> key = dateKeyFactory.createDateKey(cursor);
                if (!key.isPast()) {
                    found = key;
                }
            }
            cursor.moveToPosition(position);
            return found;
        }
    }

    private SortOrder[] sortOrders = new SortOrder[0];
    private OnSortOrderChangeListener listener;

    public GOSortOrderView(Context context) {
        this(context, null);
    }

    public GOSortOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** One segment per order, labelled with the order's texts. */
    public void setSortOrders(SortOrder[] sortOrders) {
        this.sortOrders = sortOrders;
        removeAllViews();
        ConfigManager config = ConfigManager.getInstance(getContext());
        for (int i = 0; i < sortOrders.length; i++) {
            final SortOrder sortOrder = sortOrders[i];
            SegmentedItem item = new SegmentedItem(getContext());
            item.setText(config.getString(sortOrder.labelId));
            item.setContentDescription(config.getString(sortOrder.descriptionId));
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedSortOrder(sortOrder);
                    if (listener != null) {
                        listener.setSortOrder2(sortOrder);
                    }
                }
            });
            addView(item, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setSortOrderChangeListener(OnSortOrderChangeListener listener) {
        this.listener = listener;
    }

    /** Marks the order's segment as selected, the others not. */
    public void setSelectedSortOrder(SortOrder sortOrder) {
        for (int i = 0; i < sortOrders.length && i < getChildCount(); i++) {
            getChildAt(i).setSelected(sortOrders[i] == sortOrder);
        }
    }

    public int getSortOrderCount() {
        return sortOrders.length;
    }
}
