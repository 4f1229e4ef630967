/*
 * Fills a session options builder from a use case configuration. The use case's default session
 * options, if present, supply the template, the device, session and repeating capture callbacks,
 * and the base options. The interop options then set the template and add one callback of each
 * kind, using a no-op when none is set. They also add two option sets: one holding the camera
 * event callback, and one holding every interop option as a capture request option with its
 * priority. One shared INSTANCE serves as the unpacker.
 */
package net.pelvevik.androidcolocator.camera;

import android.hardware.camera2.CaptureRequest;

import net.pelvevik.androidcolocator.cameracore.ImmutableOptionSet;
import net.pelvevik.androidcolocator.cameracore.MutableOptionSet;
import net.pelvevik.androidcolocator.cameracore.OptionSet;
import net.pelvevik.androidcolocator.cameracore.SessionOptions;
import net.pelvevik.androidcolocator.cameracore.UseCaseOptions;
import net.pelvevik.androidcolocator.camerainterop.CameraEventHandlers;
import net.pelvevik.androidcolocator.camerainterop.InteropOptions;

final class Camera2ExtendedConfigProvider implements SessionOptions.Unpacker {
    static final Camera2ExtendedConfigProvider INSTANCE = new Camera2ExtendedConfigProvider();

    @Override
    public void configure(
            UseCaseOptions<?> config,
            SessionOptions.Builder builder) {
        final SessionOptions defaultImplementationOptions = config.getDefaultSessionOptions(null);
        OptionSet sessionOptionsBundle = ImmutableOptionSet.empty();

        // The template starts from a new default SessionOptions and is replaced when defaults
        // exist. The interop template option can override either one.
        int sessionTemplateType = SessionOptions.createDefault().getTemplateType();
        if (defaultImplementationOptions != null) {
            sessionTemplateType = defaultImplementationOptions.getTemplateType();
            builder.addDeviceStateCallbacks(defaultImplementationOptions.getDeviceStateCallbacks());
            builder.addSessionStateCallbacks(defaultImplementationOptions.getSessionStateCallbacks());
            builder.addRepeatingCaptureCallbacks(defaultImplementationOptions.getRepeatingCaptureCallbacks());
            sessionOptionsBundle = defaultImplementationOptions.getImplementationOptions();
        }

        builder.setImplementationOptions(sessionOptionsBundle);

        InteropOptions camera2ConfigBuilder = new InteropOptions(config);
        int captureTemplate =
                camera2ConfigBuilder.getCaptureRequestTemplate(sessionTemplateType);
        builder.setTemplateType(captureTemplate);
        builder.addDeviceStateCallback(camera2ConfigBuilder.getDeviceStateCallback(
                DeviceStateCallbacks.noOp()));
        builder.addSessionStateCallback(camera2ConfigBuilder.getSessionStateCallback(
                SessionStateCallbacks.noOp()));
        builder.addRepeatingCaptureCallback(CaptureCallbackWrapper.wrap(
                camera2ConfigBuilder.getSessionCaptureCallback(CaptureCallbacks.noOp())));

        MutableOptionSet captureRequestOptions =
                MutableOptionSet.create();

        // The event callback goes into its own option set, added before the request options. An
        // empty handler set is used when none is configured.
        captureRequestOptions.insertOption(InteropOptions.OPTION_CAMERA_EVENT_CALLBACK, camera2ConfigBuilder.getCameraEventCallback(
                CameraEventHandlers.createEmpty()));

        builder.addImplementationOptions(captureRequestOptions);

        InteropOptions.Builder externalBuilder = new InteropOptions.Builder();

        // Every listed option is copied as a capture request option under its token, keeping its
        // value and priority. Tokens are not filtered by type here.
        for (OptionSet.Option<?> option : camera2ConfigBuilder.listOptions()) {
            @SuppressWarnings("unchecked")
                    OptionSet.Option<Object> objectOpt = (OptionSet.Option<Object>) option;
            @SuppressWarnings("unchecked")
                    CaptureRequest.Key<Object> key = (CaptureRequest.Key<Object>) objectOpt.getToken();
            externalBuilder.setCaptureRequestOption(key, camera2ConfigBuilder.retrieveOption(objectOpt),
                    camera2ConfigBuilder.getOptionPriority(objectOpt));
        }

        builder.addImplementationOptions(externalBuilder.build());
    }
}
