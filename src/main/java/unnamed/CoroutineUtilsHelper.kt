package unnamed

import android.app.AppOpsManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.IDN
import java.net.Inet6Address
import java.net.InetAddress
import java.net.URI
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.util.Locale
import java.util.Objects
import java.util.TreeMap
import java.util.concurrent.Executor
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import org.json.JSONObject

/**
 * Subclasses inherit lock-based defaults for the three compare-and-set operations and must supply
 * setActive, setPriority and setState.
 */
abstract class CoroutineUtilsHelper {
    /**
     * Compares by reference, not equals, while holding the future's monitor, so the read and the
     * write of waiters happen as one step for every caller that locks the same future. Returns
     * false and leaves the field unchanged when another caller has already replaced the head.
     */
    open fun compareAndSetHead(future: FutureState, expect: Link?, update: Link?): Boolean {
        synchronized(future) {
            if (future.waiters !== expect) {
                return false
            }
            future.waiters = update
        }
        return true
    }

    /**
     * Same locked reference comparison as compareAndSetHead, applied to the listeners field.
     */
    open fun compareAndSetNext(future: FutureState, expect: Listener?, update: Listener?): Boolean {
        synchronized(future) {
            if (future.listeners !== expect) {
                return false
            }
            future.listeners = update
        }
        return true
    }

    /**
     * Same locked reference comparison, applied to value. A null expect only succeeds while value
     * is still null.
     */
    open fun compareAndSetValue(future: FutureState, expect: Any?, update: Any?): Boolean {
        synchronized(future) {
            if (future.value !== expect) {
                return false
            }
            future.value = update
        }
        return true
    }

    /**
     * Writes the field directly, without taking the future's monitor as the compare-and-set
     * methods do.
     */
    open fun setNextLink(link: Link, next: Link?) {
        link.next = next
    }

    open fun setOwnerThread(link: Link, thread: Thread?) {
        link.thread = thread
    }

    /**
     * The default implementation does nothing, so subclasses that do not override it ignore flag
     * changes.
     */
    open fun onFlagChanged(workRequestState: Boolean) {}

    abstract fun setActive(bool: Boolean)

    abstract fun setPriority(priority: Int)

    abstract fun setState(action: Int)

