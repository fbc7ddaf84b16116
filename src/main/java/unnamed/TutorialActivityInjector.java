package unnamed;

import com.talrenix.ui.tutorial.TutorialActivity;

/** Members injection of TutorialActivity; a component that can inject it implements this. */
public interface TutorialActivityInjector {
  void inject(TutorialActivity tutorialActivity);

  /**
   * Only forwards to inject, so both names inject the same members.
   */
  default void injectTutorialActivity(TutorialActivity tutorialActivity) {
    inject(tutorialActivity);
  }
}
