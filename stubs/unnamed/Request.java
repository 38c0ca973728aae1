// Stand-in for OkHttp's Call as passed to a response callback (compile-only).
package unnamed;

public class Request {
}
