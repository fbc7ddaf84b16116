package unnamed;

import com.talrenix.ui.filter.FiltersActivity;

/** Members injection of FiltersActivity; a component that can inject it implements this. */
public interface FiltersActivityInjector {
  /**
   * The activity component implements this and fills the activity's injected fields.
   */
  void inject(FiltersActivity filtersActivity);
}
