// Working replacement of the core library's panel request listener, written from the plug-in's callers.
package com.meltador.crashcore.net;

import com.google.gson.JsonObject;

import io.netty.channel.ChannelHandlerContext;

/**
 * Gets every {"type":"request","name":NAME,...} packet whose name it is registered under in
 * ConnectionClientHandler.requestPacketListeners, with the whole packet. Runs on Netty's thread.
 */
public abstract class RequestPacketListener {

    public final String name;

    public RequestPacketListener(String name) {
        this.name = name;
    }

    public abstract void onPacket(ChannelHandlerContext ctx, JsonObject packet);
}
