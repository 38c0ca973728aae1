// Stand-in for the live-update plugin's download request (compile-only).
package unnamed;

public class UpdateRequest {
}
