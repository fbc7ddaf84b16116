/*
 * Gives a book list row its views and its book: the static inflate and bind methods create or
 * attach a binding for this one layout, the constructor keeps the row's two TextViews as handed in
 * by the concrete subclass, and getBook returns mBook, which only subclasses can assign.
 */
package com.talrenix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talrenix.model.Book;
import com.talrenix.reader.R;

/**
 * Data binding of layout item_recycle_book (one book of the readium bookshelf list), variable
 * "book"; written by hand in the form the data binding compiler generates.
 */
public abstract class ItemRecycleBookBinding extends ViewDataBinding {
    public final TextView bookAuthor;

    public final TextView bookTitle;

    protected Book mBook;

    /**
     * The superclass gets the root view and the number of locally observed fields.
     */
    protected ItemRecycleBookBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView bookAuthor, TextView bookTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bookAuthor = bookAuthor;
        this.bookTitle = bookTitle;
    }

    public abstract void setBook(Book book);

    public Book getBook() {
        return mBook;
    }

    public static ItemRecycleBookBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Passes the app-wide default binding component; the overload that takes a component does
        // the rest.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemRecycleBookBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            Object component) {
        return ViewDataBinding.<ItemRecycleBookBinding>inflateInternal(inflater, R.layout.item_recycle_book, root,
                attachToRoot, component);
    }

    /**
     * Inflates with no parent and no attaching, for callers that add the root view themselves.
     */
    public static ItemRecycleBookBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRecycleBookBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ItemRecycleBookBinding bind(View view, Object component) {
        // Looks up the binding of an already inflated view of this layout; the cast relies on that
        // layout mapping to this class.
        return (ItemRecycleBookBinding) bind(component, view, R.layout.item_recycle_book);
    }
}
