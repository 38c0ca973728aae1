// Stand-in for OkHttp's Task: a named unit of work for a task queue.
package unnamed;

public final class NamedTask {
    public final String name;
    public final Object block;

    public NamedTask(String name, Object block) {
        this.name = name;
        this.block = block;
    }
}
