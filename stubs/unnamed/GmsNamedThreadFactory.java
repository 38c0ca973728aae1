// Stand-in for Play services' NamedThreadFactory.
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class GmsNamedThreadFactory implements ThreadFactory {
    public final String name;

    public GmsNamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
