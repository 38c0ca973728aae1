// Stand-in for a Firebase executor qualifier annotation (@Blocking-style).
package unnamed;

public @interface Blocking {
}
