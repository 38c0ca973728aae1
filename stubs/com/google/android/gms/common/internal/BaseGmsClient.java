// Stand-in for Play Services' BaseGmsClient: h() returns the connected service interface.
package com.google.android.gms.common.internal;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.GmsServiceBrokerProxy;

public abstract class BaseGmsClient {
    public Object service;
    /** Lock guarding the connection state m. */
    public final Object f = new Object();
    public int m;
    public boolean u;
    public Handler e;
    public final AtomicInteger w = new AtomicInteger();
    /** Lock guarding the broker h. */
    public final Object g = new Object();
    public GmsServiceBrokerProxy h;

    public Object h() {
        // No connection check here; GMS's getService throws when not connected.
        return service;
    }
}
