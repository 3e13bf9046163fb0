// Stand-in for the push client library (vendor/private; not served): the answer to online().
package com.netty.client.api.listener;

import sg.wormwood.apps.dec.netty.server.protoc.DecPushProtoc;

public interface IOnlineListener {
    void receive(DecPushProtoc.ResultCode resultCode);
}
