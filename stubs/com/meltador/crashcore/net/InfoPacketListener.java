// Working replacement of the core library's panel info listener, written from the plug-in's callers.
package com.meltador.crashcore.net;

import com.google.gson.JsonObject;

import io.netty.channel.ChannelHandlerContext;

/**
 * Gets every {"type":"info","name":NAME,...} packet whose name it is registered under in
 * ConnectionClientHandler.infoPacketListeners, with the whole packet. Runs on Netty's thread.
 */
public abstract class InfoPacketListener {

    public final String name;

    public InfoPacketListener(String name) {
        this.name = name;
    }

    public abstract void onPacket(ChannelHandlerContext ctx, JsonObject packet);
}
