/*
 * Once Spring has started, runs the init method of each of three injected services on its own new
 * thread, so run returns immediately and the three inits proceed side by side. A scheduled method
 * then hands one of two strings, alternately, to ScreenService's printlnMain every second while
 * the static RUN_HEAD flag is true.
 */
package com.ixvitro.user;

import com.ixvitro.user.service.AlertService;
import com.ixvitro.user.service.KissService;
import com.ixvitro.user.service.ScreenService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class AppRun implements ApplicationRunner {

    @Autowired
    private KissService ks;
    @Autowired
    private ScreenService ss;
    @Autowired
    private AlertService as;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        new Thread(ks::init).start();
        new Thread(ss::init).start();
        new Thread(as::init).start();
    }

    /**
     * Public and static, so any class can pause or resume the ticks; it is read at the start of
     * each tick.
     */
    public static boolean RUN_HEAD = true;
    /**
     * Flipped after every printed tick so that consecutive seconds alternate the two strings; it
     * stays as it is while RUN_HEAD is false.
     */
    private boolean HEAD = true;

    /**
     * Fires every second, starting at second 0, only because the application class enables
     * scheduling.
     */
    @Scheduled(cron = "0/1 * * * * ?")
    private void heard() {
        if (!RUN_HEAD) return;
        if (HEAD) {
            ss.printlnMain("110.");
        } else {
            ss.printlnMain("110 ");
        }
        HEAD = !HEAD;
    }

}
