/*
 * Adapts a call-service callback to a Kotlin one-argument function. The mode byte fixed at
 * construction decides the argument type: mode 0 casts it to a JSON object and any other mode to a
 * string. Either way it posts a CallMediaEventTask carrying that value to the service's handler
 * and returns at once.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

import prism4.ai.by.lawestro.OngoingCallService;

public final class CallAudioListener implements Function1 {
    public final byte mode;
    public final OngoingCallService service;

    public CallAudioListener(OngoingCallService service, byte mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj) {
        byte mode = this.mode;
        OngoingCallService service = this.service;
        switch (mode) {
            case 0:
                JSONObject object = (JSONObject) obj;
                service.handler.post(new CallMediaEventTask(service, object, (byte) 28));
                // The result is Unit in both branches, whatever the posted task does.
                return Unit.INSTANCE;
            default:
                // Every mode other than 0 lands here, so obj must be a String or the cast throws
                // ClassCastException before anything is posted.
                String setText = (String) obj;
                service.handler.post(new CallMediaEventTask(service, setText, (byte) 29));
                return Unit.INSTANCE;
        }
    }
}
