package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: the app's own mapper (with its dependencies), as
 * the data binding compiler would generate it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // The constructor adds only this one mapper, the app module's own.
    addMapper(new com.talrenix.reader.DataBinderMapperImpl());
  }
}
