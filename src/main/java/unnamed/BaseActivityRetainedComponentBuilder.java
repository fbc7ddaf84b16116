/*
 * Builds an activity-retained component; it takes no inputs.
 */
package unnamed;

public interface BaseActivityRetainedComponentBuilder {
  BaseActivityRetainedComponent build();
}
