package net.pelvevik.androidcolocator.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.gson.Gson;

import net.pelvevik.androidcolocator.common.StorageUtils;
import net.pelvevik.androidcolocator.mapmodel.MapInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTileProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void servesTheMapsTileFilesAndScalesUpTheLevelAbove() throws Exception {
        // the tile of the map's centre at zoom 3, from the unpacked map
        TileProjection.TilePoint point = new TileProjection().toTileCoordinates(new LatLng(59.91, 10.75), 3);
        assertEquals(4, (int) point.x);
        assertEquals(2, (int) point.y);
        File file = new File(StorageUtils.getMapsDir(context), "7/tiles/3/4/2.png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MapInfo info = new Gson().fromJson("{\"id\":7,\"has_tiles\":true}", MapInfo.class);
        MapTileProvider provider = new MapTileProvider(context, false, info, 2);

        assertEquals(file.length(), provider.getTile(4, 2, 3).data.length);
        Tile child = provider.getTile(9, 5, 4);
        assertEquals(256, child.width);
        assertSame(provider.emptyTile, provider.getTile(0, 0, 3));
        // three levels below the file is beyond the two scaled levels
        assertSame(provider.emptyTile, provider.getTile(32, 16, 6));
        // the overlay has its own folder
        assertSame(provider.emptyTile, new MapTileProvider(context, true, info).getTile(4, 2, 3));
    }
}
