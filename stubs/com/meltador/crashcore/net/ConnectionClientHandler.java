// Working replacement of the core library's panel connection, written from the plug-in's callers:
// a Netty client that exchanges JSON packets, one a line (UTF-8, '\n'), with the panel.
package com.meltador.crashcore.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Packets are JSON objects, one a line: {"type":"request","name":N,"info":{...}} goes to
 * requestPacketListeners.get(N), {"type":"info","name":N,"info":{...}} to infoPacketListeners.get(N), each
 * with the whole packet. Host and port come from panel.properties in the core's data folder. A refused or
 * lost connection is retried every 2 seconds until stop().
 */
public class ConnectionClientHandler extends SimpleChannelInboundHandler<String> {

    public static Map<String, RequestPacketListener> requestPacketListeners = new ConcurrentHashMap<>();
    public static Map<String, InfoPacketListener> infoPacketListeners = new ConcurrentHashMap<>();
    public static Set<String> addons = ConcurrentHashMap.newKeySet();
    public static Gson gson = new Gson();
    public static int networkID = 1;
    public static int serverID = 1;

    private static final int MAX_LINE = 16 * 1024 * 1024;
    private static final long RETRY_SECONDS = 2;

    private static Logger logger = Logger.getLogger("CrashCore");
    private static String host = "localhost";
    private static int port = 25590;
    private static EventLoopGroup group;
    private static Bootstrap bootstrap;
    private static volatile Channel channel;
    private static volatile boolean running;
    private static volatile boolean failureLogged;

    /**
     * Reads (or first writes) panel.properties in the given folder and starts connecting.
     */
    public static synchronized void start(File dataFolder, Logger log) throws IOException {
        if (running)
            return;
        logger = log;
        Properties props = readSettings(dataFolder);
        host = props.getProperty("host", "localhost").trim();
        port = Integer.parseInt(props.getProperty("port", "25590").trim());
        networkID = Integer.parseInt(props.getProperty("networkid", "1").trim());
        serverID = Integer.parseInt(props.getProperty("serverid", "1").trim());

        group = new NioEventLoopGroup(1);
        bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(
                                new LineBasedFrameDecoder(MAX_LINE),
                                new StringDecoder(StandardCharsets.UTF_8),
                                new StringEncoder(StandardCharsets.UTF_8),
                                new ConnectionClientHandler());
                    }
                });
        running = true;
        failureLogged = false;
        connect();
    }

    /**
     * Closes the connection and stops retrying.
     */
    public static synchronized void stop() {
        if (!running)
            return;
        running = false;
        Channel ch = channel;
        if (ch != null)
            ch.close().awaitUninterruptibly(2, TimeUnit.SECONDS);
        group.shutdownGracefully(0, 2, TimeUnit.SECONDS).awaitUninterruptibly(5, TimeUnit.SECONDS);
        channel = null;
    }

    public static void sendInfoPacket(String name, JsonObject json) {
        JsonObject packet = new JsonObject();
        packet.addProperty("type", "info");
        packet.addProperty("name", name);
        packet.add("info", json);
        Channel ch = channel;
        if (ch == null || !ch.isActive()) {
            logger.warning("Not connected to the panel; info packet \"" + name + "\" dropped");
            return;
        }
        ch.writeAndFlush(gson.toJson(packet) + "\n");
    }

    private static Properties readSettings(File dataFolder) throws IOException {
        File file = new File(dataFolder, "panel.properties");
        Properties props = new Properties();
        if (!file.exists()) {
            props.setProperty("host", "localhost");
            props.setProperty("port", "25590");
            props.setProperty("networkid", "1");
            props.setProperty("serverid", "1");
            dataFolder.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                props.store(out, "Panel connection");
            }
            return props;
        }
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    private static void connect() {
        if (!running)
            return;
        bootstrap.connect(host, port).addListener((ChannelFuture future) -> {
            if (future.isSuccess()) {
                Channel ch = future.channel();
                if (!running) {
                    ch.close();
                    return;
                }
                channel = ch;
                failureLogged = false;
                logger.info("Connected to the panel at " + host + ":" + port);
                ch.closeFuture().addListener(closed -> {
                    channel = null;
                    if (running) {
                        logger.warning("Lost the connection to the panel at " + host + ":" + port
                                + "; retrying every " + RETRY_SECONDS + " seconds");
                        failureLogged = true;
                        retry();
                    }
                });
            } else {
                if (!running)
                    return;
                if (!failureLogged) {
                    logger.warning("Could not connect to the panel at " + host + ":" + port + " ("
                            + future.cause().getMessage() + "); retrying every " + RETRY_SECONDS + " seconds");
                    failureLogged = true;
                }
                retry();
            }
        });
    }

    private static void retry() {
        if (!running || group.isShuttingDown())
            return;
        group.schedule(ConnectionClientHandler::connect, RETRY_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String line) {
        if (line.isBlank())
            return;
        JsonObject packet;
        String type;
        String name;
        try {
            JsonElement element = JsonParser.parseString(line);
            packet = element.getAsJsonObject();
            type = packet.get("type").getAsString();
            name = packet.get("name").getAsString();
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NullPointerException e) {
            logger.warning("Skipped a line from the panel that is not a packet: " + line);
            return;
        }
        try {
            if (type.equals("request")) {
                RequestPacketListener listener = requestPacketListeners.get(name);
                if (listener == null) {
                    logger.info("No listener for request packet \"" + name + "\"");
                    return;
                }
                listener.onPacket(ctx, packet);
            } else if (type.equals("info")) {
                InfoPacketListener listener = infoPacketListeners.get(name);
                if (listener == null) {
                    logger.info("No listener for info packet \"" + name + "\"");
                    return;
                }
                listener.onPacket(ctx, packet);
            } else {
                logger.warning("Skipped a packet of unknown type \"" + type + "\"");
            }
        } catch (Exception e) {
            logger.severe("The listener of " + type + " packet \"" + name + "\" failed: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.warning("Panel connection error: " + cause);
        ctx.close();
    }
}
