/*
 * Holds the fields shared by every beacon kind: time, call sign, SSID, device, relay list and
 * message. It declares the contract that subclasses fill to turn a beacon into fixed-width LCD
 * text lines: initLcd builds the lines for a given layout, and getListLcd and getInfoLcd then
 * return them. addSpace and rounding are shared helpers that pad fields to column widths and
 * shorten kilometre values.
 */
package com.ixvitro.user.bean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.List;

public abstract class AprsBeacon {

    private LocalDateTime tm;
    private String callSign;
    private String ssid;
    private String device;
    private List<String> relay;
    private String msg;

    public abstract void initLcd(int lcdType);

    public abstract List<String> getListLcd();

    public abstract List<String> getInfoLcd();

    public abstract int getType();

    public abstract int creatLcd();

    public LocalDateTime getTm() {
        return tm;
    }

    public void setTm(LocalDateTime tm) {
        this.tm = tm;
    }

    public String getCallSign() {
        return callSign;
    }

    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public List<String> getRelay() {
        return relay;
    }

    public void setRelay(List<String> relay) {
        this.relay = relay;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    // padLeft = true: pad on the left (right-aligned); false: pad on the right
    public void addSpace(boolean padLeft, String s, int lenght, StringBuilder sb) {
        // A null s appends exactly lenght spaces, so a missing value still takes up its column.
        if (s == null) {
            for (int i = 0; i < lenght; i++) {
                sb.append(" ");
            }
            return;
        }
        if (padLeft) {
            // When s is as long as lenght or longer, no padding is added and s is appended whole,
            // so the field overflows rather than being cut; e.g. lenght 12 with "BG1ABC-9*" (9
            // chars) adds 3 spaces.
            for (int i = 0; i < lenght - s.length(); i++) {
                sb.append(" ");
            }
        }
        sb.append(s);
        if (!padLeft) {
            for (int i = 0; i < lenght - s.length(); i++) {
                sb.append(" ");
            }
        }
    }

    public double rounding(double f, int decimal) {
        // HALF_UP is applied to the exact binary value of f; e.g. rounding(1534.0 / 1000, 2) gives
        // 1.53.
        BigDecimal b = new BigDecimal(f);
        return b.setScale(decimal, RoundingMode.HALF_UP).doubleValue();
    }

}
