package unnamed;

/** What to do with an activity push: drop a duplicate, record it silently, or alert. */
public enum NotificationAction {
    DUPLICATE,
    /**
     * The push is recorded without alerting the user.
     */
    ABSORB,
    ALERT
}
