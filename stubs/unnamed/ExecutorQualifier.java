// Stand-in for a Firebase executor qualifier annotation (compile-only).
package unnamed;

public @interface ExecutorQualifier {
}
