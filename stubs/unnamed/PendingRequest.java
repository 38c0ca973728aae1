// Stand-in for a Play-services IPC request record: the holder that completes its task.
package unnamed;

public class PendingRequest {
    public PendingResultHolder resultHolder;
}
