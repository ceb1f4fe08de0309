/*
 * Feeds three positions and one message through formatAndSend with the type 2 layout, then checks
 * the last eight commands. Each beacon takes two rows. The newest two fill rows 0 to 3 of the main
 * screen (LCD_0), and the next two fill rows 0 to 3 of the sub screen (LCD_1), so the first beacon
 * sent ends up fourth.
 */
package com.ixvitro.user.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.ixvitro.user.LcdTest;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Job 5, type 2: two rows a beacon, the newest two on the main screen, the next two on the sub.
 */
@SpringBootTest(properties = {"kiss.enable=false", "lcd.type=2",
    "location.lat=39.9", "location.long=116.3", "alert.call-sign=ZZ0ZZ"})
class LcdLayoutTest extends LcdTest {

    @Autowired
    private KissService ks;

    @Test
    void typeTwoShowsFourBeaconsOnTwoScreens() throws InterruptedException {
        for (String call : new String[] {"BA4AAA", "BA3AAA-3", "BA2AAA-2"}) {
            ks.formatAndSend(Arrays.asList(call + ">APRS:!3954.60N/11623.40E>", "Position",
                "N 39 54.6000, E 116 23.4000, 67 km/h (41 MPH)"));
        }
        ks.formatAndSend(Arrays.asList("BA1AAA-1>APRS::BG1ABC-9 :Hello", "APRS Message", "Hello"));
        // Gives the last redraw time to arrive.
        Thread.sleep(300);
        List<String> last = LCD.commands();
        // Only the last eight commands, one full redraw of both screens, are checked.
        last = last.subList(last.size() - 8, last.size());
        assertThat(last.get(0)).startsWith("LCD_0000BA1AAA~1    ");
        // A message's second row holds the addressee and then the text.
        assertThat(last.get(1)).isEqualTo("LCD_0001To:BG1ABC-9  Hello");
        assertThat(last.get(2)).startsWith("LCD_0002BA2AAA-2    ");
        // A position's second row holds speed, compass text and distance.
        assertThat(last.get(3)).isEqualTo("LCD_000367.0km/h   E  7.78km");
        assertThat(last.get(4)).startsWith("LCD_1000BA3AAA-3    ");
        assertThat(last.get(6)).startsWith("LCD_1002BA4AAA      ");
        assertThat(last.get(7)).isEqualTo("LCD_100367.0km/h   E  7.78km");
    }
}
