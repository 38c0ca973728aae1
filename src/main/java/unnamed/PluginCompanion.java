package unnamed;

/**
 * The companion object of the local files plugin; it holds no state, and the plugin's limits are
 * constants on the plugin itself.
 */
public final class PluginCompanion {
}
