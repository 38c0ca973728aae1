package unnamed;

import com.google.android.gms.common.api.Status;

public class StatusException
extends Exception {
    public final Status status;

    /**
     * The message is "code: text", and a null message becomes empty. For example, code 8 with no
     * message gives "8: ". The builder is sized as the digits of the code plus 2 plus the text
     * length.
     */
    public StatusException(Status status) {
        int code = status.c;
        String message = status.d;
        String text = message;
        if (message == null) {
            text = "";
        }
        int codeLength = String.valueOf(code).length();
        super(new StringBuilder(codeLength + 2 + String.valueOf(text).length()).append(code).append(": ").append(text).toString());
        this.status = status;
    }
}
