// Stand-in for AndroidX ViewPropertyAnimatorCompat (compile-only).
package unnamed;

/**
 * Arguments are ignored and nothing animates, unlike the AndroidX animator.
 */
public class ViewPropertyAnimatorCompat {
    public ViewPropertyAnimatorCompat a(float alpha) {
        return this;
    }

    public void b() {
    }

    public ViewPropertyAnimatorCompat d(Object listener) {
        return this;
    }
}
