/*
 * Looks up the bookshelf RecyclerView once in the constructor. The layout declares no variables,
 * so every binding hook does nothing and no binding is ever pending.
 */
package unnamed;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.talrenix.reader.R;
import com.talrenix.reader.databinding.FragmentBookshelfBinding;

/**
 * Binding of fragment_bookshelf: holds the grid; there is nothing to bind.
 */
public class FragmentBookshelfBindingImpl extends FragmentBookshelfBinding {

  public FragmentBookshelfBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The 0 is the number of observed local fields. The bookshelfList view is cast to
    // RecyclerView, so a view of another type under that id throws ClassCastException.
    super(bindingComponent, root, 0, (RecyclerView) root.findViewById(R.id.bookshelfList));
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns false for every id, which tells the caller that this binding has no such variable.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
