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
import org.robolectric.annotation.Config;

/**
 * The start command: the app under Robolectric, driven by JSON lines on standard input, answering with JSON lines.
 * Input lines: {"plugin","method","data"} a page call (method addListener subscribes to {"eventName"});
 * {"signIn":{"userId","origin"?}}; {"push":{...}}; {"token":"..."}; {"tap":"notification key","action"?};
 * {"permission":true|false} answers the app's permission prompt; {"app":"background|foreground"}; {"alarms":advanceMs}; {"intent":{"to":"activity|service|receiver","class","action","data","extras"}};
 * {"intent":{"to":"bind|unbind",...}} (Android binding a service); {"prefs":{"file":{...}}} writes settings, {"prefs":"file"}
 * prints them; {"microphone":[["speech|silence",ms],["error",code]]} the microphone's audio; {"invoke":"pkg.Class.method"}
 * a public static call with the app's context;
 * {"allFilesAccess":bool}; {"document":{"name","text"|"base64"}} puts another app's document (prints its URI);
 * {"fs":"filesystem.writeTextFile","data":{...}} a phone filesystem operation; {"activityResult":{"resultCode","data","flags"}};
 * {"fetch":url,"method"?,"headers"?} the page's WebView requests a URL; {"pageStarted":true} it starts loading a page;
 * {"app":"relaunch"} the app's process died and the user opens it again;
 * {"control":frame} and {"media":text} for the backend stand-in's sockets, {"mediaAudio":ms} audio on the call media socket,
 * {"closeMedia":true} the backend closes that socket, {"refuseMedia":"callId"} refuses that call's stream; {"wait":ms}. The backend's origin is
 * printed first; "origin" defaults to it, and $ORIGIN in a line stands for it; $NOW (or $NOW+ms, $NOW-ms) for the clock;
 * $RESULT.key for a field of the last non-empty page call result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageShadow.class, PdfShadow.class, PdfShadow.PdfPageShadow.class})
public class Start {
    // JUnit runs the single test so Robolectric sets up the app; failures go to standard error so
    // standard output holds only JSON lines; exit code 0 only when run() passed.
    public static void main(String[] args) {
        // Set before JUnitCore starts the Robolectric runner.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The value at a dotted path (fields, array indexes) in the latest of the results that has it, or "". */
    static String lookup(java.util.List<Object> results, String path) {
        // Newest result first; a path that leaves a result's shape gives null there and the search
        // moves to an older result. Example: "requests.0.id".
        for (int i = results.size() - 1; i >= 0; i--) {
            Object at = results.get(i);
            for (String part : path.split("\\.")) {
                at = at instanceof JSONObject ? ((JSONObject) at).opt(part)
                        : at instanceof org.json.JSONArray && part.matches("[0-9]+") ? ((org.json.JSONArray) at).opt(Integer.parseInt(part)) : null;
            }
            // A JSON null present at the path is not Java null, so it returns the text "null".
            if (at != null) {
                return String.valueOf(at);
            }
        }
        return "";
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(System.out::println);
        String origin = host.backend.origin();
        // The origin is printed before any input is read, so a driver can learn it first.
        System.out.println(new JSONObject().put("started", MainActivity.class.getName()).put("backend", origin));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        JSONObject lastResult = null;
        java.util.List<Object> results = new java.util.ArrayList<>();
        // The loop ends at end of input, then the activity is torn down.
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            // $ORIGIN is replaced first, as plain text.
            line = line.replace("$ORIGIN", origin);
            // $NOW, $NOW+60000, $NOW-5000: the app's clock in milliseconds (push timestamps).
            java.util.regex.Matcher now = java.util.regex.Pattern.compile("\\$NOW([+-][0-9]+)?").matcher(line);
            StringBuilder timed = new StringBuilder();
            while (now.find()) {
                // Each $NOW reads the clock when it is replaced: "$NOW-5000" becomes the current
                // milliseconds minus 5000.
                now.appendReplacement(timed, String.valueOf(System.currentTimeMillis() + (now.group(1) == null ? 0 : Long.parseLong(now.group(1)))));
            }
            line = now.appendTail(timed).toString();
            // $RESULT.id: a field of the last page call's result (e.g. the id beginFile answered); $RESULT.requests.0.id
            // walks into it; a field the last result lacks comes from the latest earlier result (or document line) that has it.
            java.util.regex.Matcher ref = java.util.regex.Pattern.compile("\\$RESULT\\.(\\w+(?:\\.\\w+)*)").matcher(line);
            StringBuilder filled = new StringBuilder();
            while (ref.find()) {
                // A looked-up value may hold '$' or '\', which appendReplacement would otherwise
                // read as group references.
                ref.appendReplacement(filled, java.util.regex.Matcher.quoteReplacement(lookup(results, ref.group(1))));
            }
            // Values are inserted into the raw text unquoted, so a line must put $RESULT inside
            // quotes where a JSON string is needed.
            line = ref.appendTail(filled).toString();
            try {
                JSONObject input = new JSONObject(line);
                // Keys are tested in this order and only the first present is handled; other keys
                // on the same line are ignored.
                if (input.has("plugin")) {
                    JSONObject data = input.optJSONObject("data");
                    unnamed.PluginCall done = host.call(input.getString("plugin"), input.getString("method"), data == null ? new JSONObject() : data);
                    // Only settled, accepted, non-empty results are kept, so an empty answer never
                    // hides an earlier id from $RESULT.
                    if (done.isSettled() && !done.isRejected() && done.getResult() != null && done.getResult().length() > 0) {
                        lastResult = done.getResult();
                        results.add(lastResult);
                    }
                } else if (input.has("signIn")) {
                    JSONObject signIn = input.getJSONObject("signIn");
                    // The sign-in origin defaults to the backend's.
                    host.signIn(signIn.optString("origin", origin), signIn.getString("userId"));
                } else if (input.has("push")) {
                    host.push(input.getJSONObject("push"));
                } else if (input.has("token")) {
                    host.newToken(input.getString("token"));
                } else if (input.has("app")) {
                    if ("relaunch".equals(input.getString("app"))) {
                        host.relaunch();
                    } else {
                        host.visible("foreground".equals(input.getString("app")));
                    }
                } else if (input.has("permission")) {
                    // One answer can settle several calls waiting on the prompt; each non-empty
                    // result becomes available to $RESULT.
                    for (unnamed.PluginCall done : host.answerPermissions(input.getBoolean("permission"))) {
                        if (!done.isRejected() && done.getResult() != null && done.getResult().length() > 0) {
                            results.add(done.getResult());
                        }
                    }
                } else if (input.has("touch")) {
                    JSONObject touch = input.getJSONObject("touch");
                    host.touch(touch.getString("action"), (float) touch.getDouble("x"), (float) touch.getDouble("y"));
                } else if (input.has("keyboard")) {
                    JSONObject keys = input.getJSONObject("keyboard");
                    host.keyboard(keys.optString("text", null), keys.optInt("action", 0));
                } else if (input.has("tap")) {
                    // Action -1 when none is given.
                    host.tap(input.getString("tap"), input.optInt("action", -1));
                } else if (input.has("alarms")) {
                    host.fireAlarms(input.getLong("alarms"));
                } else if (input.has("intent")) {
                    JSONObject spec = input.getJSONObject("intent");
                    Intent intent = new Intent(spec.optString("action", null), Host.uri(spec.optString("data", null)));
                    // A class starting with "." gets the app package: ".MainActivity" becomes
                    // "prism4.ai.by.lawestro.MainActivity".
                    intent.setComponent(new ComponentName(host.app, spec.getString("class").replaceFirst("^\\.", "prism4.ai.by.lawestro.")));
                    JSONObject extras = spec.optJSONObject("extras");
                    // With no extras the iterator is null and the loop is skipped.
                    for (Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = extras.get(key);
                        // JSON numbers arrive as Integer or Long; decimals and everything else are
                        // passed as strings.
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
                    // Sent to a receiver when "to" is missing.
                    host.send(spec.optString("to", "receiver"), intent);
                } else if (input.has("prefs")) {
                    Object prefs = input.get("prefs");
                    // An object writes each named settings file; a string prints that file.
                    if (prefs instanceof JSONObject) {
                        for (Iterator<String> files = ((JSONObject) prefs).keys(); files.hasNext(); ) {
                            String file = files.next();
                            host.prefs(file, ((JSONObject) prefs).getJSONObject(file));
                        }
                    } else {
                        host.prefs(prefs.toString());
                    }
                } else if (input.has("microphone")) {
                    HostAudio.microphone(host.app, input.getJSONArray("microphone"));
                } else if (input.has("invoke")) {
                    host.invoke(input.getString("invoke"));
                } else if (input.has("fetch")) {
                    JSONObject headers = input.optJSONObject("headers");
                    java.util.Map<String, String> map = new java.util.HashMap<>();
                    for (Iterator<String> keys = headers == null ? null : headers.keys(); keys != null && keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, headers.getString(key));
                    }
                    host.fetch(input.getString("fetch"), input.optString("method", "GET"), map);
                } else if (input.has("pageStarted")) {
                    host.pageStarted();
                } else if (input.has("allFilesAccess")) {
                    host.allFilesAccess(input.getBoolean("allFilesAccess"));
                } else if (input.has("document")) {
                    JSONObject doc = input.getJSONObject("document");
                    // Flag 0 is the default Base64 decoding.
                    byte[] bytes = doc.has("base64") ? android.util.Base64.decode(doc.getString("base64"), 0) : doc.getString("text").getBytes("UTF-8");
                    JSONObject put = new JSONObject().put("document", host.documents.put(doc.getString("name"), bytes).toString());
                    // The document's URI also goes into results, so a later $RESULT.document
                    // refers to it.
                    results.add(put);
                    System.out.println(put);
                } else if (input.has("fs")) {
                    String op = input.getString("fs");
                    JSONObject line2 = new JSONObject().put("fs", op);
                    try {
                        // A failing operation is printed on its own fs line with its message
                        // rather than as a failed input line.
                        line2.put("result", new unnamed.FileBridgeCommand(host.app, (byte) 1).runOperation(op, input.optJSONObject("data")));
                    } catch (Exception e) {
                        line2.put("error", String.valueOf(e.getMessage()));
                    }
                    System.out.println(line2);
                } else if (input.has("activityResult")) {
                    JSONObject result = input.getJSONObject("activityResult");
                    // Without "data" the result carries no intent; resultCode -1 is
                    // Activity.RESULT_OK.
                    Intent data = result.has("data") ? new Intent().setData(Host.uri(result.getString("data"))).addFlags(result.optInt("flags", 0)) : null;
                    host.activityResult(result.optInt("resultCode", -1), data);
                } else if (input.has("control")) {
                    host.backend.sendControl(input.get("control").toString());
                } else if (input.has("refuseMedia")) {
                    host.backend.refusedStreams.add(input.getString("refuseMedia"));
                } else if (input.has("media")) {
                    host.backend.sendMedia(input.get("media").toString());
                } else if (input.has("mediaAudio")) {
                    // ms of 16 kHz 16-bit mono audio from the backend: a 440 Hz tone.
                    byte[] pcm = new byte[32 * input.getInt("mediaAudio")];
                    Host.tone(pcm, 0, pcm.length, 8000);
                    host.backend.sendMediaAudio(pcm);
                } else if (input.has("closeMedia")) {
                    host.backend.closeMedia();
                } else if (input.has("wait")) {
                    // A wait keeps pumping the host, so posted work and timers run during it.
                    long end = System.currentTimeMillis() + input.getLong("wait");
                    while (System.currentTimeMillis() < end) {
                        host.pump();
                        Thread.sleep(10);
                    }
                }
                // Pumping after every line lets posted work finish before the next line is read.
                host.pump();
            } catch (Exception e) {
                // A failing line is reported as JSON and reading goes on.
                System.out.println(new JSONObject().put("failed", line).put("error", String.valueOf(e)));
            }
        }
        host.controller.pause().stop().destroy();
    }
}
