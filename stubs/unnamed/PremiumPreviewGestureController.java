// Stand-in for a provider of a u61 (compile-only).
package unnamed;

public class PremiumPreviewGestureController {
    public u61 get() {
        return null;
    }
}
