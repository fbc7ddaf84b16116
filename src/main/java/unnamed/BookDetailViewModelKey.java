package unnamed;

/** The key of the view model in the view model component's map: its class name. */
public final class BookDetailViewModelKey {
  private BookDetailViewModelKey() {
  }

  public static String provide() {
    // If BookDetailViewModel is renamed or moved, this string must change too.
    return "com.talrenix.ui.bookdetail.BookDetailViewModel";
  }
}
