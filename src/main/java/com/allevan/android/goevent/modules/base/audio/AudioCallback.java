package com.allevan.android.goevent.modules.base.audio;

import android.os.Bundle;

/**
 * The end of a streaming-service login or connect attempt.
 */
public interface AudioCallback {
    void onComplete(Bundle status);

    void onError();

    void onCancel();
}
