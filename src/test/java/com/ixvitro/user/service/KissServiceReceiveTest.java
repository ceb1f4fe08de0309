/*
 * Runs a real direwolf process as the KISS TNC. startTnc reserves a free port, writes a config
 * that takes audio from stdin, and has gen_packets render two packets to WAV files. startDirewolf
 * launches the process and collects its merged output into DW_OUT on a reader thread. The test
 * waits until direwolf reports the KISS client, pipes the WAV audio into its stdin, then kills and
 * restarts it to see the error screen and then the redraw of the cached beacons. kiss.port is read
 * through a supplier of the static port set by startTnc.
 */
package com.ixvitro.user.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.fail;

import com.ixvitro.user.LcdTest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Job 2 against the real direwolf TNC, fed by gen_packets: a packet heard reaches the LCD; when the
 * TNC goes away the error screen shows, and after the TNC is back the cached beacons are redrawn.
 */
@SpringBootTest(properties = {"kiss.enable=true", "kiss.host=localhost", "lcd.type=1", "alert.call-sign=ZZ0ZZ"})
class KissServiceReceiveTest extends LcdTest {

    static int port;
    static Path dir;
    static Process direwolf;
    static final StringBuffer DW_OUT = new StringBuffer();

    @DynamicPropertySource
    static void props(DynamicPropertyRegistry r) {
        r.add("kiss.port", () -> port);
    }

    @BeforeAll
    static void startTnc() throws Exception {
        // The probe socket is closed at once, which frees the port for direwolf to listen on.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        dir = Files.createTempDirectory("tnc");
        // Audio comes from standard input with no output device, KISSPORT is the TCP port the
        // program connects to, and AGWPORT 0 turns that interface off.
        Files.write(dir.resolve("direwolf.conf"), Arrays.asList("ADEVICE stdin null", "ARATE 44100",
            "CHANNEL 0", "MODEM 1200", "KISSPORT " + port, "AGWPORT 0"));
        Files.write(dir.resolve("packets.txt"),
            Arrays.asList("N0CALL-7>APRS,WIDE1-1:!3954.60N/11623.40E>090/036/A=000150 144.640MHz Hello there"));
        // waitFor makes sure the WAV file exists before direwolf is fed.
        run("gen_packets", "-o", "packets.wav", "packets.txt").waitFor();
        // Its comment is non-Latin text, used to show that such data doesn't drop the link.
        Files.write(dir.resolve("chinese.txt"), Arrays.asList("BG4ABC-5>APRS:!3954.60N/11623.40E>北京"));
        run("gen_packets", "-o", "chinese.wav", "chinese.txt").waitFor();
        startDirewolf();
    }

    static Process run(String... command) throws Exception {
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    }

    static void startDirewolf() throws Exception {
        // Reset so that awaitDirewolf after a restart can't match text the killed process printed.
        DW_OUT.setLength(0);
        direwolf = run("direwolf", "-c", "direwolf.conf", "-t", "0", "-");
        BufferedReader br = new BufferedReader(new InputStreamReader(direwolf.getInputStream()));
        // The reader thread keeps the output pipe drained; br.lines() ends when the process exits.
        new Thread(() -> br.lines().forEach(l -> DW_OUT.append(l).append('\n'))).start();
    }

    static void awaitDirewolf(String text) throws InterruptedException {
        // Up to 300 polls of 100 ms, about 30 s.
        for (int i = 0; i < 300; i++) {
            if (DW_OUT.indexOf(text) >= 0) return;
            Thread.sleep(100);
        }
        fail("direwolf never printed " + text + ":\n" + DW_OUT);
    }

    @AfterAll
    static void stopTnc() {
        direwolf.destroy();
    }

    @Test
    void receivesAndReconnects() throws Exception {
        // Audio sent before the program is attached wouldn't reach it, so wait for the attach
        // message first.
        awaitDirewolf("Attached to KISS TCP client application");
        OutputStream audio = direwolf.getOutputStream();
        audio.write(Files.readAllBytes(dir.resolve("packets.wav")));
        audio.flush();
        LCD.await("LCD_0000 N0CALL-7   ", 15);
        // Text beyond Latin-1 is data, not a lost link.
        audio.write(Files.readAllBytes(dir.resolve("chinese.wav")));
        audio.flush();
        LCD.await("LCD_0000 BG4ABC-5   ", 15);
        assertThat(LCD.commands()).doesNotContain("LCD_0001kiss error");

        // waitFor makes sure the TNC is really gone before the error screen is expected.
        direwolf.destroy();
        direwolf.waitFor();
        // The error screen uses rows 0 to 3: host, error text, port, and the retry notice.
        assertThat(LCD.await("LCD_0000localhost", 5)).isEqualTo("LCD_0000localhost");
        LCD.await("LCD_0001kiss error", 2);
        LCD.await("LCD_0002P:" + port, 2);
        LCD.await("LCD_000310s try connect!", 2);
        // Cleared so that the redraw after reconnecting is seen on its own: the newest beacon on
        // row 0, the older one on row 1.
        LCD.clear();
        startDirewolf();
        awaitDirewolf("Attached to KISS TCP client application");
        LCD.await("LCD_0000 BG4ABC-5   ", 5);
        LCD.await("LCD_0001 N0CALL-7   ", 2);
        // After the redraw, no kiss error may have been shown again.
        assertThat(LCD.commands()).doesNotContain("LCD_0001kiss error");
    }
}
