package net.pelvevik.androidcolocator.binding;

import com.google.firebase.inject.Provider;

/** Provider that hands its registrar to {@link ComponentRuntime} and returns the registrar. */
public final class f implements Provider<Object> {
  public final ComponentRegistrar a;

  public f(ComponentRegistrar registrar) {
    this.a = registrar;
  }

  @Override
  public Object get() {
    // The registrar goes to ComponentRuntime before it is returned; each get() repeats that call
    // and returns the same registrar instance.
    ComponentRuntime.access$4300(a);
    return a;
  }
}
