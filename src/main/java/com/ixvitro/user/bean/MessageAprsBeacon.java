/*
 * A message beacon whose header shows its own call sign followed by '~', and whose body is a "To:"
 * line naming fromCallSign and fromSsid, plus the message text. Layout 1 gives a one-line listLcd
 * and an infoLcd holding the To line and up to three 20-char message lines. Any other layout gives
 * a two-line listLcd whose second line packs To, target and message into at most 20 chars, and it
 * leaves infoLcd untouched. getTm must be set first, since both layouts format it.
 */
package com.ixvitro.user.bean;

import com.ixvitro.user.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class MessageAprsBeacon extends AprsBeacon {

    /**
     * Tells message beacons apart from LocationAprsBeacon, which returns 1.
     */
    private final static int TYPE = 2;

    private String fromCallSign;
    private String fromSsid;

    private List<String> listLcd;
    private List<String> infoLcd;

    @Override
    public List<String> getListLcd() {
        return listLcd;
    }

    @Override
    public List<String> getInfoLcd() {
        return infoLcd;
    }

    @Override
    public void initLcd(int lcdType) {
        if (lcdType == 1) {
            initLcd1();
        } else {
            initLcd2();
        }
    }

    private void initLcd2() {
        listLcd = new ArrayList<>(2);
        StringBuilder sb = new StringBuilder();
        String r = "";
        if (super.getRelay() != null && !super.getRelay().isEmpty()) r = "*";
        if (getSsid() != null) {
            addSpace(false, getCallSign() + "~" + getSsid() + r, 12, sb);
        } else {
            // Without an SSID, the '~' is followed by a space before any relay mark, e.g. "BG1ABC~
            // *".
            addSpace(false, getCallSign() + "~ " + r, 12, sb);
        }
        sb.append(getTm().format(DateTimeUtil.TIME));
        listLcd.add(sb.toString());
        sb.delete(0, sb.length());
        // Joins "To:", the target call sign, an optional "-SSID" and the message after one space,
        // then keeps at most 20 chars; e.g. "To:BG1ABC-9 HELLO" is 17 chars and is kept whole.
        sb.append("To:").append(getFromCallSign());
        if (getFromSsid() != null) sb.append("-").append(getFromSsid());
        if (getMsg() != null) sb.append(" ").append(getMsg());
        if (sb.length() <= 20) {
            listLcd.add(sb.toString());
        } else {
            listLcd.add(sb.substring(0, 20));
        }
    }

    private void initLcd1() {
        listLcd = new ArrayList<>(1);
        StringBuilder sb = new StringBuilder();
        String r = "";
        if (super.getRelay() != null && !super.getRelay().isEmpty()) r = "*";
        if (getSsid() != null) {
            addSpace(false, " " + getCallSign() + "~" + getSsid() + r, 12, sb);
        } else {
            addSpace(false, " " + getCallSign() + "~ " + r, 12, sb);
        }
        sb.append(getTm().format(DateTimeUtil.TIME));
        listLcd.add(sb.toString());

        // Replaced on every layout-1 call; the To line always comes first.
        infoLcd = new ArrayList<>(4);
        if (getFromSsid() != null) {
            infoLcd.add("To:" + getFromCallSign() + "-" + getFromSsid());
        } else {
            infoLcd.add("To:" + getFromCallSign());
        }
        // Message lines are 20-char slices: 20 to 40 chars give two lines, 41 to 60 give three,
        // and text beyond 60 chars is dropped.
        if (getMsg() != null) {
            if (getMsg().length() < 20) {
                infoLcd.add(getMsg());
            } else if (getMsg().length() <= 40) {
                infoLcd.add(getMsg().substring(0, 20));
                infoLcd.add(getMsg().substring(20));
            } else if (getMsg().length() <= 60) {
                infoLcd.add(getMsg().substring(0, 20));
                infoLcd.add(getMsg().substring(20, 40));
                infoLcd.add(getMsg().substring(40));
            } else {
                infoLcd.add(getMsg().substring(0, 20));
                infoLcd.add(getMsg().substring(20, 40));
                infoLcd.add(getMsg().substring(40, 60));
            }
        }
    }

    public int getType() {
        return TYPE;
    }

    @Override
    public int creatLcd() {
        return 0;
    }

    public String getFromCallSign() {
        return fromCallSign;
    }

    public void setFromCallSign(String fromCallSign) {
        this.fromCallSign = fromCallSign;
    }

    public String getFromSsid() {
        return fromSsid;
    }

    public void setFromSsid(String fromSsid) {
        this.fromSsid = fromSsid;
    }

    @Override
    public String toString() {
        return JSONObject.fromObject(this).toString();
    }

}
