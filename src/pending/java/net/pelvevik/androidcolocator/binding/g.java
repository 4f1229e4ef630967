package net.pelvevik.androidcolocator.binding;

import com.google.firebase.inject.Provider;

/** Provider that hands its registrar to {@link ComponentRuntime.Builder} and returns the registrar. */
public final class g implements Provider<Object> {
  public final ComponentRegistrar a;

  public g(ComponentRegistrar registrar) {
    this.a = registrar;
  }

  @Override
  public Object get() {
    // The registrar goes to ComponentRuntime.Builder before it is returned; each get() repeats
    // that call and returns the same registrar instance.
    ComponentRuntime.Builder.access$4300(a);
    return a;
  }
}
