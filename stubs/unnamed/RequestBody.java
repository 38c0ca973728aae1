// Stand-in for OkHttp's RequestBody (compile-only).
package unnamed;

public abstract class RequestBody {
}
