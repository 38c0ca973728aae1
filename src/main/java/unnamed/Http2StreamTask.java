/*
 * Deferred push-stream cleanup for an HTTP/2 connection, run as a Kotlin Function0 whose behavior
 * is picked by kind. Kinds 0 and 2, and any other value besides 1, send RST_STREAM with CANCEL for
 * the stream and then forget it; kind 1 only forgets it. Forgetting means removing the stream id
 * from currentPushRequests while holding the connection's monitor.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.internal.http2.ErrorCode;

public final class Http2StreamTask implements Function0 {
   public final byte kind;
   public final Http2Connection connection;
   public final int streamId;

   /**
    * This constructor always builds a kind-2 task, which takes the reset-and-forget branch; the
    * list and flag arguments are not kept.
    */
   public Http2StreamTask(Http2Connection connection, int streamId, List additionalParams, boolean finished) {
      super();
      this.kind = 2;
      this.connection = connection;
      this.streamId = streamId;
   }

   /**
    * The extra argument is not stored; only the connection, stream id and kind reach invoke.
    */
   public Http2StreamTask(Http2Connection connection, int streamId, Object extra, byte kind) {
      super();
      this.kind = kind;
      this.connection = connection;
      this.streamId = streamId;
   }

    @Override
    public Object invoke() {
      switch (this.kind) {
         case 0: {
            Http2Connection connection = this.connection;
            int streamId = this.streamId;
            connection.pushObserver.getClass();
            try {
               if (false) {
                  throw (IOException) null;
               }

               // If writing the reset throws, the removal below is skipped as well, so the stream
               // id stays in currentPushRequests.
               connection.writer.rstStream(streamId, ErrorCode.CANCEL);
               synchronized(connection) {
                  connection.currentPushRequests.remove(streamId);
               }
            } catch (IOException exception) {
               // a failed reset is ignored
            }

            return Unit.INSTANCE;
         }
         case 1: {
            Http2Connection connection = this.connection;
            int streamId = this.streamId;
            connection.pushObserver.getClass();
            // Synchronizing on the connection serializes this removal with any other code that
            // holds the same lock.
            synchronized(connection) {
               connection.currentPushRequests.remove(streamId);
            }

            return Unit.INSTANCE;
         }
         default: {
            Http2Connection connection = this.connection;
            int streamId = this.streamId;
            connection.pushObserver.getClass();
            try {
               if (false) {
                  throw (IOException) null;
               }

               connection.writer.rstStream(streamId, ErrorCode.CANCEL);
               synchronized(connection) {
                  connection.currentPushRequests.remove(streamId);
               }
            } catch (IOException exception) {
               // a failed reset is ignored
            }

            return Unit.INSTANCE;
         }
      }
   }
}
