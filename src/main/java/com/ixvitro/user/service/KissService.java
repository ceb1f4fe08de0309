/*
 * Starts an external KISS client process and reads its output line by line. Each line goes through
 * a separate decoder program by way of a temp file, and the decoded lines are parsed into a
 * location or message beacon. Beacons are put at the front of static lists capped at nine, redrawn
 * on the screens through ScreenService and passed to AlertService. init blocks on the calling
 * thread until the stream fails. It then shows an error countdown and calls itself on a new thread
 * with reLink true, which redraws the cached beacons. Decoding runs on one thread per line, but
 * _decodeAprs is synchronized, so only one decode uses the temp file at a time.
 */
package com.ixvitro.user.service;

import com.ixvitro.user.AppRun;
import com.ixvitro.user.bean.AprsBeacon;
import com.ixvitro.user.bean.LocationAprsBeacon;
import com.ixvitro.user.bean.MessageAprsBeacon;
import com.ixvitro.user.util.CloseUtil;
import com.ixvitro.user.util.DateTimeUtil;
import com.ixvitro.user.util.DirFileUtil;
import com.ixvitro.user.util.GpsUtil;
import com.ixvitro.user.util.MathUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 接收APRS数据
 */
@Component
public class KissService {

    /**
     * Station coordinates in degrees; the distance and bearing of each received position are
     * measured from here.
     */
    @Value("${location.lat}")
    private Double locationLat;
    @Value("${location.long}")
    private Double locationLong;
    @Value("${kiss.enable}")
    private boolean kissEnable;
    @Value("${kiss.util}")
    private String kissUtil;
    @Value("${kiss.host}")
    private String kissHost;
    @Value("${kiss.port}")
    private int kissPort;
    @Value("${decode.aprs}")
    private String decodeAprs;
    @Value("${decode.temp}")
    private String decodeTemp;

    @Autowired
    private CloseUtil cu;
    @Autowired
    private DirFileUtil dfu;
    @Autowired
    private ScreenService ss;
    @Autowired
    private GpsUtil gu;
    @Autowired
    private MathUtil mu;
    @Autowired
    private AlertService as;

    /**
     * Static, so every retry thread sees the same process; init starts a new one only while this
     * is null.
     */
    private static Process KISS_SERVER = null;

    public void init() {
        init(false);
    }

