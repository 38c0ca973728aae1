/*
 * A raw HashMap subclass that adds no members and behaves as HashMap.
 */
package unnamed;

import java.util.HashMap;

public final class ParamMap extends HashMap {
}
