package net.pelvevik.androidcolocator.executor;

import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.impl.utils.executor.CameraXExecutors;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Lazily created scheduler whose tasks all run on the main looper.
 */
final class MainThreadScheduler {

  private static volatile ScheduledExecutorService instance;

  static ScheduledExecutorService getInstance() {
    if (instance != null) {
      return instance;
    }
    synchronized (MainThreadScheduler.class) {
      if (instance == null) {
        instance = CameraXExecutors.newHandlerExecutor(new Handler(Looper.getMainLooper()));
      }
    }

    return instance;
  }

  /**
   * Not instantiable; use getInstance.
   */
  private MainThreadScheduler() {
  }

}
