// Stand-in for the push client library (vendor/private; not served): the process-wide listeners that
// NettyConnectionClient reports to (always on the main thread).
package com.netty.client.api;

import com.netty.client.api.listener.IBindingListener;
import com.netty.client.api.listener.IConnectionListener;
import com.netty.client.api.listener.IOnlineListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sg.wormwood.apps.dec.netty.server.protoc.DecPushProtoc;

public final class ConnectionManager {
    private static volatile IOnlineListener onlineListener;
    private static volatile IBindingListener bindingListener;
    private static final List<IConnectionListener> CONNECTION_LISTENERS = new CopyOnWriteArrayList<>();

    private ConnectionManager() {
    }

    public static void setOnlineListener(IOnlineListener listener) { onlineListener = listener; }
    public static void setBindingListener(IBindingListener listener) { bindingListener = listener; }
    public static void addConnectionListener(IConnectionListener listener) { CONNECTION_LISTENERS.add(listener); }

    static void online(DecPushProtoc.ResultCode code) {
        IOnlineListener l = onlineListener;
        if (l != null) l.receive(code);
    }

    static void binding(DecPushProtoc.ResultCode code) {
        IBindingListener l = bindingListener;
        if (l != null) l.receive(code);
    }

    static void message(DecPushProtoc.PushMessage message) {
        for (IConnectionListener l : CONNECTION_LISTENERS) l.receive(message);
    }
}
