/*
 * Ties every stored ObservedSource to its own source while active: start registers each entry
 * value as an observer of its source and stop unregisters each one, so registration lasts from
 * start to stop.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class ListenerBroadcaster extends ObservableData {
  public ObserverMap listeners;

  @Override
  public final void start() {
      for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
          ObservedSource lp = (ObservedSource) ((Map.Entry) iterator.next()).getValue();
          lp.source.addObserver(lp);
      }
  }

  @Override
  public final void stop() {
      for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
          ObservedSource lp = (ObservedSource) ((Map.Entry) iterator.next()).getValue();
          lp.source.removeObserver(lp);
      }
  }
}
