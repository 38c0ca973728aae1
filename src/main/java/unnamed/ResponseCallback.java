package unnamed;

import java.io.IOException;

/**
 * Receives the outcome of a Request: either a response or an IOException.
 */
public interface ResponseCallback {

    void onResponse(Request request, HttpResponse response);

    void onFailure(Request request, IOException cause);

}
