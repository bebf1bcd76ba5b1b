package androidx.databinding;

/**
 * The mapper that the data-binding compiler generates for an app and DataBindingUtil loads by
 * name (written by hand: no data-binding compiler here): it hands on to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.selbetor.ecgvideo.DataBinderMapperImpl());
    }
}