    companion object {
        // normalizeNavigationUrl checks these with endsWith. "printer.local" is blocked, but a
        // bare "local" does not match any entry because each entry begins with a dot.
        @JvmField
        val LOCAL_HOST_SUFFIXES: Array<String> = arrayOf(".localhost", ".local", ".internal", ".home.arpa")

        // The mask bits replace arguments. Bit 1 swaps the dispatcher for EmptyContext and bit 2
        // forces the DEFAULT start option, so mask 3 ignores both passed values.
        @JvmStatic
        fun startCoroutine(scope: LaunchScope, dispatcher: TaskDispatcher?, defaultStrategy: CoroutineStartOption?, lambda: Function2<Any?, Any?, Any?>, mask: Int): LaunchedCoroutine {
            var newContext: ExecutionContext? = dispatcher
            var strategy = defaultStrategy
            if ((mask and 1) != 0) {
                newContext = EmptyContext.INSTANCE
            }
            if ((mask and 2) != 0) {
                strategy = CoroutineStartOption.DEFAULT
            }
            // The scope's context is merged with the new one. The default dispatcher is then added
            // only when the result is not already that dispatcher and holds no
            // CallNotificationHelper.TYPE_THREE element, so an element of that key in either
            // context is kept.
            val a2: ExecutionContext = CertificateCleaner.foldContexts(scope.scopeContext(), newContext, true)
            val defaultDispatcher = DispatcherPool.DEFAULT
            var a3 = a2
            if (a3 !== defaultDispatcher && a3.get(CallNotificationHelper.TYPE_THREE) == null) {
                a3 = a3.plus(defaultDispatcher)
            }
            // LAZY gets a LazyCoroutine that keeps the block; every other option gets a
            // LaunchedCoroutine. In both cases start is called with the chosen option, and the
            // coroutine is passed as its own receiver and returned.
            val coroutine: LaunchedCoroutine = if (strategy == CoroutineStartOption.LAZY) {
                LazyCoroutine(a3, lambda)
            } else {
                LaunchedCoroutine(a3, true)
            }
            coroutine.start(strategy, coroutine, lambda)
            return coroutine
        }

        // Shares its name text and byte argument with REUSABLE_CLAIMED_STATE, so the two are told
        // apart only by instance identity.
        @JvmField
        val UNDEFINED_STATE: SlotState = SlotState("UNDEFINED", 1.toByte())
        // tryClaimResult stores this marker in a DispatchingContinuation's reusable slot while a
        // claim is held. It is compared by identity.
        @JvmField
        val REUSABLE_CLAIMED_STATE: SlotState = SlotState("REUSABLE_CLAIMED", 1.toByte())
        @JvmField
        val FRAME_CODES = intArrayOf(13, 15, 14)
        @JvmField
        val BYTE_BUFFER = ByteArray(1024)
        @JvmField
        val INT_BUFFER = IntArray(1024)

        @JvmStatic
        @Throws(IOException::class)
        fun readIndex(database: SqlDatabase, name: String, unique: Boolean): TableIndex? {
            // Backticks quote the index name, so names containing spaces or keywords still form
            // valid SQL.
            val sql = "PRAGMA index_xinfo(`$name`)"
            database.query(SqlQuery(sql, 0.toByte())).use { cursor ->
                val seqnoIndex = cursor.getColumnIndex("seqno")
                val cidIndex = cursor.getColumnIndex("cid")
                val nameIndex = cursor.getColumnIndex("name")
                val descIndex = cursor.getColumnIndex("desc")
                // If any expected column is absent, the output has an unexpected shape, and null
                // is returned instead of a partial index.
                if (seqnoIndex == -1 || cidIndex == -1 || nameIndex == -1 || descIndex == -1) {
                    return null
                }
                // Keying both TreeMaps by seqno puts the lists in index order even if rows arrive
                // unordered. It also keeps each column aligned with its order by position.
                val columnsBySeq = TreeMap<Int, String>()
                val ordersBySeq = TreeMap<Int, String>()
                while (cursor.moveToNext()) {
                    // Negative column ids are expressions, not table columns
                    if (cursor.getInt(cidIndex) < 0) {
                        continue
                    }
                    val seq = cursor.getInt(seqnoIndex)
                    val columnName: String = cursor.getString(nameIndex)
                    // Any positive desc value maps to DESC; zero maps to ASC.
                    val order = if (cursor.getInt(descIndex) > 0) "DESC" else "ASC"
                    columnsBySeq[seq] = columnName
                    ordersBySeq[seq] = order
                }
                return TableIndex(name, unique, columnsBySeq.values.toList(), ordersBySeq.values.toList())
            }
        }

        // Posts an empty JSON object to the reject endpoint for a call, but only when the call
        // belongs to the user stored in preferences. IOException and IllegalStateException from
        // postJson reach the caller.
        @JvmStatic
        @Throws(IOException::class)
        fun rejectCall(context: Context, call: CallNotification) {
            if (context.getSharedPreferences("prism.call_notifications", 0).getString("userId", null) == call.userId) {
                // Only callId is URI-encoded; provider is inserted unchanged. Example: provider
                // "p" and callId "a/b" give "/api/calls/p/a%2Fb/reject".
                val path = "/api/calls/" + call.provider + "/" + Uri.encode(call.callId) + "/reject"
                val origin = IoUtils.normalizeOrigin(context.getSharedPreferences("prism.call_notifications", 0).getString("origin", null))
                // A null normalized origin skips the request silently.
                if (origin != null) {
                    postJson(origin, path, "{}")
                }
            }
        }

        // Copies every key and value of a bundle into a PluginResult state map.
        fun bundleToResult(bundle: Bundle?, bundle2: Bundle?): PluginResult {
            // Uses the first bundle when it is present, otherwise the second. If both are null,
            // the result's state wraps an empty map.
            val javaMap: Bundle = bundle ?: bundle2 ?: return PluginResult().also { result ->
                LinkedHashMap<Any, Any>()
                result.state = ComponentContainer(emptyMap<String, Any?>())
            }
            // The class loader is set before any key or value is read, so values of classes from
            // this loader can be restored from the bundle.
            javaMap.classLoader = PluginResult::class.java.classLoader
            val bundleMap = MapBuilder(javaMap.size())
            for (next in javaMap.keySet()) {
                bundleMap.put(next, javaMap.get(next))
            }
            val values = bundleMap.build()
            return PluginResult().also { result ->
                LinkedHashMap<Any, Any>()
                result.state = ComponentContainer(values)
            }
        }

        // Prefers "filePath" over "path". When "filePath" exists, it is used even if empty, so the
        // error names "filePath" rather than falling back to "path".
        @JvmStatic
        fun getFilePath(jSONObject: JSONObject): String? {
            return if (jSONObject.has("filePath")) {
                optNonEmptyString("filePath", jSONObject)
            } else {
                optNonEmptyString("path", jSONObject)
            }
        }

        // Runs lambda in the caller's context combined with context and chooses one of three
        // strategies based on how the combined context differs from the current one.
        @JvmStatic
        fun withContextCoroutine(context: ExecutionContext, lambda: Function2<Any?, Any?, Any?>, continuation: ContinuationBase): Any? {
            val a3 = continuation.context
            val h2: ExecutionContext
            // When the fold with ContextFunction(3) yields false, the contexts are simply added.
            // Otherwise CertificateCleaner.foldContexts merges them.
            if (!(context.fold(false, ContextFunction(3.toByte())) as Boolean)) {
                h2 = a3.plus(context)
            } else {
                h2 = CertificateCleaner.foldContexts(a3, context, false)
            }
            CommonUtils.checkContext(h2)
            // An identical context runs the block in place in a ScopedCoroutine, with no dispatch
            // and no thread-context switch.
            if (h2 === a3) {
                val scopedCoroutine = ScopedCoroutine(continuation, h2)
                return callUndispatched(scopedCoroutine, scopedCoroutine, lambda)
            }
            val f2 = CallNotificationHelper.TYPE_THREE
            // A different TYPE_THREE element means the block is created on a DispatchedCoroutine
            // and started through its intercepted continuation instead of running on this thread.
            if (h2.get(f2) != a3.get(f2)) {
                val atomicContinuation = DispatchedCoroutine(continuation, h2)
                try {
                    resumeCoroutine(IoUtils.intercepted((lambda as ContinuationBase).create(atomicContinuation, atomicContinuation)), Unit)
                } catch (e: Throwable) {
                    // If the start fails, the coroutine is completed with the failure before the
                    // exception is rethrown.
                    atomicContinuation.resumeWith(FailureBox(e))
                    throw e
                }
                // Either take the already available result or mark the call as suspended
                while (true) {
                    val unsafe = UnsafeAccess.UNSAFE
                    val offset = DispatchedCoroutine.DECISION_OFFSET
                    // Decision 0 means undecided; winning the CAS from 0 to 1 makes the caller
                    // suspend. Decision 2 means the block already finished, so its state is
                    // returned here or its failure rethrown. Any other value is reported as
                    // "Already suspended".
                    val decision = unsafe.getIntVolatile(atomicContinuation, offset)
                    if (decision != 0) {
                        if (decision == 2) {
                            val state = AudioRecordFactory.unboxState(atomicContinuation.state())
                            if (state is FailureResult) {
                                throw state.cause
                            }
                            return state
                        }
                        ErrorReporter.illegalState("Already suspended")
                        return null
                    }
                    if (unsafe.compareAndSwapInt(atomicContinuation, offset, 0, 1)) {
                        return COROUTINE_SUSPENDED
                    }
                }
            }
            // When the TYPE_THREE element is the same but other elements changed, the block runs
            // undispatched with the thread context switched. The finally block restores the thread
            // context even when the block throws.
            val undispatchedScope = UndispatchedScope(h2, continuation)
            val scopeContext = undispatchedScope.scopeContext
            val oldValue = Flags.updateThreadContext(scopeContext, null)
            try {
                return callUndispatched(undispatchedScope, undispatchedScope, lambda)
            } finally {
                Flags.restoreThreadContext(scopeContext, oldValue)
            }
        }

        // Invokes block directly on the coroutine and turns its outcome into a return value for a
        // suspending caller.
        @JvmStatic
        fun callUndispatched(coroutine: ScopedCoroutine, receiver: ScopedCoroutine, block: Function2<Any?, Any?, Any?>): Any? {
            val result: Any? = try {
                block.invoke(receiver, coroutine)
            } catch (e: Throwable) {
                // Exceptions from the block become a FailureResult, so they pass through
                // makeCompletingOnce like any other result instead of escaping before the
                // coroutine completes.
                FailureResult(e, false)
            }
            var outcome: Any? = COROUTINE_SUSPENDED
            if (result !== outcome) {
                // The caller sees COROUTINE_SUSPENDED when completion must wait for children. A
                // failed final state rethrows its cause; otherwise the unboxed value is returned.
                val state = coroutine.makeCompletingOnce(result)
                if (state !== AudioRecordFactory.COMPLETING_WAITING_CHILDREN) {
                    if (state is FailureResult) {
                        throw state.cause
                    }
                    outcome = AudioRecordFactory.unboxState(state)
                }
            }
            return outcome
        }

        // Null preferences, or a null or empty uuid, leave any stored value untouched. commit
        // writes synchronously, and its boolean result is ignored.
        @JvmStatic
        fun saveAppUuid(sharedPreferences: SharedPreferences?, appUUID: String?) {
            if (sharedPreferences == null || appUUID.isNullOrEmpty()) {
                return
            }
            sharedPreferences.edit().putString("appUUID", appUUID).commit()
        }

        // Returns a cancellable continuation for continuation, reusing the one parked in a
        // DispatchingContinuation's slot when it can be reset.
        @JvmStatic
        fun tryClaimResult(continuation: Continuation): CancellableCont? {
            if (continuation !is DispatchingContinuation) {
                // A continuation that is not a DispatchingContinuation always gets a fresh
                // CancellableCont with mode 1.
                return CancellableCont(1, continuation)
            }
            val offset = DispatchingContinuation.REUSABLE_OFFSET
            val unsafe = UnsafeAccess.UNSAFE
            var claimed: CancellableCont? = null
            // Claim the reusable slot, retrying while another claim is in progress
            claimLoop@ while (true) {
                val current: Any? = unsafe.getObjectVolatile(continuation, offset)
                val claimedState = REUSABLE_CLAIMED_STATE
                // An empty slot is marked as claimed with a plain volatile write, and the loop
                // ends with nothing to reuse.
                if (current == null) {
                    unsafe.putObjectVolatile(continuation, offset, claimedState)
                    break
                }
                if (current is CancellableCont) {
                    // The CAS is retried only while the slot still holds the same CancellableCont.
                    // Once the slot changes, the outer loop rereads it.
                    do {
                        if (unsafe.compareAndSwapObject(continuation, offset, current, claimedState)) {
                            claimed = current
                            break@claimLoop
                        }
                    } while (unsafe.getObjectVolatile(continuation, offset) === current)
                    continue
                }
                // The claimed marker or a Throwable makes the loop spin and reread the slot. Any
                // other value is reported as an inconsistent state, and null is returned.
                if (current !== claimedState && current !is Throwable) {
                    EventTransform.fail("Inconsistent state ", current)
                    return null
                }
            }
            if (claimed != null) {
                val stateOffset = CancellableCont.STATE_OFFSET
                val state = unsafe.getObjectVolatile(claimed, stateOffset)
                // A claimed instance whose state is a CompletedResume with a cancel handler is
                // detached and not reused, so a fresh CancellableCont with mode 2 is returned. Any
                // other claimed instance has its decision and state reset to pending and is handed
                // back.
                if (state is CompletedResume && state.cancelHandler != null) {
                    claimed.detachChild()
                } else {
                    unsafe.putIntVolatile(claimed, CancellableCont.DECISION_OFFSET, 536870911)
                    unsafe.putObjectVolatile(claimed, stateOffset, PendingState.INSTANCE)
                    return claimed
                }
            }
            return CancellableCont(2, continuation)
        }

        // When flag bit 8 is set, one is taken off the length before padLength is subtracted.
        // Example: length 100, flags 8 and padLength 10 give 99 - 10 = 89. A padLength of 120
        // reports a protocol error and returns 0.
        @JvmStatic
        fun calculatePadding(i: Int, calculatePadding: Int, padLength: Int): Int {
            val i2 = if ((calculatePadding and 8) != 0) i - 1 else i
            return if (padLength <= i2) {
                i2 - padLength
            } else {
                ErrorReporter.ioFailure("PROTOCOL_ERROR padding $padLength > remaining length $i2")
                0
            }
        }

        // Suspends until the producer closes, then runs block. It is written as a two-state
        // machine whose state object doubles as the continuation.
        @JvmStatic
        fun awaitClose(producer: ValueSupplier, block: () -> Any?, continuation: ContinuationBase): Any? {
            val state: AwaitCloseState
            // A state of this type with the sign bit set in label is being resumed. The bit is
            // cleared and the saved state is reused; otherwise a fresh state wraps the caller's
            // continuation.
            if (continuation is AwaitCloseState && (continuation.label and Int.MIN_VALUE) != 0) {
                continuation.label -= Int.MIN_VALUE
                state = continuation
            } else {
                state = AwaitCloseState(continuation)
            }
            val result: Any? = state.result
            var onClose = block
            when (state.label) {
                0 -> {
                    RecordingPrefs.throwOnFailure(result)
                    // The caller's context must hold this producer under
                    // PhoneControlKind.VARIANT_9; otherwise an illegal-state error is reported.
                    if (state.callerContext.get(PhoneControlKind.VARIANT_9) !== producer) {
                        ErrorReporter.illegalState("awaitClose() can only be invoked from the producer context")
                        return null
                    }
                    val outcome: Any? = try {
                        // The block is saved and label is set to 1 before suspending, so the
                        // resumed call takes branch 1 and runs that same block.
                        state.savedBlock = block as kotlin.jvm.internal.Lambda<*>
                        state.label = 1
                        val cancellableCont = CancellableCont(1, IoUtils.intercepted(state))
                        cancellableCont.initCancellability()
                        producer.invokeOnClose(CloseHandler(cancellableCont))
                        cancellableCont.getResult()
                    } catch (e: Throwable) {
                        // If registering the close handler or waiting fails, block still runs
                        // before the exception is rethrown.
                        block.invoke()
                        throw e
                    }
                    if (outcome === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                1 -> {
                    // On resumption, a failed result still runs the saved block before rethrowing.
                    // A success falls through to run it at the end.
                    onClose = state.savedBlock as () -> Any?
                    try {
                        RecordingPrefs.throwOnFailure(result)
                    } catch (e: Throwable) {
                        onClose.invoke()
                        throw e
                    }
                }
                else -> {
                    ErrorReporter.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            // Reached after an immediate result in branch 0 or a successful resume in branch 1. On
            // both paths the block runs once here.
            onClose.invoke()
            return Unit
        }

        // Resumes a continuation with result. A DispatchingContinuation either goes through its
        // dispatcher or runs on the current event loop; any other continuation is resumed
        // directly.
        @JvmStatic
        fun resumeCoroutine(continuation: Continuation, result: Any?) {
            if (continuation is DispatchingContinuation) {
                val dispatcher = continuation.dispatcher
                val delegate = continuation.continuation
                val exception = ResultUtils.exceptionOrNull(result)
                // A failed result is stored as a FailureResult, and a successful one is stored
                // unchanged.
                val state: Any? = if (exception == null) result else FailureResult(exception, false)
                // When dispatch is needed, the state and resume mode are stored on the
                // continuation, it is handed to the dispatcher, and this call returns at once.
                if (dispatcher.isDispatchNeeded(delegate.context)) {
                    continuation.state = state
                    continuation.resumeMode = 1
                    dispatcher.dispatch(delegate.context, continuation)
                    return
                }
                val eventLoop = LoopHolder.current()
                // When the current loop's useCount is at or above 0x100000000, the continuation is
                // queued on that loop rather than resumed in this frame.
                if (eventLoop.useCount >= 0x100000000L) {
                    continuation.state = state
                    continuation.resumeMode = 1
                    eventLoop.enqueue(continuation)
                } else {
                    // The use count is raised before running and lowered on both exits, including
                    // when handleFatalException itself throws.
                    eventLoop.incrementUseCount(true)
                    try {
                        // A job that is present but no longer active resumes the continuation with
                        // its cancellation exception instead of the result.
                        val job = delegate.context.get(PhoneControlKind.VARIANT_9) as JobHandle?
                        if (job != null && !job.isActive()) {
                            val cause = job.getCancellationException()
                            continuation.resumeWith(FailureBox(cause))
                        } else {
                            val countOrElement = continuation.countOrElement
                            val coroutineContext = delegate.context
                            val oldValue = Flags.updateThreadContext(coroutineContext, countOrElement)
                            // An UndispatchedScope is looked up only when the context had thread
                            // elements. The restore is skipped only when that scope's
                            // clearThreadContext returns false.
                            val undispatched: UndispatchedScope? = if (oldValue !== Flags.NO_THREAD_ELEMENTS) {
                                CertificateCleaner.undispatchedCompletion(delegate, coroutineContext, oldValue)
                            } else {
                                null
                            }
                            try {
                                delegate.resumeWith(result)
                            } finally {
                                if (undispatched == null || undispatched.clearThreadContext()) {
                                    Flags.restoreThreadContext(coroutineContext, oldValue)
                                }
                            }
                        }
                        // Drains events queued during the resume before the use count is lowered.
                        while (eventLoop.processNextEvent()) {
                        }
                    } catch (p1: Throwable) {
                        try {
                            continuation.handleFatalException(p1)
                        } catch (p2: Throwable) {
                            eventLoop.decrementUseCount(true)
                            throw p2
                        }
                    }
                    eventLoop.decrementUseCount(true)
                }
                return
            }
            continuation.resumeWith(result)
        }

        // Encrypts the identifier with the keystore key and stores the ciphertext and IV together
        // in private preferences. Throws when no key is available.
        @JvmStatic
        @Throws(Exception::class)
        fun storeEncryptedDeviceId(context: Context, deviceId: String) {
            val secretKey = getOrCreateSecretKey() ?: throw Exception("Failed to get encryption key")
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed in, so the cipher generates one, which must be stored for
            // decryption.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            val iv = cipher.iv
            // The ciphertext includes the GCM tag. Both values use Base64 flag 0, the same flag
            // loadDeviceId uses when decoding.
            val string = Base64.encodeToString(cipher.doFinal(deviceId.toByteArray(StandardCharsets.UTF_8)), 0)
            val string2 = Base64.encodeToString(iv, 0)
            // Both entries are written in a single edit, so the stored ciphertext and IV are
            // replaced together.
            context.getSharedPreferences("capgo_device_id", Context.MODE_PRIVATE).edit().putString(
                "deviceId",
                string
            ).putString("iv", string2).commit()
        }

        // Reverses storeEncryptedDeviceId. Every failure, including a missing key, a bad Base64
        // value or a failed decryption, ends in null.
        @JvmStatic
        fun loadDeviceId(context: Context): String? {
            try {
                val sharedPreferences = context.getSharedPreferences("capgo_device_id", Context.MODE_PRIVATE)
                val encrypted = sharedPreferences.getString("deviceId", null)
                val iv = sharedPreferences.getString("iv", null)
                // If either entry is absent, the method returns null without touching the
                // keystore.
                if (encrypted != null && iv != null) {
                    val secretKey = getOrCreateSecretKey() ?: return null
                    val data = Base64.decode(encrypted, 0)
                    val ivBytes = Base64.decode(iv, 0)
                    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                    // Decrypts with a 128-bit tag length. A changed ciphertext, a wrong IV or a
                    // replaced key makes doFinal throw, and the catch turns that into null.
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, ivBytes))
                    return String(cipher.doFinal(data), StandardCharsets.UTF_8)
                }
            } catch (e: Exception) {
            }
            return null
        }

        // Adding the empty context returns the element unchanged. Otherwise each element of the
        // second context is folded onto the first through ContextFunction(2).
        @JvmStatic
        fun plusContext(coroutineContext: ContextElement, coroutineContext2: ExecutionContext): ExecutionContext {
            if (coroutineContext2 === EmptyContext.INSTANCE) {
                return coroutineContext
            }
            return coroutineContext2.fold(coroutineContext, ContextFunction(2.toByte())) as ExecutionContext
        }

        // Acts as a single-element context: removing its own key gives EmptyContext, and any other
        // key leaves the element as is.
        @JvmStatic
        fun minusKey(element: ContextElement, key: ContextKey): ExecutionContext {
            return if (element.key == key) EmptyContext.INSTANCE else element
        }

        // Returns the element only when its key equals key; otherwise returns null.
        @JvmStatic
        fun getElement(element: ContextElement, key: ContextKey): ContextElement? {
            if (element.key == key) {
                return element
            }
            return null
        }

        // Wraps the executor so tasks given to the returned dispatcher run on that executor.
        @JvmStatic
        fun asDispatcher(executor: Executor): TaskDispatcher {
            return ExecutorDispatcher(executor)
        }

        // A null handler gives null rather than a proxy. The proxy implements only type and is
        // created with this class's class loader, so type must be visible to that loader.
        @JvmStatic
        fun <T> createProxy(type: Class<T>, handler: InvocationHandler?): T? {
            if (handler == null) {
                return null
            }
            return type.cast(Proxy.newProxyInstance(CoroutineUtilsHelper::class.java.classLoader, arrayOf<Class<*>>(type), handler))
        }

        // from is inclusive and to is exclusive. When from is at or above to, nothing is cleared;
        // indices outside the array throw.
        @JvmStatic
        fun clearRange(array: Array<Any?>, from: Int, to: Int) {
            for (index in from until to) {
                array[index] = null
            }
        }

        // Capacity assumes about three characters per element plus the brackets. An element that
        // is the collection itself prints as "(this Collection)" instead of calling its toString.
        // Example: elements "a" and the collection give "[a, (this Collection)]".
        @JvmStatic
        fun collectionToString(array: Array<Any?>, offset: Int, length: Int, collection: BackedList?): String {
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (index in 0 until length) {
                if (index > 0) {
                    builder.append(", ")
                }
                val element = array[offset + index]
                if (element === collection) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        // Returns true when a host string is an IP literal in one of the listed local, private or
        // reserved ranges, or cannot be judged. Plain hostnames return false.
        @JvmStatic
        fun isPrivateHost(str: String): Boolean {
            // Only dotted quads with one to three digits per part take the IPv4 branch. Strings
            // like "1.2.3" and hostnames go on to the colon check.
            val matcher = Pattern.compile("[0-9]{1,3}(?:\\.[0-9]{1,3}){3}").matcher(str)
            if (matcher.matches()) {
                val compile = Pattern.compile("\\.")
                val matcher2 = compile.matcher(str)
                val split: List<String>
                if (!matcher2.find()) {
                    split = listOf(str)
                } else {
                    val arrayList = ArrayList<String>(10)
                    var i = 0
                    do {
                        arrayList.add(str.subSequence(i, matcher2.start()).toString())
                        i = matcher2.end()
                    } while (matcher2.find())
                    arrayList.add(str.subSequence(i, str.length).toString())
                    split = arrayList
                }
                // Drop trailing empty parts
                var parts: List<String> = emptyList()
                if (!split.isEmpty()) {
                    val listIterator = split.listIterator(split.size)
                    while (listIterator.hasPrevious()) {
                        if (listIterator.previous().length != 0) {
                            parts = split.take(listIterator.nextIndex() + 1)
                            break
                        }
                    }
                }
                val split2 = parts.toTypedArray()
                val iArr = IntArray(4)
                val length = split2.size
                for (i2 in 0 until length) {
                    iArr[i2] = Integer.parseInt(split2[i2])
                    if (iArr[i2] > 255) {
                        return true
                    }
                }
                val i3 = iArr[0]
                val i4 = iArr[1]
                return i3 == 0 || i3 == 10 || i3 == 127 || i3 >= 224 || (i3 == 100 && i4 in 64..127) || (i3 == 169 && i4 == 254) || (i3 == 172 && i4 in 16..31) || (i3 == 192 && i4 == 0) || (i3 == 192 && i4 == 168) || (i3 == 198 && (i4 == 18 || i4 == 19)) || (i3 == 198 && i4 == 51 && iArr[2] == 100) || (i3 == 203 && i4 == 0 && iArr[2] == 113)
            }
            // Strings that are neither dotted quads nor contain a colon, such as hostnames, return
            // false here.
            return if (!str.contains(":")) {
                false
            } else {
                try {
                    val address = InetAddress.getByName(str)
                    // A string with a colon that parses to an address other than IPv6 is treated
                    // as private.
                    if (address !is Inet6Address) {
                        return true
                    }
                    val ip = address.address
                    if (address.isAnyLocalAddress || address.isLoopbackAddress || address.isLinkLocalAddress || address.isSiteLocalAddress || address.isMulticastAddress) {
                        return true
                    }
                    // The first byte is masked to its top seven bits. For example, fd00::1 has
                    // first byte 0xFD, which masks to 0xFC (252), so it returns true.
                    val b0 = ip[0].toInt() and 0xFE
                    if (b0 == 252) {
                        return true
                    }
                    // Example: 2001:db8::1 has leading bytes 32, 1, 13 and 184, so it returns
                    // true.
                    return ip[0].toInt() == 32 && ip[1].toInt() == 1 && ip[2].toInt() == 13 && (ip[3].toInt() and 0xFF) == 184
                } catch (e: Exception) {
                    // Any parse failure counts as private, so normalizeNavigationUrl blocks colon
                    // hosts it cannot parse.
                    true
                }
            }
        }

        // Returns the keystore AES key under a fixed alias, creating it on first use.
        @JvmStatic
        fun getOrCreateSecretKey(): SecretKey? {
            return try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
                    load(null as KeyStore.LoadStoreParameter?)
                }
                if (keyStore.containsAlias("capgo_device_id_key")) {
                    // An existing alias is reused, so data encrypted earlier stays readable.
                    return (keyStore.getEntry("capgo_device_id_key", null as KeyStore.ProtectionParameter?) as KeyStore.SecretKeyEntry).secretKey
                }
                val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore").apply {
                    // The key is generated inside the keystore for encryption and decryption, with
                    // GCM, no padding, 256 bits and randomized encryption required.
                    init(KeyGenParameterSpec.Builder("capgo_device_id_key", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).setRandomizedEncryptionRequired(true).build())
                }
                keyGenerator.generateKey()
            } catch (e: Exception) {
                null
            }
        }

        // Builds a backtick-quoted trigger name. Example: "a" and "b" give
        // `room_table_modification_trigger_a_b`.
        @JvmStatic
        fun getTriggerName(s: String, s2: String): String {
            return "`room_table_modification_trigger_" + s + "_" + s2 + "`"
        }

        // Reads every remaining cursor row into a ForeignKeyRow and sorts the list by that type's
        // natural order, so the result does not depend on row order. A null from or to value
        // throws NullPointerException.
        @JvmStatic
        fun readForeignKeys(cursor: Cursor): List<ForeignKeyRow> {
            val columnIndex: Int = cursor.getColumnIndex("id")
            val columnIndex2: Int = cursor.getColumnIndex("seq")
            val columnIndex3: Int = cursor.getColumnIndex("from")
            val columnIndex4: Int = cursor.getColumnIndex("to")
            return buildList {
                while (cursor.moveToNext()) {
                    add(
                        ForeignKeyRow(
                            cursor.getInt(columnIndex),
                            cursor.getInt(columnIndex2),
                            Objects.requireNonNull(cursor.getString(columnIndex3)),
                            Objects.requireNonNull(cursor.getString(columnIndex4))
                        )
                    )
                }
            }.sorted()
        }

        // Checks an http(s) URL and rebuilds it in a canonical form, throwing
        // IllegalArgumentException for any URL that is rejected.
        @JvmStatic
        fun normalizeNavigationUrl(url: String?): String? {
            // Null input, blank input or input longer than 8192 characters skips parsing and
            // reports requireFailed.
            if (url != null && !url.isBlank() && url.length <= 8192) {
                try {
                    var firstNonWhitespace = 0
                    var lastNonWhitespace = url.length - 1
                    var startFound = false
                    while (firstNonWhitespace <= lastNonWhitespace) {
                        // Trims every character at or below a space from both ends, the same rule
                        // as String.trim. The scan moves forward to the first kept character, then
                        // backward from the end.
                        val isWhitespace = url[if (startFound) lastNonWhitespace else firstNonWhitespace] <= ' '
                        if (startFound) {
                            if (!isWhitespace) break
                            lastNonWhitespace--
                        } else if (isWhitespace) {
                            firstNonWhitespace++
                        } else {
                            startFound = true
                        }
                    }
                    val trimmed = url.subSequence(firstNonWhitespace, lastNonWhitespace + 1).toString()
                    val parsed = URI(trimmed)
                    val scheme = parsed.scheme?.lowercase(Locale.ROOT) ?: ""
                    if (("http" != scheme && "https" != scheme) || parsed.rawAuthority == null || parsed.userInfo != null) {
                        throw IllegalArgumentException(
                            "Navigation requires an absolute public http(s) URL without credentials."
                        )
                    }
                    var host = parsed.host
                    if (host == null || host.isBlank()) {
                        throw IllegalArgumentException("Navigation URL has an invalid host.")
                    }
                    // Bracketed IPv6 literals are unwrapped so the private-address check sees the
                    // bare address. They are wrapped again when the URL is rebuilt.
                    if (host.startsWith("[") && host.endsWith("]")) {
                        host = host.substring(1, host.length - 1)
                    }
                    if (!host.contains(":")) {
                        // Hosts without a colon are converted to ASCII under STD3 rules, so
                        // Unicode names are checked in their ASCII form. Invalid labels throw
                        // IllegalArgumentException, which passes through unchanged.
                        host = IDN.toASCII(host, IDN.USE_STD3_ASCII_RULES)
                    }
                    // One trailing dot is removed after lowercasing, so "LOCALHOST." becomes
                    // "localhost" and is caught by the next check.
                    val normalizedHost = Pattern.compile("\\.$").matcher(host.lowercase(Locale.ROOT)).replaceFirst("")
                    val isBlockedHost = normalizedHost == "localhost" || LOCAL_HOST_SUFFIXES.any {
                        normalizedHost.endsWith(it)
                    } || isPrivateHost(normalizedHost)
                    if (isBlockedHost) {
                        throw IllegalArgumentException("Navigation to local or private network targets is blocked.")
                    }
                    val hostForUrl = if (normalizedHost.contains(":")) "[$normalizedHost]" else normalizedHost
                    val authority = if (parsed.port >= 0) "$hostForUrl:${parsed.port}" else hostForUrl
                    val path = if (parsed.rawPath.isNullOrEmpty()) "/" else parsed.rawPath
                    val query = if (parsed.rawQuery != null) "?${parsed.rawQuery}" else ""
                    return "$scheme://$authority$path$query"
                } catch (e10: IllegalArgumentException) {
                    throw e10
                } catch (e11: Exception) {
                    throw IllegalArgumentException("Navigation URL is invalid.", e11)
                }
            }
            ErrorReporter.requireFailed("Navigation requires an absolute public http(s) URL.")
            return null
        }

        // Null or unparseable input is refused. A scheme other than http or https, including no
        // scheme at all, is allowed without further checks, while an http(s) URL must pass
        // normalizeNavigationUrl.
        @JvmStatic
        fun isAllowedUrl(url: String?): Boolean {
            if (url != null) {
                val scheme = try {
                    URI(url).scheme?.lowercase(Locale.ROOT) ?: ""
                } catch (e: Exception) {
                    return false
                }
                if ("http" != scheme && "https" != scheme) {
                    return true
                }
                try {
                    normalizeNavigationUrl(url)
                    return true
                } catch (e: IllegalArgumentException) {
                    // Rejected http(s) URL
                }
            }
            return false
        }

        // An absent key returns defaultValue unchecked. A present value must be a Number,
        // otherwise an invalid-argument error is reported.
        @JvmStatic
        fun optSafeLong(jSONObject: JSONObject, key: String, defaultValue: Long): Long {
            if (!jSONObject.has(key)) return defaultValue
            val result = jSONObject.opt(key)
            if (result is Number) {
                // Accepts integral values from 0 to 9007199254740991. Example: 3.5 becomes 3
                // through toLong, and since 3.0 differs from 3.5 it is rejected; -1 fails too.
                if (Math.abs(result.toDouble()) <= Double.MAX_VALUE && result.toDouble() >= 0.0 && result.toDouble() <= 9.007199254740991E15 && result.toDouble() == result.toLong().toDouble()) {
                    return result.toLong()
                }
            }
            ErrorReporter.invalidArgument("$key must be a non-negative safe integer.")
            return 0L
        }

        // Reads through optSafeLong, then clamps to max. Example: 5000 with max 1000 gives 1000. A
        // value of 0, or an absent key with a defaultValue of 0 or less, reports an error.
        @JvmStatic
        fun optPositiveInt(jSONObject: JSONObject, key: String, defaultValue: Int, max: Int): Int {
            val value = optSafeLong(jSONObject, key, defaultValue.toLong())
            if (value > 0L) {
                return Math.min(value, max.toLong()).toInt()
            }
            ErrorReporter.invalidArgument("$key must be a positive integer.")
            return 0
        }

        // Returns PERMISSION_DENIED when the runtime permission is not held and -2 when its app op
        // is not allowed. Otherwise returns PERMISSION_GRANTED, which includes permissions that
        // have no app op.
        @JvmStatic
        fun checkAppOpPermission(context: Context, permission: String): Int {
            val myPid = android.os.Process.myPid()
            val myUid = android.os.Process.myUid()
            var packageName: String? = context.packageName
            if (context.checkPermission(permission, myPid, myUid) == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED
            }
            val op = AppOpsManager.permissionToOp(permission)
            if (op != null) {
                // A null package name falls back to the first package of this uid. If the uid has
                // no packages, the result is denied.
                if (packageName == null) {
                    val packagesForUid = context.packageManager.getPackagesForUid(myUid)
                    if (packagesForUid == null || packagesForUid.size <= 0) {
                        return PackageManager.PERMISSION_DENIED
                    }
                    packageName = packagesForUid[0]
                }
                val myUid2 = android.os.Process.myUid()
                val packageName2 = context.packageName
                val mode =
                    if (myUid2 == myUid && Objects.equals(packageName2, packageName)) {
                        // From Q onward, the op is checked for the calling uid and package, and
                        // only when that is allowed is it checked again for this app's op package.
                        // A mode other than allowed from either step is kept.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val appOps = context.getSystemService(AppOpsManager::class.java)
                            val callingUid = Binder.getCallingUid()
                            // An absent AppOpsManager counts as MODE_IGNORED, which ends in -2.
                            var permissionStatus = if (appOps == null) {
                                AppOpsManager.MODE_IGNORED
                            } else {
                                appOps.checkOpNoThrow(op, callingUid, packageName)
                            }
                            if (permissionStatus == AppOpsManager.MODE_ALLOWED) {
                                // Also check the op for this app's own package
                                val proxyPackageName = PackageNames.opPackageName(context)
                                permissionStatus = if (appOps != null) {
                                    appOps.checkOpNoThrow(op, myUid, proxyPackageName)
                                } else {
                                    AppOpsManager.MODE_IGNORED
                                }
                            }
                            permissionStatus
                        } else {
                            // Before Q, or when the uid or package differs from this context's,
                            // the op is noted as a proxy op for packageName.
                            context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
                        }
                    } else {
                        context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
                    }
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    return -2
                }
            }
            return PackageManager.PERMISSION_GRANTED
        }

