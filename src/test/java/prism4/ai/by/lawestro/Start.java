package prism4.ai.by.lawestro;

import android.content.ComponentName;
import android.content.Intent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: the app under Robolectric, driven by JSON lines on standard input, answering with JSON lines.
 * Input lines: {"plugin","method","data"} a page call (method addListener subscribes to {"eventName"});
 * {"signIn":{"userId","origin"?}}; {"push":{...}}; {"token":"..."}; {"tap":"notification key","action"?};
 * {"alarms":advanceMs}; {"intent":{"to":"activity|service|receiver","class","action","data","extras"}};
 * {"control":frame} and {"media":text} for the backend stand-in's sockets; {"wait":ms}. The backend's origin is
 * printed first; "origin" defaults to it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(System.out::println);
        String origin = host.backend.origin();
        System.out.println(new JSONObject().put("started", MainActivity.class.getName()).put("backend", origin));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            try {
                JSONObject input = new JSONObject(line);
                if (input.has("plugin")) {
                    JSONObject data = input.optJSONObject("data");
                    host.call(input.getString("plugin"), input.getString("method"), data == null ? new JSONObject() : data);
                } else if (input.has("signIn")) {
                    JSONObject signIn = input.getJSONObject("signIn");
                    host.signIn(signIn.optString("origin", origin), signIn.getString("userId"));
                } else if (input.has("push")) {
                    host.push(input.getJSONObject("push"));
                } else if (input.has("token")) {
                    host.newToken(input.getString("token"));
                } else if (input.has("tap")) {
                    host.tap(input.getString("tap"), input.optInt("action", -1));
                } else if (input.has("alarms")) {
                    host.fireAlarms(input.getLong("alarms"));
                } else if (input.has("intent")) {
                    JSONObject spec = input.getJSONObject("intent");
                    Intent intent = new Intent(spec.optString("action", null), Host.uri(spec.optString("data", null)));
                    intent.setComponent(new ComponentName(host.app, spec.getString("class").replaceFirst("^\\.", "prism4.ai.by.lawestro.")));
                    JSONObject extras = spec.optJSONObject("extras");
                    for (Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = extras.get(key);
                        if (value instanceof Boolean) {
                            intent.putExtra(key, (Boolean) value);
                        } else if (value instanceof Integer) {
                            intent.putExtra(key, (Integer) value);
                        } else if (value instanceof Long) {
                            intent.putExtra(key, (Long) value);
                        } else {
                            intent.putExtra(key, String.valueOf(value));
                        }
                    }
                    host.send(spec.optString("to", "receiver"), intent);
                } else if (input.has("control")) {
                    host.backend.sendControl(input.get("control").toString());
                } else if (input.has("media")) {
                    host.backend.sendMedia(input.get("media").toString());
                } else if (input.has("wait")) {
                    long end = System.currentTimeMillis() + input.getLong("wait");
                    while (System.currentTimeMillis() < end) {
                        host.pump();
                        Thread.sleep(10);
                    }
                }
                host.pump();
            } catch (Exception e) {
                System.out.println(new JSONObject().put("failed", line).put("error", String.valueOf(e)));
            }
        }
        host.controller.pause().stop().destroy();
    }
}
