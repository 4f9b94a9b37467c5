/*
 * Opens a loopback listener on a free port, writes its host and port into panel.properties under
 * the server folder, starts the server and then blocks until the plug-in connects or ten seconds
 * pass. A daemon thread parses each incoming line as a JSON object and queues it, and reply and
 * noReply take packets from that queue in arrival order, so a test must read replies in the order
 * the plug-in sends them. request and info both go through send, which writes one packet a line
 * with type, name and info.
 */
package com.meltador.crashitem;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.standin.StandInServer;

/**
 * Test helper: the panel's end of the connection. It listens on 127.0.0.1, points the core's
 * panel.properties at itself, starts the stand-in server (ticked by hand) and talks to the plug-in
 * over the real socket, one JSON packet a line.
 */
public class Panel implements AutoCloseable {

    public final StandInServer server;
    private final ServerSocket listener;
    private final Socket socket;
    private final PrintWriter out;
    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    public Panel(File folder) throws IOException {
        // Port 0 lets the system pick a free port; the backlog is 1 for the one expected
        // connection, and only loopback clients can reach it.
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        File settings = new File(folder, "plugins/CrashCore/panel.properties");
        settings.getParentFile().mkdirs();
        Files.writeString(settings.toPath(), "host=127.0.0.1\nport=" + listener.getLocalPort() + "\nnetworkid=1\nserverid=1\n");
        server = StandInServer.start(folder, false);
        // With this timeout accept throws a SocketTimeoutException after ten seconds instead of
        // waiting forever.
        listener.setSoTimeout(10000);
        socket = listener.accept();
        // Autoflush makes each println reach the plug-in at once.
        out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                // The loop ends at end of stream; an IOException, as when the socket is closed,
                // ends the thread quietly.
                for (String line; (line = in.readLine()) != null;)
                    received.add(JsonParser.parseString(line).getAsJsonObject());
            } catch (IOException e) {
            }
        });
        // A daemon thread does not keep the JVM alive after the tests.
        reader.setDaemon(true);
        reader.start();
    }

    public void request(String name, JsonObject info) {
        send("request", name, info);
    }

    public void info(String name, JsonObject info) {
        send("info", name, info);
    }

    private void send(String type, String name, JsonObject info) {
        JsonObject packet = new JsonObject();
        packet.addProperty("type", type);
        packet.addProperty("name", name);
        packet.add("info", info);
        out.println(packet);
    }

    /** The info of the next packet the plug-in sends, which must come under this name. */
    public JsonObject reply(String name) throws InterruptedException {
        // Waits up to five seconds; a packet under another name is still taken off the queue
        // before the test fails.
        JsonObject packet = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(packet, "no reply " + name);
        if (!packet.get("name").getAsString().equals(name))
            throw new AssertionError("expected " + name + ", got " + packet);
        return packet.get("info").getAsJsonObject();
    }

    /** Nothing comes back within half a second. */
    public void noReply() throws InterruptedException {
        // Fails if any packet, of any name, arrives within the wait, and takes that packet off the
        // queue.
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        return server.run(line);
    }

    /** Builds a JSON object from key, value pairs. */
    public static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last key; values that are not JSON objects, numbers or booleans become strings, a
        // null as "null".
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonObject)
                o.add((String) pairs[i], (JsonObject) v);
            else if (v instanceof Number)
                o.addProperty((String) pairs[i], (Number) v);
            else if (v instanceof Boolean)
                o.addProperty((String) pairs[i], (Boolean) v);
            else
                o.addProperty((String) pairs[i], String.valueOf(v));
        }
        return o;
    }

    @Override
    public void close() throws IOException {
        server.stop();
        socket.close();
        listener.close();
    }
}
