/*
 * Turns a CaptureConfig into a camera2 CaptureRequest. createRequest maps each deferrable surface
 * to its configured Surface and builds the request from the config's template. It copies every
 * CaptureRequest key option plus the rotation and JPEG quality options, adds the surfaces as
 * targets and sets the tag. createSimpleRequest does only the template and key options, with no
 * targets, JPEG settings or tag. Both return null when there is no device.
 */
package net.pelvevik.androidcolocator.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.camera.camera2.impl.Camera2ImplConfig;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.DeferrableSurface;

class CaptureRequestFactory {

	/**
	 * Create a {@code CaptureRequest} from a {@code CaptureConfig}.
	 *
	 * <p>All {@code DeferrableSurface} that are included in
	 * {@link CaptureConfig#getSurfaces()} must be in the {@code configuredSurfaceMap}.
	 * Returns {@code null} if there is no device or no surface.
	 */
	public static CaptureRequest createRequest(
			CaptureConfig captureConfig,
			CameraDevice device,
			Map<DeferrableSurface, Surface> configuredSurfaceMap)
			throws CameraAccessException {
        if (device == null) {
            return null;
        }

        // Throws IllegalArgumentException if any surface is missing from the map, before any
        // builder is created.
        List<Surface> surfaceList = collectSurfaces(captureConfig.getSurfaces(), configuredSurfaceMap);

		// A config with no surfaces gives null rather than a request with no targets.
		if (surfaceList.isEmpty()) {
            return null;
        }

        CaptureRequest.Builder builder = device.createCaptureRequest(captureConfig.getTemplateType());

        applyOptions(builder, captureConfig.getImplementationOptions());
		// Rotation and JPEG quality are stored under their own options, not under CaptureRequest
		// keys, so applyOptions skips them and they are mapped here. The quality value is
		// converted to a byte because JPEG_QUALITY holds a Byte.
		if (captureConfig.getImplementationOptions().containsOption(CaptureConfig.OPTION_ROTATION)) {
            builder.set(
					CaptureRequest.JPEG_ORIENTATION,
					captureConfig.getImplementationOptions().retrieveOption(CaptureConfig.OPTION_ROTATION));
        }
		if (captureConfig.getImplementationOptions().containsOption(CaptureConfig.OPTION_JPEG_QUALITY)) {
            builder.set(
					CaptureRequest.JPEG_QUALITY,
					captureConfig.getImplementationOptions().retrieveOption(CaptureConfig.OPTION_JPEG_QUALITY).byteValue());
        }

        for (Surface surface : surfaceList) {
            builder.addTarget(surface);
        }

        // The config's tag bundle becomes the request tag, which can be read back from the request
        // in capture callbacks.
        builder.setTag(captureConfig.getTagBundle());
        return builder.build();
    }

	public static CaptureRequest createSimpleRequest(CaptureConfig captureConfig,
			CameraDevice device)
			throws CameraAccessException {
		if (device == null) {
			return null;
		}

        CaptureRequest.Builder builder = device.createCaptureRequest(captureConfig.getTemplateType());

        applyOptions(builder, captureConfig.getImplementationOptions());

        return builder.build();
    }

    /**
     * Copies only options whose token is a CaptureRequest.Key. If the builder rejects a key with
     * IllegalArgumentException, that key is skipped and the remaining keys are still set.
     */
    private static void applyOptions(CaptureRequest.Builder builder, Config config) {
        Camera2ImplConfig fromConfig = new Camera2ImplConfig(config);

        for (Config.Option<?> option : fromConfig.listOptions()) {
            if (!(option.getToken() instanceof CaptureRequest.Key)) {
                continue;
            }
            CaptureRequest.Key<Object> key = (CaptureRequest.Key) option.getToken();
            try {
                builder.set(key, fromConfig.retrieveOption(option));
            } catch (IllegalArgumentException exception) {
                // Unsupported keys are skipped
                String message = "CaptureRequest.Key is not supported: " + key;
            }
        }
    }

    /**
     * Keeps the config's surface order; an empty input gives an empty list.
     */
    private static List<Surface> collectSurfaces(
			List<DeferrableSurface> configuredSurfaces,
			Map<DeferrableSurface, Surface> configuredSurfaceMap) {
		List<Surface> surfaceList = new ArrayList<>();

		for (DeferrableSurface configuredSurface : configuredSurfaces) {
            Surface surface = configuredSurfaceMap.get(configuredSurface);
            if (surface == null) {
                throw new IllegalArgumentException("DeferrableSurface not in "
						+ "configuredSurfaceMap");
            }
            surfaceList.add(surface);
        }

        return surfaceList;
    }
}
