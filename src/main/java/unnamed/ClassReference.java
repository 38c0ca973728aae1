/*
 * Wraps a java.lang.Class as a class container and exposes its qualified and simple names. Two
 * wrappers are equal exactly when the wrapped classes are equal.
 */
package unnamed;

public final class ClassReference implements ClassContainer {
    public final Class type;

    public ClassReference(Class cls) {
        this.type = cls;
    }

    /**
     * Equality and hashCode both delegate to the wrapped Class, so two wrappers of one class act
     * as the same map key.
     */
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ClassReference) && this.type.equals(((ClassReference) obj).type);
    }

    @Override
    public final int hashCode() {
        return this.type.hashCode();
    }

    /**
     * Null for anonymous and local classes, which have no qualified name.
     */
    public final String qualifiedName() {
        if (this.type.isAnonymousClass() || this.type.isLocalClass()) {
            return null;
        }
        return this.type.getCanonicalName();
    }

    /**
     * Null for anonymous classes, which have no simple name.
     */
    public final String simpleName() {
        if (this.type.isAnonymousClass()) {
            return null;
        }
        return this.type.getSimpleName();
    }

    /**
     * Adds a note that Kotlin reflection is not available, e.g. "class java.lang.String (Kotlin
     * reflection is not available)".
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.type.toString());
        sb.append(" (Kotlin reflection is not available)");
        return sb.toString();
    }
}
