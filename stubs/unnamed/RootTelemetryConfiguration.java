// Stands in for GMS RootTelemetryConfiguration (a SafeParcelable; type only).
package unnamed;

public abstract class RootTelemetryConfiguration extends SafeParcelableBase {
}
