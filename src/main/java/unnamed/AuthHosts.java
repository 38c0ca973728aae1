package unnamed;

import java.util.ArrayList;

/**
 * The three sign-in origins (scheme://host[:port]) whose session cookie lets the browser start.
 * The same value is the cookie host and the base URL of the device-ticket request, so each entry is
 * a full origin. They are a setting: the system property "prism.auth.origins", a comma-separated
 * list; fewer than three entries repeat the last one, and none leaves three empty entries that no
 * cookie matches.
 */
public final class AuthHosts {
    public static final String[] hosts = load(System.getProperty("prism.auth.origins", ""));

    private AuthHosts() {
    }

    private static String[] load(String setting) {
        ArrayList<String> origins = new ArrayList<>();
        for (String part : setting.split(",")) {
            String origin = part.trim();
            while (origin.endsWith("/")) {
                origin = origin.substring(0, origin.length() - 1);
            }
            if (!origin.isEmpty()) {
                origins.add(origin);
            }
        }
        String[] result = new String[Math.max(3, origins.size())];
        for (int i = 0; i < result.length; i++) {
            result[i] = origins.isEmpty() ? "" : origins.get(Math.min(i, origins.size() - 1));
        }
        return result;
    }
}
