package net.pelvevik.androidcolocator.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.BR;
import com.allevan.android.summerfest.R;

import java.util.Date;
import java.util.GregorianCalendar;

import net.pelvevik.androidcolocator.model.Event2;
import net.pelvevik.androidcolocator.model.Show;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RowBindingsTest {

    @Test
    public void venueShowRowShowsTheShowsEventAndItsDayAndTimes() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.details_venue_show_item, null, false);
        Date day = new GregorianCalendar(2026, 5, 13).getTime();
        Date start = new GregorianCalendar(2026, 5, 13, 20, 0).getTime();
        Date end = new GregorianCalendar(2026, 5, 13, 21, 30).getTime();
        Event2 event = new Event2(7, null, null, "Night Owls", null, null, null, null, null, false);
        binding.setVariable(BR.show, new Show(3, null, null, day, day, start, day, end, event, null, null, null, false));
        binding.executePendingBindings();

        assertTrue(binding instanceof ListItemBinding);
        ViewGroup texts = (ViewGroup) ((ViewGroup) binding.getRoot()).getChildAt(1);
        java.text.DateFormat time = DateFormat.getTimeFormat(context);
        assertEquals("Night Owls", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("Saturday " + time.format(start) + " - " + time.format(end), ((TextView) texts.getChildAt(1)).getText().toString());
    }
}