        // Any value that is not a String, including an absent key or a number, is reported as an
        // invalid argument.
        @JvmStatic
        fun optString(key: String, json: JSONObject): String? {
            val value = json.opt(key)
            if (value is String) {
                return value
            }
            ErrorReporter.invalidArgument("$key must be a string.")
            return null
        }

        @JvmStatic
        fun optNonEmptyString(str: String, json: JSONObject): String? {
            // Surrounding whitespace is removed before the emptiness check, and the trimmed value
            // is returned. For example, "  a.txt " gives "a.txt", while "   " is rejected.
            val jSString = (optString(str, json) as CharSequence).trim().toString()
            if (jSString.length > 0) {
                return jSString
            }
            ErrorReporter.invalidArgument("$str must be a non-empty string.")
            return null
        }

        // Sends body as a JSON POST to origin + path and throws unless the status is 2xx. Network
        // errors surface as IOException.
        @JvmStatic
        @Throws(IOException::class)
        fun postJson(origin: String, path: String, body: String) {
            val url = origin + path
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                // Redirects are not followed, so a 3xx response counts as a failure below.
                connection.instanceFollowRedirects = false
                connection.connectTimeout = 3000
                connection.readTimeout = 4000
                connection.setRequestProperty("Content-Type", "application/json")
                // The cookie is chosen from the full URL. It is applied before the body is
                // written, because request headers cannot be changed once the output stream opens
                // the connection.
                RecordingPrefs.applySessionCookie(connection, url)
                connection.doOutput = true
                connection.outputStream.use { outputStream ->
                    outputStream.write(body.toByteArray(Charsets.UTF_8))
                }
                val responseCode = connection.responseCode
                // Only 200 to 299 succeed. For example, 204 passes, while 302 and 500 throw
                // IllegalStateException with the code.
                if (200 > responseCode || responseCode >= 300) {
                    throw IllegalStateException("Call request failed (" + connection.responseCode + ").")
                }
            } finally {
                // disconnect runs on success and on failure, including when the status check
                // throws.
                connection.disconnect()
            }
        }
    }
}
