// Stand-in for Kotlin's ListBuilder (the collection a toString describes); a marker here.
package unnamed;

public class BackedList {
}
