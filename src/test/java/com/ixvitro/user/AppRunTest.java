package com.ixvitro.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Job 1: the inits start once, and the main LCD's dot blinks every second. The sub screen is
 * off (index -1).
 */
@SpringBootTest(properties = {"kiss.enable=false", "lcd.sub-index=-1"})
class AppRunTest extends LcdTest {

    @Test
    void startsEachInitOnceAndBlinks() throws InterruptedException {
        LCD.await("LCD_0110 ", 5);
        Thread.sleep(2500);
        List<String> all = LCD.all();
        // ScreenService.init clears the main screen once; the sub screen gets nothing.
        assertEquals(1, Collections.frequency(all, "LCD_0"), all.toString());
        assertTrue(all.stream().allMatch(c -> c.startsWith("LCD_0")), all.toString());
        int i = all.indexOf("LCD_0110.");
        assertEquals("LCD_0110 ", all.get(i + 1));
        assertEquals("LCD_0110.", all.get(i + 2));
    }
}
