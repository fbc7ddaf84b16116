package unnamed

import androidx.fragment.app.Fragment
import com.talrenix.model.ParcelableBook
import java.util.Locale

/**
 * Base of the book detail pop-ups.
 */
abstract class BaseFragment : Fragment() {

    /** The book's file size in megabytes, e.g. "1.5 MB". */
    fun getSizeText(book: ParcelableBook): String =
        String.format(Locale.getDefault(), "%.1f MB", book.size / (1024.0 * 1024.0))

    /**
     * Same as getSizeText. The decimal separator follows the default locale, e.g. "1,5 MB".
     */
    fun formatSize(book: ParcelableBook): String = getSizeText(book)
}
