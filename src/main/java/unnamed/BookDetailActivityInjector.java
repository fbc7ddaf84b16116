package unnamed;

import com.talrenix.ui.bookdetail.BookDetailActivity;

/** Members injection of BookDetailActivity; a component that can inject it implements this. */
public interface BookDetailActivityInjector {
  /**
   * The activity component implements this and fills the activity's injected fields.
   */
  void inject(BookDetailActivity bookDetailActivity);
}