    public void init(boolean reLink) {
        // 加载kiss服务
        if (kissEnable && KISS_SERVER == null) {
            BufferedReader br = null;
            // Runtime.exec splits this one string on whitespace into the program and its
            // arguments.
            String url = kissUtil + " -h " + kissHost + " -p " + kissPort;
            try {
                KISS_SERVER = Runtime.getRuntime().exec(url);
                br = new BufferedReader(new InputStreamReader(KISS_SERVER.getInputStream()));
                System.out.println(LocalDateTime.now().format(DateTimeUtil.DATE_TIME) + " kissUtil连接成功:->" + url);
                System.out.println("开始接收KISS数据~~~");
                // 重连：显示当前缓存信息
                if (reLink) {
                    // On a reconnect the screens are cleared and the cached beacons redrawn,
                    // because the error countdown wrote over them.
                    ss.cleanAll();
                    display();
                }
                StringBuilder sb = new StringBuilder();
                // Loops until the stream fails. End of stream (-1) is turned into an IOException
                // so it takes the same reconnect path, and the calling thread stays in this loop
                // until then.
                while (true) {
                    int c = br.read();
                    if (c < 0) {
                        throw new IOException("Kiss数据读取连接异常!");
                    }
                    if (c == '\r' || c == '\n') {
                        // A CR or an LF ends a line, so CRLF also yields an empty string, which
                        // decodeAprs drops.
                        decodeAprs(sb.toString());
                        sb.delete(0, sb.length());
                    } else {
                        sb.append((char) c);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Destroyed, so no old kissutil stays connected, and cleared so the retry passes the
                // null check in init.
                if (KISS_SERVER != null) {
                    KISS_SERVER.destroy();
                }
                KISS_SERVER = null;
                cu.close(br);
                System.out.println(LocalDateTime.now().format(DateTimeUtil.DATE_TIME) + " kissUtil连接失败:->" + url);
                System.out.println("10秒后重新连接！");
                // 显示错误信息
                AppRun.RUN_HEAD = false;
                ss.cleanAll();
                ss.printlnMain("000" + kissHost);
                ss.printlnMain("001kiss error");
                ss.printlnMain("002P:" + kissPort);
                // Ten-second countdown, with one screen row and one console number per second,
                // before the retry.
                for (int i = 10; i > 0; i--) {
                    ss.printlnMain("003" + i + "s try connect!");
                    System.out.print(" " + i);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {

                    }
                }
                // RUN_HEAD is false from the error screen until here, the same pairing
                // AlertService uses around its sequence.
                AppRun.RUN_HEAD = true;
                // 异步，递归执行当前函数`init`
                new Thread(() -> init(true)).start();
            }
        }
    }

    public void decodeAprs(String aprs) {
        if (StringUtils.isEmpty(aprs)) {
            return;
        }
        // Each line gets its own thread, but _decodeAprs is synchronized, so decodes run one at a
        // time in no guaranteed order.
        new Thread(() -> _decodeAprs(aprs)).start();
    }

    public synchronized void _decodeAprs(String aprs) {
        System.out.println("请求解码：");
        System.out.println(aprs);
        BufferedReader br = null;
        // Only the text after the first space is decoded: the sample in main, "[0]
        // N0CALL-7>STQUP2,...", becomes "N0CALL-7>STQUP2,...". A line with no space is ignored.
        int index = aprs.indexOf(" ");
        if (index < 0) {
            return;
        }
        try {
            // 截去首个空格前的前缀
            aprs = aprs.substring(index + 1);
            // The decoder is given the path decodeTemp. The lock is held until its output ends, so
            // no other decode rewrites the file during that run.
            dfu.createTextFileByUTF8(decodeTemp, aprs);
            br = new BufferedReader(
                new InputStreamReader(
                    Runtime
                        .getRuntime()
                        .exec(decodeAprs + " " + decodeTemp)
                        .getInputStream()
                )
            );
            List<String> lines = new ArrayList<>(5);
            StringBuilder sb = new StringBuilder();
            boolean escape = false;
            while (true) {
                int c = br.read();
                // 跳过ESC开头、m结尾的控制序列
                if (c == 27) {
                    escape = true;
                    continue;
                }
                if (escape && c >= 0) {
                    // For example, ESC[1;32m is dropped whole, and the 'm' closes it.
                    if (c == 'm') {
                        escape = false;
                    }
                    continue;
                }
                // -1 ends reading, also inside an escape sequence. Text after the last line break
                // is never added to lines.
                if (c < 0) {
                    break;
                }
                if (c == '\r' || c == '\n') {
                    String line = sb.toString();
                    sb.delete(0, sb.length());
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    // Blank lines are skipped, so lines holds only the decoder's non-empty output,
                    // in order.
                    lines.add(line);
                } else {
                    sb.append((char) c);
                }
            }
            System.out.println("完成解码：");
            for (String s : lines) {
                System.out.println(s);
            }
            System.out.println();
            // 格式化并发送数据
            formatAndSend(lines);

        } catch (Exception e) {
            // Any exception, including one thrown while parsing in formatAndSend, ends here and
            // nothing is stored.
            e.printStackTrace();
        } finally {
            cu.close(br);
        }
    }

    /**
     * Each of the three lists keeps at most this many beacons, newest first.
     */
    private static final int MAX_CACHE_APRS_BEACON = 9;

    /**
     * Holds all beacons; labl and mabl hold the same objects split by subtype. These are static
     * and shared by every thread.
     */
    private static final LinkedList<AprsBeacon> abl = new LinkedList<>();
    private static final LinkedList<LocationAprsBeacon> labl = new LinkedList<>();
    private static final LinkedList<MessageAprsBeacon> mabl = new LinkedList<>();

    @Value("${lcd.type}")
    private int lcdType;

    private void display() {
        if (lcdType == 1) {
            display1();
        } else {
            display2();
        }
    }

    /**
     * Position of the first beacon shown; both display loops count from it.
     */
    private final static int ablIndex = 0;

    /**
     * Two rows per beacon: beacons 0 and 1 fill main rows 000-003, and beacons 2 and 3 fill sub
     * rows 000-003, so at most four of the nine cached beacons are shown.
     */
    private void display2() {
        // 前两条请求信息显示在前屏
        for (int i = ablIndex; i < abl.size() && i < 2; i++) {
            AprsBeacon ab = abl.get(i);
            List<String> listLcd = ab.getListLcd();
            if (listLcd == null || listLcd.isEmpty()) {
                continue;
            }
            // Needs at least two LCD lines per beacon. In "00" + i * 2 the multiplication comes
            // first, so i = 1 gives rows "002" and "003".
            ss.printlnMain("00" + i * 2 + listLcd.get(0));
            ss.printlnMain("00" + (i * 2 + 1) + listLcd.get(1));
        }
        // 其余显示在子屏
        for (int i = ablIndex + 2; i < abl.size() && i < 4; i++) {
            AprsBeacon ab = abl.get(i);
            List<String> listLcd = ab.getListLcd();
            if (listLcd == null || listLcd.isEmpty()) {
                continue;
            }
            // The index is shifted by two, so beacon 3 writes sub rows 002 and 003.
            ss.printlnSub("00" + (i - 2) * 2 + listLcd.get(0));
            ss.printlnSub("00" + ((i - 2) * 2 + 1) + listLcd.get(1));

        }
    }

    private void display1() {
        // The sub screen is cleared first because it shows the details of whichever beacon is now
        // first.
        ss.cleanSubLcd();
        for (int i = ablIndex; i < abl.size() && i < 4; i++) {
            AprsBeacon ab = abl.get(i);
            List<String> listLcd = ab.getListLcd();
            if (listLcd == null || listLcd.isEmpty()) {
                continue;
            }
            // One row per beacon, main rows 000 to 003.
            ss.printlnMain("00" + i + listLcd.get(0));
            if (i == ablIndex) {
                // Sent after the first beacon's own row-0 text.
                ss.printlnMain("000>");
                // 首条的详细信息显示在子屏
                List<String> infoLcd = ab.getInfoLcd();
                for (int i1 = 0; i1 < infoLcd.size(); i1++) {
                    // Every info line of the newest beacon goes to the sub screen, on row "00"
                    // plus its index.
                    ss.printlnSub("00" + i1 + infoLcd.get(i1));
                }
            }
        }
    }

    private void addAprsBeacon(AprsBeacon ab) {
        // The LCD lines are built before the beacon is listed, because display reads them right
        // after.
        ab.initLcd(lcdType);
        abl.add(0, ab);
        System.out.println(ab);
        // The newest beacon is at index 0, so removeLast drops the oldest once a tenth arrives.
        if (abl.size() > MAX_CACHE_APRS_BEACON) {
            abl.removeLast();
        }
        if (ab instanceof LocationAprsBeacon) {
            labl.add(0, (LocationAprsBeacon) ab);
            if (labl.size() > MAX_CACHE_APRS_BEACON) {
                labl.removeLast();
            }
        }
        if (ab instanceof MessageAprsBeacon) {
            mabl.add(0, (MessageAprsBeacon) ab);
            if (mabl.size() > MAX_CACHE_APRS_BEACON) {
                mabl.removeLast();
            }
        }
        // The screens are redrawn for each new beacon, and then the sender is checked against the
        // alert list.
        display();
        // 呼号警告
        as.alert(ab.getCallSign());
    }

    /**
     * Needs at least three decoded lines, and the header with '>' must be the first or second of
     * them; otherwise nothing is stored.
     */
    public void formatAndSend(List<String> lines) {
        System.out.println("格式化并发送:");
        if (lines.size() < 3) {
            return;
        }
        int i = 0;
        // The header is the first line, or the second when the first has no '>'.
        String line = lines.get(i);
        // 请求来源呼号
        int index = line.indexOf(">");
        if (index < 0) {
            i++;
            line = lines.get(i);
            index = line.indexOf(">");
            if (index < 0) {
                return;
            }
        }
        i++;
        // The text before '>' is the sender: "N0CALL-7" gives callSign "N0CALL" and ssid "7".
        String callSign = line.substring(0, index);
        if (callSign.trim().isEmpty()) {
            return;
        }
        // Only the first two parts are kept, so "A-B-C" gives ssid "B".
        String[] split = callSign.split("-");
        String ssid = null;
        if (split.length > 1) {
            callSign = split[0];
            ssid = split[1];
        }
        // 请求设备信息&中继
        split = line.substring(index + 1, line.indexOf(":")).split(",");
        // Between '>' and the first ':' is a comma list: the first item is the device and the rest
        // are the path. A header with no ':' makes substring throw, so nothing is stored.
        String device = null;
        if (split.length > 0) {
            device = split[0];
        }
        List<String> relay = new ArrayList<>(4);
        if (split.length > 1) {
            for (int i1 = 1; i1 < split.length; i1++) {
                // Only items marked with '*' count. An item containing WIDE adds the item before
                // it; any other item adds its text up to the '*'. Both "STQUP2,N1CALL,WIDE1*" and
                // "STQUP2,N1CALL*" give N1CALL.
                index = split[i1].indexOf("*");
                if (index != -1) {
                    if (split[i1].contains("WIDE")) {
                        relay.add(split[i1 - 1]);
                    } else {
                        relay.add(split[i1].substring(0, index));
                    }
                }
            }
        }
        // 信息
        index = line.indexOf("::");
        // If '::' is absent (-1) or at position 0, the line is a location beacon; if it comes
        // later, it is a message.
        if (index <= 0) {
            LocationAprsBeacon lab = new LocationAprsBeacon();
            lab.setTm(LocalDateTime.now());
            lab.setCallSign(callSign);
            lab.setSsid(ssid);
            lab.setDevice(device);
            lab.setRelay(relay);
            // A field stays null when its token is missing or fails to parse.
            Double lat = null, lon = null, distance = null, azimuthAngle = null, speed = null;
            Integer course = null, alt = null;
            String freq = null;
            while (i < lines.size()) {
                line = lines.get(i);
                // Only the first line starting with "N" or "S " is parsed; the loop breaks right
                // after it. "S " and not "S", as the "Status Report" line starts with S too.
                if ((!line.startsWith("N") && !line.startsWith("S ")) || lat != null) {
                    i++;
                    continue;
                }
                // Once commas are removed, tokens 1-2 and 4-5 are degrees and minutes. For
                // example, "N 39 54.60, E 116 23.40" gives 39.91 and 116.39; S and W make them
                // negative.
                line = line.replaceAll(",", "");
                String[] lineArr = line.split(" ");
                // A parse failure keeps whatever was set before it: if only the longitude fails,
                // lat is kept, and lon, distance and bearing stay null.
                try {
                    lat = ("S".equals(lineArr[0]) ? -1 : 1) * (Double.parseDouble(lineArr[1]) + Double.parseDouble(lineArr[2]) / 60);
                    lon = ("W".equals(lineArr[3]) ? -1 : 1) * (Double.parseDouble(lineArr[4]) + Double.parseDouble(lineArr[5]) / 60);
                    // a[0] is used as the distance and a[1] as the bearing; a bearing of -30
                    // becomes 330 before rounding.
                    float[] a = new float[3];
                    gu.computeDistanceAndBearing(locationLat, locationLong, lat, lon, a);
                    distance = mu.rounding1(a[0]);
                    azimuthAngle = (double) a[1];
                    if (azimuthAngle < 0) {
                        azimuthAngle += 360;
                    }
                    azimuthAngle = mu.rounding1(azimuthAngle);
                } catch (Exception ignored) {
                }

                // Scans every token of the position line. The token before "km/h" is the speed and
                // the one before "MHz" the frequency; the token after "course" or "alt" is the
                // course or altitude. For example, "36.5 km/h course 270 alt 50" gives 36.5, 270
                // and 50.
                for (int i1 = 0; i1 < lineArr.length; i1++) {
                    // 速度
                    if (lineArr[i1].equals("km/h")) {
                        try {
                            speed = mu.rounding1(Double.parseDouble(lineArr[i1 - 1]));
                        } catch (Exception ignored) {
                            speed = null;
                        }
                    }
                    // 航向
                    if (lineArr[i1].equals("course")) {
                        try {
                            course = Integer.parseInt(lineArr[i1 + 1]);
                        } catch (Exception ignored) {
                            course = null;
                        }
                    }
                    // 海拔
                    if (lineArr[i1].equals("alt")) {
                        try {
                            alt = Integer.parseInt(lineArr[i1 + 1]);
                        } catch (Exception ignored) {
                            alt = null;
                        }
                    }
                    // 频率
                    if (lineArr[i1].equals("MHz")) {
                        // Kept as text, without parsing.
                        freq = lineArr[i1 - 1];
                    }
                }
                // The line right after the position line becomes the message text.
                i++;
                if (i < lines.size()) {
                    lab.setMsg(lines.get(i));
                }
                break;
            }
            // When no position line is found, the beacon is still stored, with all these fields
            // null and no message.
            String aa = null;
            if (azimuthAngle != null) {
                aa = gu.getCharAzimuthAngle(azimuthAngle);
            }
            lab.setLon(lon);
            lab.setLat(lat);
            lab.setDistance(distance);
            lab.setAzimuthAngle(azimuthAngle);
            lab.setAa(aa);
            lab.setSpeed(speed);
            lab.setCourse(course);
            lab.setAlt(alt);
            lab.setFreq(freq);
            addAprsBeacon(lab);
        } else { // 消息
            MessageAprsBeacon mab = new MessageAprsBeacon();
            mab.setTm(LocalDateTime.now());
            mab.setCallSign(callSign);
            mab.setSsid(ssid);
            mab.setDevice(device);
            mab.setRelay(relay);

            // For "N0CALL>APRS::N1CALL-9 :hi" the part after '::' is "N1CALL-9 :hi". Its first ':'
            // is at 9, so the message is "hi", fromCallSign is "N1CALL" and fromSsid is "9 ", with
            // the padding space kept.
            line = line.split("::")[1];
            index = line.indexOf(":");
            mab.setMsg(line.substring(index + 1));

            callSign = line.substring(0, index);
            split = callSign.split("-");
            ssid = null;
            if (split.length > 1) {
                callSign = split[0];
                ssid = split[1];
            }
            mab.setFromCallSign(callSign);
            mab.setFromSsid(ssid);
            addAprsBeacon(mab);
        }
    }

    /**
     * Prints the sample line with everything up to its first space removed, the same cut
     * _decodeAprs makes.
     */
    public static void main(String[] args) {
        String s = "[0] N0CALL-7>STQUP2,WIDE1-1:`tR\\l <0x1c>[/` N0CALL&N1CALL_0<0x0d>";
        System.out.println(s.substring(s.indexOf(" ") + 1));
    }

}
