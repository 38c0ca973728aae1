package unnamed;

/**
 * One "prism.activity" push (a message or project update) that may be shown as a notification.
 * The id deduplicates repeated pushes until expiresAt; the tag groups notifications so a newer
 * one replaces the one shown; url is the app path it opens and the read-receipt target.
 */
public final class ActivityNotification {
    public final long expiresAt;
    public final long occurredAt;
    public final String userId;
    public final String id;
    public final String tag;
    public final String title;
    public final String body;
    public final String url;

    public ActivityNotification(long expiresAt, long occurredAt, String userId, String id, String tag,
            String title, String body, String url) {
        this.expiresAt = expiresAt;
        this.occurredAt = occurredAt;
        this.userId = userId;
        this.id = id;
        this.tag = tag;
        this.title = title;
        this.body = body;
        this.url = url;
    }

    public String getId() {
        return id;
    }
}
