/*
 * Holds a clock and a per-priority table of config values and computes retry delays from them.
 * Equality and hashing depend on both fields.
 */
package unnamed;

import java.util.HashMap;

public final class SchedulerConfig {
    public final Clock clock;
    public final HashMap values;

    public SchedulerConfig(Clock clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    // Exponential backoff scaled by the priority's delta, capped at the configured maximum delay.
    public final long computeBackoff(Priority priority, long minTimestamp, int attempt) {
        long remaining = minTimestamp - this.clock.elapsedMillis();
        ConfigValue configValue = (ConfigValue) this.values.get(priority);
        long delta = configValue.delta;
        int exponent = attempt - 1;
        // The multiplier is log(10000)/log(exponent*delta), with any delta below 2 treated as 2,
        // floored at 1. On the first attempt the log argument is 0, its log is negative infinity,
        // and the multiplier becomes 1.
        double max = Math.max(1.0d, Math.log(10000.0d) / Math.log(exponent * (delta > 1 ? delta : 2L)));
        double d = delta;
        double pow = Math.pow(3.0d, exponent);
        // With delta 30000 the multiplier stays 1, so attempts 1, 2 and 3 give 30000, 90000 and
        // 270000. Each result is raised to the time left until minTimestamp if that is longer,
        // then capped at maxAllowedDelay.
        return Math.min(Math.max((long) (d * pow * max), remaining), configValue.maxAllowedDelay);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SchedulerConfig) {
            SchedulerConfig schedulerConfig = (SchedulerConfig) obj;
            if (this.clock.equals(schedulerConfig.clock) && this.values.equals(schedulerConfig.values)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}
