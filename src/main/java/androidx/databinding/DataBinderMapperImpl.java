package androidx.databinding;

/**
 * The root mapper that DataBindingUtil instantiates, normally generated into the app. It adds the
 * app's mapper, which names the base-adapters mapper as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.allevan.android.goevent.DataBinderMapperImpl());
    }
}
