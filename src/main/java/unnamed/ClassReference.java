package unnamed;

public final class ClassReference implements ClassContainer {
    public final Class type;

    public ClassReference(Class cls) {
        this.type = cls;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality depends only on the wrapped class.
        return (obj instanceof ClassReference) && this.type.equals(((ClassReference) obj).type);
    }

    @Override
    public final int hashCode() {
        return this.type.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.type.toString());
        // This text is always added, so toString never shows just the bare class name.
        sb.append(" (Kotlin reflection is not available)");
        return sb.toString();
    }
}
