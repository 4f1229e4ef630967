// Stand-in for Google's map renderer, which comes with the Play services app that Robolectric lacks: delegates for the
// served play-services-maps classes that keep the markers and the camera moves. A run calls install() before the app
// starts and sets Factory as the activity's fragment factory before the map feature opens; the layout's map fragment
// then hands out a real GoogleMap on these delegates, and markers, shownTitles() and cameraUpdates tell what it shows.
package net.pelvevik.androidcolocator.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The Google Maps renderer lives in the Play services app, which Robolectric doesn't have, so the
 * served maps classes (GoogleMap, Marker, CameraUpdateFactory, BitmapDescriptorFactory) are given
 * delegates that keep the markers and the camera moves. The map fragment of the layout is made a
 * {@link MapView} that hands out a GoogleMap on these delegates.
 */
public final class FakeGoogleMaps {

    /** A marker that the app added, as the map keeps it (Marker's delegate of play-services-maps 18). */
    public static final class FakeMarker {
        final String id;
        LatLng position;
        String title;
        boolean visible = true;
        boolean removed;
        final zzx delegate;

        FakeMarker(String id, MarkerOptions options) {
            this.id = id;
            this.position = options.getPosition();
            this.title = options.getTitle();
            this.delegate = (zzx) Proxy.newProxyInstance(zzx.class.getClassLoader(), new Class<?>[]{zzx.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "zzj": return this.id;
                            case "zzi": return position;
                            case "zzl": return title;
                            case "zzy": title = (String) args[0]; return null;
                            case "zzz": visible = (Boolean) args[0]; return null;
                            case "zzG": return visible;
                            case "zzn": removed = true; return null;
                            case "zzg": return this.id.hashCode();
                            case "zzC": return args[0] == proxy;
                            default: return defaultFor(proxy, method, args);
                        }
                    });
        }

        public String getTitle() {
            return title;
        }

        public LatLng getPosition() {
            return position;
        }

        public boolean isShown() {
            return visible && !removed;
        }

        /** The marker as the map hands it to its click listener. */
        public Marker asMarker() {
            return new Marker(delegate);
        }
    }

    public static final List<FakeMarker> markers = new ArrayList<>();
    /** The camera updates asked for, by kind and place ("newLatLngZoom", LatLng, zoom). */
    public static final List<Object[]> cameraUpdates = new ArrayList<>();

    private FakeGoogleMaps() {
    }

    /** Fresh delegates for the factories, and no markers or camera moves yet. */
    public static void install() {
        markers.clear();
        cameraUpdates.clear();
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return defaultFor(proxy, method, args);
            }
            Object[] update = new Object[(args == null ? 0 : args.length) + 1];
            update[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, update, 1, args.length);
            }
            cameraUpdates.add(update);
            return ObjectWrapper.wrap(update);
        }));
        BitmapDescriptorFactory.zza(proxy(zzi.class, (proxy, method, args) ->
                method.getDeclaringClass() == Object.class ? defaultFor(proxy, method, args) : ObjectWrapper.wrap(method.getName())));
    }

    /** Shown markers, by title. */
    public static FakeMarker marker(String title) {
        for (FakeMarker marker : markers) {
            if (marker.isShown() && title.equals(marker.title)) {
                return marker;
            }
        }
        return null;
    }

    public static List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (FakeMarker marker : markers) {
            if (marker.isShown()) {
                titles.add(marker.title);
            }
        }
        return titles;
    }

    /** The map of a MapView: markers are kept, the camera stays where it was put. */
    static GoogleMap newMap() {
        final CameraPosition[] camera = {CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2)};
        IGoogleMapDelegate delegate = proxy(IGoogleMapDelegate.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "addMarker":
                    FakeMarker marker = new FakeMarker("m" + markers.size(), (MarkerOptions) args[0]);
                    markers.add(marker);
                    return marker.delegate;
                case "getCameraPosition":
                    return camera[0];
                default:
                    return defaultFor(proxy, method, args);
            }
        });
        return new GoogleMap(delegate);
    }

    /** Makes the layout's SupportMapFragment a MapView. */
    public static final class Factory extends FragmentFactory {
        @Override
        public Fragment instantiate(ClassLoader classLoader, String className) {
            if (SupportMapFragment.class.getName().equals(className)) {
                return new MapView();
            }
            return super.instantiate(classLoader, className);
        }
    }

    /** A SupportMapFragment whose map is ready once the main thread gets to it, as on a device. */
    public static class MapView extends SupportMapFragment {
        @Override
        public void getMapAsync(OnMapReadyCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(newMap()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** What an idle delegate answers: nothing, zero, false, or a delegate of the interface asked for. */
    static Object defaultFor(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return "fake " + proxy.getClass().getInterfaces()[0].getSimpleName();
            }
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        if (type.isInterface() && !type.getName().startsWith("android.")) {
            return proxy(type, FakeGoogleMaps::defaultFor);
        }
        return null;
    }
}
