/*
 * Boots the Spring application; @EnableScheduling is what lets AppRun's @Scheduled method fire
 * every second.
 */
package com.ixvitro.user;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class AprsLcdApplication {
    public static void main(String[] args) {
        SpringApplication.run(AprsLcdApplication.class, args);
    }
}
