// Stand-in for Firebase's Qualified (a type under a qualifier annotation).
package unnamed;

public final class jn0 {
    public final Class<?> qualifier;
    public final Class<?> type;

    public jn0(Class<?> qualifier, Class<?> type) {
        this.qualifier = qualifier;
        this.type = type;
    }
}
