package net.pelvevik.androidcolocator.binding;

/** Component factory that hands its held value to {@link Component} and returns that value. */
public final class a implements ComponentFactory {
  public final Object a;

  public a(Object value) {
    this.a = value;
  }

  @Override
  public Object create(ComponentContainer container) {
    // The value goes to Component before it is returned, so any setup done there is finished by
    // the time the caller receives it; the same instance is returned on every call.
    Component.access$4300(a, container);
    return a;
  }
}
