/*
 * Binds a UDP socket on a free loopback port and starts a daemon thread that appends the text of
 * each datagram to a shared list. Tests hand the port to the program and then read the list
 * through commands, all, await and clear. commands drops the LCD_0110 heartbeat so that checks see
 * only screen content, while all keeps it for timing checks. Call clear between scenarios so that
 * earlier commands can't satisfy await.
 */
package com.ixvitro.user;

import static org.junit.jupiter.api.Assertions.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The LCD as a test hears it: every UDP command the program sends, in order of arrival.
 */
public class LcdListener {

    private final DatagramSocket socket;
    /**
     * Copy-on-write, so the receiver thread can append while a test iterates the list without a
     * ConcurrentModificationException.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();

    public LcdListener() {
        try {
            // Port 0 lets the system pick a free port; port() reports it.
            socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (Exception e) {
                    // Any receive error ends the thread, and datagrams arriving after that are
                    // never recorded.
                    return;
                }
                // Only the received length is decoded, so a short datagram doesn't pick up
                // leftover bytes from the reused buffer.
                commands.add(new String(p.getData(), 0, p.getLength()));
            }
        });
        // Daemon, so the endless loop doesn't keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /**
     * Commands heard since the last clear, without the heartbeat.
     */
    public List<String> commands() {
        List<String> r = new ArrayList<>();
        for (String c : commands) {
            if (!c.startsWith("LCD_0110")) r.add(c);
        }
        return r;
    }

    public List<String> all() {
        return new ArrayList<>(commands);
    }

    public void clear() {
        commands.clear();
    }

    /**
     * Waits until a command starting with prefix is heard, and returns it.
     */
    public String await(String prefix, int seconds) throws InterruptedException {
        // Polls every 100 ms, seconds*10 times; 5 gives about 5 s. Each poll rescans the whole
        // list, so a command heard before the call also matches.
        for (int i = 0; i < seconds * 10; i++) {
            for (String c : commands) {
                if (c.startsWith(prefix)) return c;
            }
            Thread.sleep(100);
        }
        // fail throws, so this return only satisfies the compiler.
        return fail("LCD never got " + prefix + ", only " + commands());
    }
}
