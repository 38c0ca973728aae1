/*
 * Gathers several unrelated roles behind five untyped fields whose contents depend on the
 * constructor or setter that filled them. Each method casts the fields to the type it needs, so a
 * method works only on an instance set up for its role. One role guards dependency lookups,
 * forwarding to the ComponentRuntime in delegate only for keys listed in the matching declared
 * set. The other roles assemble a TransportRuntime from suppliers, build an HTTP request's method,
 * URL and headers, fetch a messaging token, store values while notifying listeners, and publish
 * events to a stream.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.text.StringsKt;
import okhttp3.RequestBody;

public final class ComponentContainer implements ValueSupplier, EventHandler, ComponentRuntime {
    // The fields hold different kinds of objects depending on the constructor used.
    public Object delegate;
    public Object method;
    public Object listeners;
    public Object dependencies;
    public Object body;

    /**
     * The copy keeps later putValue writes out of the caller's map; the other maps start empty.
     */
    public ComponentContainer(Map components) {
        this.dependencies = new LinkedHashMap<>(components);
        this.method = new LinkedHashMap<>();
        this.listeners = new LinkedHashMap<>();
        this.body = new LinkedHashMap<>();
        delegate = new SavedStateHandlesProvider(this, (byte) 3);
    }

    /**
     * Request-builder form: method defaults to GET and listeners holds the header router.
     */
    public ComponentContainer() {
        this.delegate = PhoneControlKind.VARIANT_6;
        this.method = "GET";
        this.listeners = new AssetRequestRouter();
    }

    public ComponentContainer(int unused) {}

    /**
     * Prefers the task's own exception and otherwise wraps a generic one, so the result is never
     * null.
     */
    public static Exception taskException(TaskResult task) {
        return task.getException() != null
                ? task.getException()
                : new ExecutionException(new RuntimeException("Unexpected Error"));
    }

    @Override
    public Object getDependency(Class type) {
        DependencyKey key = DependencyKey.of(type);
        // dependencies lists the directly requestable types; an EventPublisher is handed out only
        // inside a RestrictedEventPublisher, and other types are returned as they are.
        if (((Set) dependencies).contains(key)) {
            Object dependency = ((ComponentRuntime) delegate).getDependency(type);
            if (!type.equals(EventPublisher.class)) {
                return dependency;
            }
            EventPublisher publisher = (EventPublisher) dependency;
            return new RestrictedEventPublisher(publisher);
        }
        // An undeclared type is reported through EventTransform.fail; null is returned only if
        // that call comes back.
        EventTransform.fail(type,
                ".",
                "Attempting to request an undeclared dependency ");
        return null;
    }

    @Override
    public ValueSupplier getDeferredProvider(DependencyKey key) {
        // body lists the keys allowed for deferred providers.
        if (((Set) body).contains(key)) {
            return ((ComponentRuntime) delegate).getDeferredProvider(key);
        }
        EventTransform.fail(key,
                ">>.",
                "Attempting to request an undeclared dependency Provider<Set<");
        return null;
    }

    @Override
    public Set getSetDependency(DependencyKey key) {
        // listeners lists the keys allowed for set dependencies.
        if (((Set) listeners).contains(key)) {
            return ((ComponentRuntime) delegate).getSetDependency(key);
        }
        EventTransform.fail(key,
                ">.",
                "Attempting to request an undeclared dependency Set<");
        return null;
    }

    @Override
    public ValueSupplier getProvider(Class type) {
        return getProviderForKey(DependencyKey.of(type));
    }

    @Override
    public ValueSupplier getProviderForKey(DependencyKey key) {
        // method lists the keys allowed for providers; getProvider also lands here.
        if (((Set) method).contains(key)) {
            return ((ComponentRuntime) delegate).getProviderForKey(key);
        }
        EventTransform.fail(key,
                ">.",
                "Attempting to request an undeclared dependency Provider<");
        return null;
    }

    @Override
    public Object getDependencyValue(DependencyKey key) {
        if (((Set) dependencies).contains(key)) {
            return ((ComponentRuntime) delegate).getDependencyValue(key);
        }
        EventTransform.fail(key,
                ".",
                "Attempting to request an undeclared dependency ");
        return null;
    }

    @Override
    public Object get() {
        // In this form listeners holds a SchedulerProvider and every other field a ValueSupplier. Each
        // get() call reads every supplier once and builds a new TransportRuntime.
        Executor executor = (Executor) ((ValueSupplier) dependencies).get();
        ClientConfig clientConfig = (ClientConfig) ((ValueSupplier) method).get();
        SchedulerProvider parsedHeader = (SchedulerProvider) ((SchedulerProvider) listeners).get();
        TransportClock authSupplier = (TransportClock) ((ValueSupplier) body).get();
        TransportClock authSupplier2 = (TransportClock) ((ValueSupplier) delegate).get();
        return new TransportRuntime(executor,
                clientConfig,
                parsedHeader,
                authSupplier,
                authSupplier2);
    }

    public void header(String topicName, String expression) {
        // The value is null-checked, and both name and value are validated before the router
        // changes; then removeAuthority runs on the name ahead of the add.
        expression.getClass();
        AssetRequestRouter router = (AssetRequestRouter) listeners;
        router.getClass();
        TopicValidator.checkName(topicName);
        TopicValidator.checkValue(expression, topicName);
        router.removeAuthority(topicName);
        TopicValidator.add(router, topicName, expression);
    }

    /**
     * Reads the firebase_messaging_installation_id_enabled flag from the app's manifest metadata;
     * a missing package manager, metadata or key, or an unknown package, all give false.
     */
    public boolean isInstallationIdEnabled() {
        FirebaseApp appContext = (FirebaseApp) method;
        appContext.ensureInitialized();
        Context ctx = appContext.context;
        try {
            PackageManager pm = ctx.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;
                if (metaData != null && metaData.containsKey(
                        "firebase_messaging_installation_id_enabled")) {
                    return appInfo.metaData.getBoolean(
                            "firebase_messaging_installation_id_enabled");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // treated as disabled
        }
        return false;
    }

    public void setMethod(String method, RequestBody body) {
        method.getClass();
        // An empty method is reported and both fields stay unchanged.
        if (method.length() == 0) {
            ErrorReporter.reportAssertion("method.isEmpty() == true");
            return;
        }
        // A missing body is rejected for methods that need one, e.g. setMethod("POST", null)
        // reports "method POST must have a request body."; a given body is rejected where
        // HttpMethods does not permit one. The fields are set only when both checks pass.
        if (body == null) {
            if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH")
                    || method.equals("PROPPATCH") || method.equals("QUERY")
                    || method.equals("REPORT")) {
                ErrorReporter.report(StringConcats.format("method ", method, " must have a request body."));
                return;
            }
        } else if (!HttpMethods.permitsRequestBody(method)) {
            ErrorReporter.report(StringConcats.format("method ", method, " must not have a request body."));
            return;
        }
        this.method = method;
        this.body = body;
    }

    public PendingTask getToken() {
        boolean isInstallationIdEnabled = isInstallationIdEnabled();
        // With the flag on and a Play services version at or above the threshold, the token comes
        // from the installation id, passed through two RetryTask steps on a new single-thread
        // executor; otherwise a TaskScheduler request with an empty Bundle is mapped by
        // ResultMapper, with errors going to ErrorReporter.
        if (isInstallationIdEnabled && ((PlayServicesInfo) delegate).getVersion() >= 261200000) {
            ExecutorService executor = Executors.newSingleThreadExecutor(new GmsNamedThreadFactory("Firebase-Messaging-Network-Io"));
            return ((FirebaseInstallationsApi) (InstallationsHandle) listeners).getId().onSuccessTask(executor,
                    new RetryTask(this, executor, (byte) 1)).onSuccessTask(executor,
                    new RetryTask(this, executor, (byte) 0));
        }
        TaskScheduler taskScheduler = (TaskScheduler) body;
        return taskScheduler.schedule(PlayServicesInfo.fromContext((FirebaseApp) taskScheduler.context), new Bundle(), isInstallationIdEnabled).continueWith(new ResultMapper((byte) 2), new ErrorReporter(taskScheduler));
    }

    public void putValue(String key, Object value) {
        // The value is stored first, so listeners find it already in place; the listeners map and
        // then the body map are consulted, and either may lack the key.
        key.getClass();
        ((LinkedHashMap) dependencies).put(key, value);
        ValueListener listener = (ValueListener) ((LinkedHashMap) listeners).get(key);
        if (listener != null) {
            listener.onValueChanged(value);
        }
        ValueListener inputListener = (ValueListener) ((LinkedHashMap) body).get(key);
        if (inputListener != null) {
            inputListener.onValueChanged(value);
        }
    }

    public void setUrl(String url) {
        url.getClass();
        if (StringsKt.startsWith(url, "ws:", true)) {
            url = (new StringBuilder("http:")).append(url.substring(3)).toString();
        } else if (StringsKt.startsWith(url, "wss:", true)) {
            url = (new StringBuilder("https:")).append(url.substring(4)).toString();
        }
        UrlBuilder builder = new UrlBuilder();
        builder.parse(null, url);
        this.dependencies = builder.build();
    }

    @Override
    public void publish(Object message) {
        // The message is wrapped with this container in a CallbackRunnable and emitted on the
        // EventStream held in method.
        EventStream stream = (EventStream) method;
        stream.emit(new CallbackRunnable(this, message, (byte) 9));
    }
}
