/*
 * Callback pair for an okhttp Call: one method gets the HttpResponse, the other the IOException.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;

public interface ResponseCallback {

    void onResponse(Call request, HttpResponse response);

    void onFailure(Call request, IOException cause);

}
