/*
 * Marker interface adding nothing beyond the members of PrioritySource.
 */
package unnamed;

public interface Bindable extends PrioritySource {

}
