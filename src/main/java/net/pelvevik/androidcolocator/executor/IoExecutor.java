package net.pelvevik.androidcolocator.executor;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared executor with two threads; tasks beyond two wait in the pool's queue.
 */
final class IoExecutor implements Executor {

  /**
   * volatile makes the lock-free read in getInstance see a fully built instance.
   */
  private static volatile Executor instance;

  private final ExecutorService threadPool =
      Executors.newFixedThreadPool(
          2,
          new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(0);

            @Override
            public Thread newThread(@NonNull Runnable runnable) {
              Thread thread = new Thread(runnable);
              thread.setName(
                  String.format(Locale.US, "CameraX-camerax_io_%d", counter.getAndIncrement()));
              return thread;
            }
          });

  static Executor getInstance() {
    if (instance != null) {
      return instance;
    }
    // Double-checked locking so that only one instance is ever created.
    synchronized (IoExecutor.class) {
      if (instance == null) {
        instance = new IoExecutor();
      }
    }

    return instance;
  }

  @Override
  public void execute(@NonNull Runnable runnable) {
    threadPool.execute(runnable);
  }

}
