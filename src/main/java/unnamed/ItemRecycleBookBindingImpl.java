package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.talrenix.model.Book;
import com.talrenix.reader.R;
import com.talrenix.reader.databinding.ItemRecycleBookBinding;

/**
 * Binding of item_recycle_book made by DataBinderMapperImpl: shows the book's title and author.
 * Written by hand in the form the data binding compiler generates.
 */
public class ItemRecycleBookBindingImpl extends ItemRecycleBookBinding {
    /** Variable id of "book" in setVariable (the app has no generated BR class). */
    public static final int VARIABLE_BOOK = 1;

    /**
     * All bits are set until invalidateAll in the constructor narrows them to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemRecycleBookBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, (TextView) root.findViewById(R.id.bookAuthor),
                (TextView) root.findViewById(R.id.bookTitle));
        // The layout tag only identified the layout for DataBinderMapperImpl; the binding takes its place.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned, not or-ed: bit 0x2 on its own means rebind everything.
            mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings; it does not bind right away.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == VARIABLE_BOOK) {
            setBook((Book) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setBook(Book book) {
        // Set before the flag so the rebind reads the new book.
        this.mBook = book;
        synchronized (this) {
            // Bit 0x1 marks the book as changed. executeBindings rebinds when 0x1 or 0x2 is set.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Read and cleared under the lock so a setBook call made at the same time is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Book book = mBook;
        if ((dirtyFlags & 0x3L) != 0) {
            // A null book clears both texts.
            bookTitle.setText(book != null ? book.getTitulo() : null);
            bookAuthor.setText(book != null ? book.getAutor() : null);
        }
    }
}
