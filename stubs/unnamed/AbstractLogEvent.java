// Stands in for Google datatransport cct's LogEvent (abstract AutoValue base).
package unnamed;

public abstract class AbstractLogEvent {
}
