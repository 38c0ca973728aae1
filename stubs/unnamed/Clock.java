// Stands in for Google datatransport's Clock (also the WorkManager clock JobServiceComponent takes).
package unnamed;

public interface Clock {
    long elapsedMillis();
}
