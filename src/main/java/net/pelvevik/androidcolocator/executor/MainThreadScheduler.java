package net.pelvevik.androidcolocator.executor;

import android.os.Handler;
import android.os.Looper;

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
        instance = new HandlerScheduledExecutor(new Handler(Looper.getMainLooper()));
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
