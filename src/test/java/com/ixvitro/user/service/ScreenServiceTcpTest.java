/*
 * Plays the LCD side over TCP. A static ServerSocket on a free port is published as lcd.tcp.port.
 * The test accepts the program's connection, reads the clear commands for both screens and a
 * heartbeat, sends a KEY_1 line and looks for it in the log, then closes the socket. A second
 * accept measures how long the program waits before it reconnects. UDP output is off and the class
 * doesn't extend LcdTest, so all traffic goes through this socket.
 */
package com.ixvitro.user.service;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Job 6 over TCP: the program connects, clears both screens, logs what the LCD sends, and
 * connects again after the LCD drops the link.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(properties = {"kiss.enable=false", "lcd.udp.enable=false", "lcd.tcp.enable=true",
    "lcd.tcp.host=localhost"})
class ScreenServiceTcpTest {

    // Opened in a static initializer so that its port exists when the property source reads it.
    static final ServerSocket LCD;

    static {
        try {
            LCD = new ServerSocket(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void lcd(DynamicPropertyRegistry r) {
        r.add("lcd.tcp.port", LCD::getLocalPort);
    }

    @Test
    void connectsLogsAndReconnects(CapturedOutput out) throws Exception {
        // Each accept throws after 15 s if the program never connects.
        LCD.setSoTimeout(15000);
        try (Socket s = LCD.accept()) {
            BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
            // The main screen must be cleared before the sub screen, ignoring any heartbeats in
            // between.
            assertThat(command(br)).isEqualTo("LCD_0");
            assertThat(command(br)).isEqualTo("LCD_1");
            // Read directly, because command would skip the heartbeat.
            assertThat(br.readLine()).startsWith("LCD_0110");
            PrintWriter pw = new PrintWriter(s.getOutputStream(), true);
            pw.println("KEY_1");
            // Gives the program time to read and log the line.
            Thread.sleep(500);
            assertThat(out.getOut()).contains("收到LCD消息:KEY_1");
        }
        // Leaving the try block closes the link; timing starts from here.
        long lost = System.currentTimeMillis();
        try (Socket s = LCD.accept()) {
            // The reconnect must come more than 9 s after the drop.
            assertThat(System.currentTimeMillis() - lost).isGreaterThan(9000);
            assertThat(command(new BufferedReader(new InputStreamReader(s.getInputStream())))).isEqualTo("LCD_0");
        }
    }

    /**
     * The next command that is not the heartbeat.
     */
    private static String command(BufferedReader br) throws IOException {
        String line = br.readLine();
        while (line.startsWith("LCD_0110")) {
            line = br.readLine();
        }
        return line;
    }
}
