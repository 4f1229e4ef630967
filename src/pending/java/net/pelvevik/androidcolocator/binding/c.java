package net.pelvevik.androidcolocator.binding;

/** Component factory that hands its held value to {@link Component} and returns that value. */
public final class c implements ComponentFactory {
  public final Object a;

  public c(Object value) {
    this.a = value;
  }

  @Override
  public Object create(ComponentContainer container) {
    // The value goes to Component before it is returned, so the caller sees it only after that
    // call; every call returns the same held instance.
    Component.access$6800(a, container);
    return a;
  }
}
