/*
 * Fills a CaptureConfig builder from a use case configuration. The use case's default capture
 * config, if present, supplies the template, the capture callbacks and the base options. Camera2
 * settings on the use case can then override the template, add one wrapped session capture
 * callback and add every option keyed by a CaptureRequest.Key. One shared INSTANCE serves as the
 * option unpacker.
 */
package net.pelvevik.androidcolocator.camera;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.impl.Camera2ImplConfig;
import androidx.camera.camera2.internal.Camera2CaptureCallbacks;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.UseCaseConfig;

class
Camera2ConfigProvider implements CaptureConfig.OptionUnpacker {
    static final Camera2ConfigProvider INSTANCE = new Camera2ConfigProvider();

    @Override
	public void unpack(UseCaseConfig<?> config,
			CaptureConfig.Builder sessionConfigBuilder) {
        // With no defaults, the template comes from CaptureConfig.defaultEmptyCaptureConfig() and
        // the base options are empty.
        final CaptureConfig defaults = config.getDefaultCaptureConfig(null);
        Config optionsBundle = OptionsBundle.emptyBundle();

		// Uses the empty default config's template when the use case has no default capture
		// config.
		int repeatingTemplateType = CaptureConfig.defaultEmptyCaptureConfig().getTemplateType();
        if (defaults != null) {
            repeatingTemplateType = defaults.getTemplateType();
            sessionConfigBuilder.addAllCameraCaptureCallbacks(defaults.getCameraCaptureCallbacks());
            optionsBundle = defaults.getImplementationOptions();
        }

        // The base options are set first, and the copied request options are added on top of them
        // at the end.
        sessionConfigBuilder.setImplementationOptions(optionsBundle);

        Camera2ImplConfig camera2Config = new Camera2ImplConfig(config);

		// A Camera2 template option replaces the default template only if it is present; otherwise
		// the default template stays.
		int templateType = camera2Config.getCaptureRequestTemplate(repeatingTemplateType);
        sessionConfigBuilder.setTemplateType(templateType);
        // When no session capture callback is configured, a no-op callback is wrapped instead, so
        // a callback is always added.
        sessionConfigBuilder.addCameraCaptureCallback(CaptureCallbackWrapper.wrap(
				camera2Config.getSessionCaptureCallback(Camera2CaptureCallbacks.createNoOpCallback())));

        Camera2ImplConfig.Builder aeAwbBuilder = new Camera2ImplConfig.Builder();

		// Each option whose token is a CaptureRequest.Key is copied with its value and its priority.
		for (Config.Option<?> option : camera2Config.listOptions()) {
			@SuppressWarnings("unchecked")
					Config.Option<Object> objectOpt = (Config.Option<Object>) option;
            if (!(objectOpt.getToken() instanceof CaptureRequest.Key)) {
                continue;
            }
            @SuppressWarnings("unchecked")
					CaptureRequest.Key<Object> key = (CaptureRequest.Key<Object>) objectOpt.getToken();
            aeAwbBuilder.setCaptureRequestOptionWithPriority(key, camera2Config.retrieveOption(objectOpt), camera2Config.getOptionPriority(objectOpt));
        }

		sessionConfigBuilder.addImplementationOptions(aeAwbBuilder.build());
	}
}
