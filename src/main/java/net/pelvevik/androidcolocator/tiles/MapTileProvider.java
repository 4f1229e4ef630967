package net.pelvevik.androidcolocator.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import net.pelvevik.androidcolocator.common.StorageUtils;
import net.pelvevik.androidcolocator.mapmodel.MapInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tiles of a map of its own, from the map's unpacked files: <maps dir>/<map id>/tiles/<zoom>/<x>/<y>.png
 * for the base layer, .../overlay/... for the overlay. Where a zoom level has no file, the tile of
 * up to scaledLevels levels above is cut and scaled up; elsewhere the map gets emptyTile.
 */
public class MapTileProvider implements TileProvider {

    public final Tile emptyTile = NO_TILE;

    private final File dir;
    private final int scaledLevels;

    public MapTileProvider(Context context, boolean overlay, MapInfo mapInfo) {
        this(context, overlay, mapInfo, 0);
    }

    public MapTileProvider(Context context, boolean overlay, MapInfo mapInfo, int scaledLevels) {
        // a map opened on one venue has no map info, and no tiles
        this.dir = mapInfo == null ? null : new File(StorageUtils.getMapsDir(context),
                mapInfo.getId() + File.separator + (overlay ? "overlay" : "tiles"));
        this.scaledLevels = scaledLevels;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        if (dir == null) {
            return emptyTile;
        }
        for (int up = 0; up <= scaledLevels && up <= zoom; up++) {
            File file = new File(dir, (zoom - up) + File.separator + (x >> up) + File.separator + (y >> up) + ".png");
            if (file.isFile()) {
                byte[] data = read(file);
                if (data == null) {
                    return emptyTile;
                }
                return up == 0 ? tile(data) : scaled(data, x, y, up);
            }
        }
        return emptyTile;
    }

    private Tile tile(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0) {
            return emptyTile;
        }
        return new Tile(bounds.outWidth, bounds.outHeight, data);
    }

    /** The part of the tile up levels above that covers x/y, scaled to a whole tile. */
    private Tile scaled(byte[] data, int x, int y, int up) {
        Bitmap parent = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (parent == null) {
            return emptyTile;
        }
        int mask = (1 << up) - 1;
        int width = parent.getWidth() >> up;
        int height = parent.getHeight() >> up;
        if (width == 0 || height == 0) {
            return emptyTile;
        }
        Bitmap part = Bitmap.createBitmap(parent, (x & mask) * width, (y & mask) * height, width, height);
        Bitmap scaled = Bitmap.createScaledBitmap(part, parent.getWidth(), parent.getHeight(), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Tile(scaled.getWidth(), scaled.getHeight(), out.toByteArray());
    }

    private static byte[] read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
