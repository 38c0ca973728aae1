/*
 * Disposes every registered entry in insertion order and then empties the map; if a dispose call
 * throws, the map is left uncleared.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class ResourceRegistry {
   public final LinkedHashMap entries = new LinkedHashMap();

    public final void releaseAll() {
      for (Disposable entry : (Collection<Disposable>) this.entries.values()) {
         entry.dispose();
      }

      this.entries.clear();
   }
}
