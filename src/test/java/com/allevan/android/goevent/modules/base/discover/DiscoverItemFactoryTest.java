package com.allevan.android.goevent.modules.base.discover;

import static org.junit.Assert.assertEquals;

import net.pelvevik.androidcolocator.content.AudioItem;
import net.pelvevik.androidcolocator.model.TypedMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverItemFactoryTest {

    private static TypedMap row(String sortOrder) {
        TypedMap row = new TypedMap(4);
        row.put("Title", "Main Stage");
        row.put("Subtitle", "By the lake");
        row.put("ObjectId", "12");
        row.put("Id", "12");
        row.put("ObjectType", "4");
        row.put("PhotoSuffix", "abc");
        row.put("SortOrder", sortOrder);
        return row;
    }

    @Test
    public void venueRowWithASortOrderIsAHeadlinerTile() {
        AudioItem item = DiscoverItemFactory.createItem(row("1"), RuntimeEnvironment.getApplication());
        assertEquals(3, item.getType());
        assertEquals(12, item.getId());
        assertEquals(4, item.getObjectType());
        assertEquals("Main Stage", item.getTitle());
        assertEquals("abc", item.getPhotoSuffix());
        assertEquals(1, DiscoverItemFactory.createItem(row(null), RuntimeEnvironment.getApplication()).getType());
    }
}
