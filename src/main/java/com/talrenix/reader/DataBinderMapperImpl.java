/*
 * Maps the two data-binding layouts of this module to their binding classes. A layout resource id
 * is first turned into a local index through LAYOUT_IDS, and the root view's tag is then checked
 * against the expected "layout/..._0" string before the binding is built. getLayoutId maps the
 * other way, from tag to resource id, and collectDependencies adds the library's base mapper so
 * its bindings are found too.
 */
package com.talrenix.reader;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentBookshelfBindingImpl;
import unnamed.ItemRecycleBookBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps resource id to local index. SparseIntArray.get returns 0 for unknown keys, which is why
     * the indexes start at 1 and lookups test for a value above 0.
     */
    public static final SparseIntArray LAYOUT_IDS = new SparseIntArray(2);

    static {
        LAYOUT_IDS.put(R.layout.fragment_bookshelf, 1);

        LAYOUT_IDS.put(R.layout.item_recycle_book, 2);

    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unknown layout id gives 0 and falls through to return null.
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag must match exactly; a view tagged "layout/fragment_bookshelf_1", for
                    // example, is rejected with IllegalArgumentException.
                    if ("layout/fragment_bookshelf_0".equals(tag)) {
                        return new FragmentBookshelfBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_bookshelf is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/item_recycle_book_0".equals(tag)) {
                        return new ItemRecycleBookBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_recycle_book is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null at once. For a known layout, the only requirement is
        // that views[0] carries a tag; every path returns null.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same result as an unrecognized tag.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/fragment_bookshelf_0":
                return R.layout.fragment_bookshelf;
            case "layout/item_recycle_book_0":
                return R.layout.item_recycle_book;
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The layouts declare no variables, so "_all" (id 0) is the only BR id.
        return localId == 0 ? "_all" : null;
    }
}
