// Stand-in for a Firebase Messaging task-result mapper (compile-only).
package unnamed;

public final class ResultMapper {
    public ResultMapper(byte kind) {
    }
}
