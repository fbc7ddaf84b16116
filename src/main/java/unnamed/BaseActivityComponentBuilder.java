/*
 * Call setActivity before build to make that activity's component.
 */
package unnamed;

import android.app.Activity;

public interface BaseActivityComponentBuilder {
  BaseActivityComponentBuilder setActivity(Activity activity);

  BaseActivityComponent build();
}
