// Stand-in for AndroidX ViewPropertyAnimatorCompat (compile-only).
package unnamed;

public class g31 {
    public g31 a(float alpha) {
        return this;
    }

    public void b() {
    }

    public g31 d(Object listener) {
        return this;
    }
}
