// Stand-in for Kotlin's Reflection.getOrCreateKotlinClass.
package unnamed;

public final class ClassReferences {
    private ClassReferences() {
    }

    public static ClassReference classOf(Class type) {
        return new ClassReference(type);
    }
}
