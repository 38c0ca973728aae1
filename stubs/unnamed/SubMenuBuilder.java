// Stand-in for appcompat's SubMenuBuilder (type only).
package unnamed;

public class SubMenuBuilder extends MenuBuilder {
}
