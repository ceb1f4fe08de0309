/*
 * Compares incoming call signs with a configured comma-separated list and, on a match with the
 * feature enabled, runs a timed command sequence through ScreenService on a new thread. init must
 * run before alert, because alert returns while callSing is null. AppRun.RUN_HEAD is false while
 * the sequence runs. ALERT_ING makes an alert that overlaps a running one return early.
 */
package com.ixvitro.user.service;

import com.ixvitro.user.AppRun;

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AlertService {

    @Value("${alert.call-sign}")
    private String acs; // 报警呼号

    @Value("${alert.lcd-bg.enable}")
    private boolean albEnable;

    @Value("${alert.lcd-bg.end}")
    private int albEnd;

    @Value("${alert.beep.count}")
    private int beepCount;

    @Value("${alert.beep.start}")
    private int beepStart;

    @Value("${alert.beep.end}")
    private int beepEnd;

    public static String[] callSing;

    @Autowired
    private ScreenService ss;

    public void init() {
        // Entries are uppercased but not trimmed, so a list written as "A, B" stores " B", which
        // equals no call sign.
        callSing = acs.split(",");
        for (int i = 0; i < callSing.length; i++) {
            callSing[i] = callSing[i].toUpperCase();
        }
    }

    public void alert(String callSign) {
        if (callSing == null || callSign.isEmpty()) {
            return;
        }
        for (String s : callSing) {
            // Exact, case-sensitive comparison with the uppercased entries, so only an uppercase
            // call sign can match.
            if (s.equals(callSign)) {
                if (albEnable) {
                    // Runs on its own thread because the sequence sleeps about ten seconds.
                    new Thread(this::alertLb).start();
                }
                return;
            }
        }
    }

    public static boolean ALERT_ING = false;

    /**
     * An alert that comes while another is running is skipped.
     */
    private void alertLb() {
        if (ALERT_ING) {
            return;
        }
        ALERT_ING = true;
        try {
            doAlertLb();
        } catch (Exception e) {
            e.printStackTrace();
            // The heartbeat resumes even when the sequence fails part way.
            AppRun.RUN_HEAD = true;
        }
        ALERT_ING = false;
    }

    /**
     * 警告点灯
     */
    private void doAlertLb() {
        AppRun.RUN_HEAD = false;
        ss.println("LCD_G1");
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        int hour = LocalDateTime.now().getHour();
        // Beeps only when the current hour is in beepStart..beepEnd inclusive: with 8 and 22,
        // 22:40 beeps and 23:05 does not.
        if (beepCount <= 0 || hour < beepStart || hour > beepEnd) {
            try {
                // Three seconds, the same as three one-second beep cycles, so both branches take
                // the same time.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } else {
            // At most three cycles: with beepCount 2 there are two beeps, and the third cycle only
            // waits.
            for (int i = 0; i < 3; i++) {
                if (i < beepCount) {
                    ss.println("BEEP_B1");
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                if (i < beepCount) {
                    ss.println("BEEP_B0");
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        AppRun.RUN_HEAD = true;
        // 恢复原状态
        if (albEnd == 0) {
            // Only albEnd 0 sends LCD_G0; any other value leaves the display as the sequence left
            // it.
            ss.println("LCD_G0");
        }
    }
}
