/*
 * Binder stub that receives app-update service callbacks over IPC. Both callbacks ignore the
 * Bundle, finish the pending task on the client's connection with the stored result holder, then
 * log the callback name.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public abstract class AppUpdateServiceCallback extends BaseStub implements IInterface {
    public final UpdateServiceClient taskHolder;
    public final PlayCoreLogger remoteProxy;
    public final PendingResultHolder resultStore;

    public AppUpdateServiceCallback(UpdateServiceClient taskHolder, PlayCoreLogger remoteProxy, PendingResultHolder resultStore) {
        super((byte) 2);
        // Registers this object under the callback interface descriptor, so an in-process lookup
        // by that descriptor returns it instead of a proxy.
        attachInterface(this, "com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
        this.taskHolder = taskHolder;
        this.remoteProxy = remoteProxy;
        this.resultStore = resultStore;
    }

    public void onCompleteUpdate(Bundle bundle) {
        this.taskHolder.connection.finishTask(this.resultStore);
        this.remoteProxy.log(new Object[0], "onCompleteUpdate");
    }

    public void onRequestInfo(Bundle bundle) {
        this.taskHolder.connection.finishTask(this.resultStore);
        this.remoteProxy.log(new Object[0], "onRequestInfo");
    }
}
