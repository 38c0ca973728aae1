// Stand-in for a Firebase executor qualifier annotation (@Background-style).
package unnamed;

public @interface Background {
}
