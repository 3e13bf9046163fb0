// Stand-in for the push client library (vendor/private; not served): receives each pushed message.
package com.netty.client.api.listener;

import sg.wormwood.apps.dec.netty.server.protoc.DecPushProtoc;

public interface IConnectionListener {
    void receive(DecPushProtoc.PushMessage pushMessage);
}
