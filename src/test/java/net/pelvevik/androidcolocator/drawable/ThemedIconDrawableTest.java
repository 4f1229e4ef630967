package net.pelvevik.androidcolocator.drawable;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemedIconDrawableTest {

    private static int drawnColor(ThemedIconDrawable drawable) {
        Bitmap target = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 4, 4);
        drawable.draw(new Canvas(target));
        return target.getPixel(2, 2);
    }

    @Test
    public void theIconTakesThePressedColourOnlyWhilePressed() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.WHITE);
        // A colour name the theme lacks paints black; no normal colour leaves the icon as it is.
        ThemedIconDrawable drawable = new ThemedIconDrawable(context, icon, "no_such_colour", null, null);

        assertEquals(Color.WHITE, drawnColor(drawable));
        drawable.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(Color.BLACK, drawnColor(drawable));
        drawable.setState(new int[0]);
        assertEquals(Color.WHITE, drawnColor(drawable));
    }
}
