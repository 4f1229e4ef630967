package androidx.databinding;

/**
 * The root mapper that DataBindingUtil instantiates, normally generated into the app. The app's
 * mapper, com.allevan.android.goevent.DataBinderMapperImpl, joins here in place of the
 * base-adapters mapper (which it names as its dependency) once all the bindings it names compile.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
