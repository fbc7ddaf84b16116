/*
 * Abstract binding for the bookshelf layout, with its RecyclerView as a public field. inflate and
 * bind delegate to DataBindingUtil, which picks the concrete class for fragment_bookshelf through
 * the registered mapper and returns it typed as this class.
 */
package com.talrenix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.talrenix.reader.R;

/**
 * Data binding of layout/fragment_bookshelf.xml: the bookshelf grid of books. No variables.
 */
public abstract class FragmentBookshelfBinding extends ViewDataBinding {
  public final RecyclerView bookshelfList;

  protected FragmentBookshelfBinding(Object bindingComponent, View root, int localFieldCount,
      RecyclerView bookshelfList) {
    super(bindingComponent, root, localFieldCount);
    this.bookshelfList = bookshelfList;
  }

  /**
   * root may be null when attachToRoot is false.
   */
  public static FragmentBookshelfBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_bookshelf, root, attachToRoot);
  }

  public static FragmentBookshelfBinding bind(View view) {
    // The view must be the root of a fragment_bookshelf layout for the mapper to return this
    // binding.
    return DataBindingUtil.bind(view);
  }
}
