package unnamed;

import com.talrenix.ui.collection.CollectionActivity;

/** Members injection of CollectionActivity; a component that can inject it implements this. */
public interface CollectionActivityInjector {
  /**
   * The activity component implements this and fills the activity's injected fields.
   */
  void inject(CollectionActivity collectionActivity);
}
