// Stands in for datatransport-cct's TimeWindow (start and end in milliseconds).
package unnamed;

public class TimeRange {
    public long startMs;
    public long endMs;
}
