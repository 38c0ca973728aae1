// Stand-in for datatransport's scheduled send job (compile-only).
package unnamed;

public class TransportJob implements Runnable {
    public final TransportRuntime runtime;
    public final TransportContext context;
    public final EventData event;
    public final byte kind;

    public TransportJob(TransportRuntime runtime, TransportContext context, EventData event, byte kind) {
        this.runtime = runtime;
        this.context = context;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
