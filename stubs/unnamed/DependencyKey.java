// Stand-in for Firebase's Qualified (a dependency key for a type).
package unnamed;

public final class DependencyKey {
    public final Class qualifier;
    public final Class type;

    private DependencyKey(Class qualifier, Class type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    public static DependencyKey of(Class type) {
        return new DependencyKey(Unqualified.class, type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DependencyKey && type.equals(((DependencyKey) other).type)
                && qualifier.equals(((DependencyKey) other).qualifier);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 1000003 ^ qualifier.hashCode();
    }

    @Override
    public String toString() {
        return qualifier == Unqualified.class ? type.getName() : "@" + qualifier.getName() + " " + type.getName();
    }

    /** The qualifier of unqualified keys. */
    private @interface Unqualified {
    }
}
