// Stands in for AndroidX LiveData: active/inactive hooks and forever observers.
package unnamed;

import java.util.ArrayList;

public abstract class ObservableData {
    public final ArrayList observers = new ArrayList();

    /** Called when the first observer becomes active (onActive). */
    public void start() {
    }

    /** Called when the last observer goes away (onInactive). */
    public void stop() {
    }

    /** observeForever: the first observer makes the data active. */
    public void addObserver(Object observer) {
        // A repeat is added again; LiveData ignores repeats.
        this.observers.add(observer);
        if (this.observers.size() == 1) {
            start();
        }
    }

    /** removeObserver: removing the last observer makes the data inactive. */
    public void removeObserver(Object observer) {
        if (this.observers.remove(observer) && this.observers.isEmpty()) {
            stop();
        }
    }
}
