package com.ixvitro.user;

import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Base of the Spring Boot tests that hear the LCD over UDP.
 */
public abstract class LcdTest {

    protected static final LcdListener LCD = new LcdListener();

    @DynamicPropertySource
    static void lcd(DynamicPropertyRegistry r) {
        r.add("lcd.udp.port", LCD::port);
    }
}
