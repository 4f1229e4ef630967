package net.pelvevik.androidcolocator.binding;

/** Component factory that hands its held value to {@link Component} and returns that value. */
public final class b implements ComponentFactory {
  public final Object a;

  public b(Object value) {
    this.a = value;
  }

  @Override
  public Object create(ComponentContainer container) {
    // The value goes to Component before it is returned, so the caller sees it only after that
    // call; every call returns the same held instance.
    Component.access$5400(a, container);
    return a;
  }
}
