package com.ixvitro.user.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.ixvitro.user.LcdTest;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Job 7 outside the beep hours (a start above the end never beeps), with the light left on
 * (alert.lcd-bg.end not 0).
 */
@SpringBootTest(properties = {"kiss.enable=false", "alert.call-sign=N0CALL", "alert.lcd-bg.enable=true",
    "alert.lcd-bg.end=1", "alert.beep.count=2", "alert.beep.start=23", "alert.beep.end=0"})
class AlertServiceQuietHoursTest extends LcdTest {

    @Autowired
    private KissService ks;

    @Test
    void lightsWithoutBeepAndStaysLit() throws InterruptedException {
        ks.formatAndSend(AlertServiceTest.position("N0CALL"));
        LCD.await("LCD_G1", 2);
        // the alert ends after 10 s: the heartbeat comes back
        Thread.sleep(11500);
        List<String> all = LCD.all();
        assertThat(all).noneMatch(c -> c.startsWith("BEEP") || c.equals("LCD_G0"));
        assertThat(all.get(all.size() - 1)).startsWith("LCD_0110");
    }
}
