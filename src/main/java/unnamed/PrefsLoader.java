package unnamed;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Opens the tab store of the browser's owner: one preferences file per owner, named by a hash of
 * the owner id so the id itself is not part of a file name.
 */
public final class PrefsLoader {
    public final AgentBrowserPresentation presentation;
    public final Intent intent;
    public final byte kind;

    public PrefsLoader(AgentBrowserPresentation presentation, Intent intent, byte kind) {
        this.presentation = presentation;
        this.intent = intent;
        this.kind = kind;
    }

    /**
     * A missing browserOwner extra is hashed as the empty string, so every intent without an owner
     * shares one file.
     */
    public TabPrefs load() {
        String owner = intent.getStringExtra("browserOwner");
        String name = "deepresearch.android.agent_browser.tabs." + sha256(owner == null ? "" : owner);
        return new TabPrefs(presentation.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    private static String sha256(String value) {
        try {
            // Hashing the UTF-8 bytes makes the same owner always map to the same file name.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xFF turns the signed byte into 0..255, and each byte gives two lowercase
                // hex digits: 32 bytes give 64 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
