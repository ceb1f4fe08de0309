/*
 * Checks the alert path against the UDP commands. An unlisted call sign must produce no
 * backlight-on command. A listed one with an SSID suffix must produce backlight on, three beep
 * on/off pairs even though five are configured, then backlight off, and no heartbeat may be sent
 * from the first beep to the last beep off. position builds the three decoded lines that
 * formatAndSend takes, and the quiet-hours test reuses it.
 */
package com.ixvitro.user.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.ixvitro.user.LcdTest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Job 7: a listed call sign (any case in the setting) lights the backlight, beeps at most three
 * times within the hours, then turns the light off; the heartbeat pauses meanwhile.
 */
@SpringBootTest(properties = {"kiss.enable=false", "alert.call-sign=bg1abc,n0call", "alert.lcd-bg.enable=true",
    "alert.lcd-bg.end=0", "alert.beep.count=5", "alert.beep.start=0", "alert.beep.end=23"})
class AlertServiceTest extends LcdTest {

    @Autowired
    private KissService ks;

    static List<String> position(String callSign) {
        return Arrays.asList(callSign + ">APRS:!3954.60N/11623.40E>", "Position", "N 39 54.6000, E 116 23.4000");
    }

    @Test
    void listedCallSignAlerts() throws InterruptedException {
        ks.formatAndSend(position("ZZ9ZZ"));
        // Gives an unlisted station time to light the backlight if it wrongly did.
        Thread.sleep(2500);
        assertThat(LCD.commands()).doesNotContain("LCD_G1");
        ks.formatAndSend(position("N0CALL-7"));
        // Backlight off comes about 10 s after the alert starts, so the wait allows 12 s.
        LCD.await("LCD_G0", 12);
        List<String> all = LCD.all();
        // Dropping the screen-content commands leaves only the backlight and beep commands, in
        // order.
        assertThat(all.stream().filter(c -> !c.startsWith("LCD_0") && !c.startsWith("LCD_1")))
            .containsExactly("LCD_G1", "BEEP_B1", "BEEP_B0", "BEEP_B1", "BEEP_B0", "BEEP_B1", "BEEP_B0", "LCD_G0");
        // The subList end is exclusive, so the window runs from the first beep on up to the last
        // beep off.
        List<String> beeping = all.subList(all.indexOf("BEEP_B1"), all.lastIndexOf("BEEP_B0"));
        assertThat(beeping.stream().filter(c -> c.startsWith("LCD_0110")).collect(Collectors.toList())).isEmpty();
    }
}
