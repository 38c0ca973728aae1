package unnamed;

import com.google.android.gms.common.api.Status;

public class StatusException
extends Exception {
    public final Status status;

    /**
     * The message is "code: text", and a null message becomes empty. For example, code 8 with no
     * message gives "8: ".
     */
    public StatusException(Status status) {
        super(status.c + ": " + (status.d == null ? "" : status.d));
        this.status = status;
    }
}
