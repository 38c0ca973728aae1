// Stand-in for Play-services client settings (no members are used).
package unnamed;

public class ClientSettings {
}
