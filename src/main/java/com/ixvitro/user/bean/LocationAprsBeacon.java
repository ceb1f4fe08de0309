/*
 * A position beacon that adds coordinates, distance, a direction string, speed, course, altitude
 * and frequency, and renders them into LCD lines. initLcd picks a layout: 1 fills a one-line
 * listLcd (call sign and time) plus an infoLcd of up to four lines. Any other value fills only a
 * two-line listLcd and leaves infoLcd as it was. Each line pads fields to fixed widths with
 * addSpace so columns line up, and null values become blank columns. getTm must be set before
 * initLcd, since both layouts format it.
 */
package com.ixvitro.user.bean;

import com.ixvitro.user.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class LocationAprsBeacon extends AprsBeacon {

    /**
     * Lets callers tell this subclass apart from MessageAprsBeacon, which returns 2.
     */
    private final static int TYPE = 1;

    private Double lat;
    private Double lon;
    Double distance = null;  //距离
    Double azimuthAngle = null;  //方向角
    /**
     * Shown right-aligned in a 3-column slot between speed and distance; nothing in this class
     * derives it from azimuthAngle.
     */
    String aa = null;
    private Double speed;
    private Integer course;
    private Integer alt;
    private String freq;

    private List<String> listLcd;
    private List<String> infoLcd;

    @Override
    public void initLcd(final int lcdType) {
        if (lcdType == 1) {
            initLcd1();
        } else {
            initLcd2();
        }
    }

    private void initLcd2() {
        listLcd = new ArrayList<>(1);
        StringBuilder sb = new StringBuilder();

        String r = "";
        // A non-empty relay list marks the call sign with a trailing '*'; null and empty both mean
        // no mark.
        if (super.getRelay() != null && !super.getRelay().isEmpty()) r = "*";
        if (getSsid() != null) {
            // The first line puts the call sign, plus "-SSID" when present, left-aligned in 12
            // columns, then the time; e.g. "BG1ABC-9*" becomes "BG1ABC-9*   " followed by the
            // formatted time.
            addSpace(false, getCallSign() + "-" + getSsid() + r, 12, sb);
        } else {
            addSpace(false, getCallSign() + r, 12, sb);
        }

        sb.append(getTm().format(DateTimeUtil.TIME));
        listLcd.add(sb.toString());
        sb.delete(0, sb.length());

        // The second line is speed left-aligned in 9 columns, aa right-aligned in 3 and distance
        // right-aligned in 8, which makes 20 columns when no value overflows.
        int dl = 9;
        if (getSpeed() != null) {
            addSpace(false, getSpeed() + "km/h", dl, sb);
        } else {
            addSpace(false, null, dl, sb);
        }
        addSpace(true, getAa(), 3, sb);
        dl = 8;
        if (getDistance() != null) {
            // Distances under 1000 print in metres as the Double's own text (850.0 gives
            // "850.0m"). From 1000 up they are divided by 1000 and rounded to two places, so
            // 1534.0 gives "1.53km".
            if (getDistance() < 1000) {
                addSpace(true, getDistance() + "m", dl, sb);
            } else {
                addSpace(true, rounding((getDistance() / 1000), 2) + "km", dl, sb);
            }
        } else {
            addSpace(true, null, dl, sb);
        }
        listLcd.add(sb.toString());

    }

    private void initLcd1() {
        listLcd = new ArrayList<>(1);
        StringBuilder sb = new StringBuilder();

        String r = "";
        if (super.getRelay() != null && !super.getRelay().isEmpty()) r = "*";
        if (getSsid() != null) {
            // Same header as layout 2, but the leading space leaves only 11 columns for the call
            // sign before the time.
            addSpace(false, " " + getCallSign() + "-" + getSsid() + r, 12, sb);
        } else {
            addSpace(false, " " + getCallSign() + r, 12, sb);
        }

        sb.append(getTm().format(DateTimeUtil.TIME));
        listLcd.add(sb.toString());

        // Replaced on each call. It holds the speed/distance line, then the
        // course/altitude/frequency line, then up to two message lines.
        infoLcd = new ArrayList<>(4);
        sb.delete(0, sb.length());

        int dl = 9;
        if (getSpeed() != null) {
            addSpace(false, getSpeed() + "km/h", dl, sb);
        } else {
            addSpace(false, null, dl, sb);
        }
        addSpace(true, getAa(), 3, sb);
        dl = 8;
        if (getDistance() != null) {
            if (getDistance() < 1000) {
                addSpace(true, getDistance() + "m", dl, sb);
            } else {
                addSpace(true, rounding((getDistance() / 1000), 2) + "km", dl, sb);
            }
        } else {
            addSpace(true, null, dl, sb);
        }
        infoLcd.add(sb.toString());
        sb.delete(0, sb.length());

        // Course takes 5 columns, altitude 7 and frequency 8, all left-aligned; e.g. course 90
        // gives "C90  " and altitude 45 gives "A45m   ".
        dl = 5;
        if (getCourse() != null) {
            addSpace(false, "C" + getCourse(), dl, sb);
        } else {
            addSpace(false, null, 5, sb);
        }
        dl = 7;
        if (getAlt() != null) {
            addSpace(false, "A" + getAlt() + "m", dl, sb);
        } else {
            addSpace(false, null, dl, sb);
        }
        dl = 8;
        if (getFreq() != null) {
            addSpace(false, getFreq() + "M", dl, sb);
        } else {
            addSpace(false, null, dl, sb);
        }
        infoLcd.add(sb.toString());

        // The message is cut into 20-char lines: under 20 chars fits one line, 20 to 40 gives two,
        // and beyond 40 only the first 40 chars are kept.
        if (getMsg() != null) {
            if (getMsg().length() < 20) {
                infoLcd.add(getMsg());
            } else if (getMsg().length() <= 40) {
                infoLcd.add(getMsg().substring(0, 20));
                infoLcd.add(getMsg().substring(20));
            } else {
                infoLcd.add(getMsg().substring(0, 20));
                infoLcd.add(getMsg().substring(20, 40));
            }
        }

    }

    public List<String> getListLcd() {
        return listLcd;
    }

    public List<String> getInfoLcd() {
        return infoLcd;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public int creatLcd() {
        return 0;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getAzimuthAngle() {
        return azimuthAngle;
    }

    public void setAzimuthAngle(Double azimuthAngle) {
        this.azimuthAngle = azimuthAngle;
    }

    public String getAa() {
        return aa;
    }

    public void setAa(String aa) {
        this.aa = aa;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Integer getCourse() {
        return course;
    }

    public void setCourse(Integer course) {
        this.course = course;
    }

    public Integer getAlt() {
        return alt;
    }

    public void setAlt(Integer alt) {
        this.alt = alt;
    }

    public String getFreq() {
        return freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    @Override
    public String toString() {
        // json-lib builds the JSON from the bean's getter properties.
        return JSONObject.fromObject(this).toString();
    }

}
