package net.pelvevik.androidcolocator.camera;

import android.hardware.camera2.CaptureRequest;

import net.pelvevik.androidcolocator.cameracore.CaptureOptions;
import net.pelvevik.androidcolocator.cameracore.ImmutableOptionSet;
import net.pelvevik.androidcolocator.cameracore.OptionSet;
import net.pelvevik.androidcolocator.cameracore.UseCaseOptions;
import net.pelvevik.androidcolocator.camerainterop.InteropOptions;

/**
 * Stateless, so one shared INSTANCE serves every use case.
 */
class
Camera2ConfigProvider implements CaptureOptions.Unpacker {
    static final Camera2ConfigProvider INSTANCE = new Camera2ConfigProvider();

    @Override
	public void unpack(UseCaseOptions<?> config,
			CaptureOptions.Builder sessionConfigBuilder) {
        // With no defaults, the template comes from CaptureOptions.createDefault() and the base
        // options are empty.
        final CaptureOptions defaults = config.getDefaultCaptureOptions(null);
        OptionSet optionsBundle = ImmutableOptionSet.empty();

		int repeatingTemplateType = CaptureOptions.createDefault().getTemplateType();
        if (defaults != null) {
            repeatingTemplateType = defaults.getTemplateType();
            sessionConfigBuilder.addCaptureCallbacks(defaults.getCaptureCallbacks());
            optionsBundle = defaults.getOptions();
        }

        // This base set is applied first. The interop options are added after it, at the end.
        sessionConfigBuilder.setOptions(optionsBundle);

        InteropOptions camera2Config = new InteropOptions(config);

		// The interop template wins when set. Otherwise the repeating template is used.
		int templateType = camera2Config.getCaptureRequestTemplate(repeatingTemplateType);
        sessionConfigBuilder.setTemplateType(templateType);
        sessionConfigBuilder.addCaptureCallback(CaptureCallbackWrapper.wrap(
				camera2Config.getSessionCaptureCallback(CaptureCallbacks.noOp())));

        InteropOptions.Builder aeAwbBuilder = new InteropOptions.Builder();

		// Each option token is a CaptureRequest.Key. It is copied with its value and its priority.
		for (OptionSet.Option<?> option : camera2Config.listOptions()) {
			@SuppressWarnings("unchecked")
					OptionSet.Option<Object> objectOpt = (OptionSet.Option<Object>) option;
            @SuppressWarnings("unchecked")
					CaptureRequest.Key<Object> key = (CaptureRequest.Key<Object>) objectOpt.getToken();
            aeAwbBuilder.setCaptureRequestOption(key, camera2Config.retrieveOption(objectOpt), camera2Config.getOptionPriority(objectOpt));
        }

		sessionConfigBuilder.addOptions(aeAwbBuilder.build());
	}
}
