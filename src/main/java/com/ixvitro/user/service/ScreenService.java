/*
 * Sends text commands to an LCD over a persistent TCP connection, over UDP datagrams, or over
 * both, as configured. Main-screen and sub-screen output is prefixed with "LCD_" and that screen's
 * configured index, and an index of "-1" turns that screen off. init keeps the TCP socket open and
 * blocks while it logs incoming lines; on failure it closes both streams, waits ten seconds and
 * reconnects on a new thread. println is synchronized and pauses after each command, so commands
 * from different threads go out one at a time and spaced apart.
 */
package com.ixvitro.user.service;

import com.ixvitro.user.util.CloseUtil;
import com.ixvitro.user.util.DateTimeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ScreenService {

    /**
     * An index of "-1" turns off all main-screen output, clearing included.
     */
    @Value("${lcd.main-index}")
    private String lcdMainIndex;

    @Value("${lcd.sub-index}")
    private String lcdSubIndex;

    @Value("${lcd.tcp.enable}")
    private boolean lcdTcpEnable;
    @Value("${lcd.tcp.host}")
    private String lcdTcpHost; // 此屏服务地址
    @Value("${lcd.tcp.port}")
    private int lcdTcpPort; // 服务端口

    @Value("${lcd.udp.enable}")
    private boolean lcdUdpEnable;
    @Value("${lcd.udp.host}")
    private String lcdUdpHost; // 此屏服务地址
    @Value("${lcd.udp.port}")
    private int lcdUdpPort; // 服务端口

    @Autowired
    private CloseUtil cu;

    /**
     * 屏幕服务
     */
    private static Socket SCREEN_SERVER = null;
    /**
     * Static and read by println on other threads; it is set with SCREEN_SERVER on connect, and
     * both are cleared on failure.
     */
    private static PrintWriter SCREEN_PRINT = null;

    /**
     * 连接屏幕
     */
    public void init() {
        // 加载新的屏幕服务
        if (lcdTcpEnable && SCREEN_SERVER == null) {
            try {
                // A failed connect also reaches the catch below, so it is retried the same way.
                SCREEN_SERVER = new Socket(lcdTcpHost, lcdTcpPort);
                SCREEN_PRINT = new PrintWriter(SCREEN_SERVER.getOutputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(SCREEN_SERVER.getInputStream()));
                System.out.println(LocalDateTime.now().format(DateTimeUtil.DATE_TIME) + " LCD连接成功:->" + lcdTcpHost + ":" + lcdTcpPort);
                StringBuilder sb = new StringBuilder();
                System.out.println("开始接收LCD数据~~~");
                // 清屏
                cleanAll();
                while (true) {
                    // Incoming lines are only logged; end of stream counts as a lost connection.
                    int c = br.read();
                    if (c < 0) {
                        throw new IOException("LCD数据读取连接异常!");
                    }
                    if (c == '\r' || c == '\n') {
                        String line = sb.toString();
                        if (!line.trim().isEmpty()) {
                            System.out.println("收到LCD消息:" + line);
                        }
                        sb.delete(0, sb.length());
                    } else {
                        sb.append((char) c);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    cu.close(SCREEN_SERVER);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Cleared so the retry passes the null check.
                SCREEN_SERVER = null;
                try {
                    cu.close(SCREEN_PRINT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                SCREEN_PRINT = null;
                System.out.println(LocalDateTime.now().format(DateTimeUtil.DATE_TIME) + " LCD连接失败:->" + lcdTcpHost + ":" + lcdTcpPort);
                System.out.println("10秒后LCD重新连接！");
                // 等待十秒重新连接
                for (int i = 10; i > 0; i--) {
                    System.out.print(" " + i);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        throw new RuntimeException(ex);
                    }
                }
                // 重新连接
                new Thread(this::init).start();
            }
        }
        // Reached at once when TCP is off or already connected; when this call opens the TCP
        // connection, it is reached only after the read loop has failed.
        if (lcdUdpEnable) {
            cleanAll();
        }
    }

    /**
     * 清理屏幕
     */
    public void cleanAll() {
        cleanMainLcd();
        cleanSubLcd();
    }

    /**
     * 清理主屏
     */
    public void cleanMainLcd() {
        // An empty command sends only the prefix, for example "LCD_1" for main index 1.
        printlnMain("");
    }

    /**
     * 清理副屏
     */
    public void cleanSubLcd() {
        printlnSub("");
    }

    /**
     * 主屏打印
     *
     * @param comm List
     */
    public void printlnMain(List<String> comm) {
        for (String s : comm) {
            printlnMain(s);
        }
    }

    /**
     * 副屏打印
     *
     * @param comm List
     */
    public void printlnSub(List<String> comm) {
        for (String s : comm) {
            printlnSub(s);
        }
    }

    /**
     * 主屏打印
     *
     * @param comm String
     */
    public void printlnMain(String comm) {
        if ("-1".equals(lcdMainIndex)) {
            return;
        }
        printlnLcd(comm, lcdMainIndex);
    }

    /**
     * 副屏打印
     *
     * @param comm String
     */
    public void printlnSub(String comm) {
        if ("-1".equals(lcdSubIndex)) {
            return;
        }
        printlnLcd(comm, lcdSubIndex);
    }

    private void printlnLcd(String comm, String lcdIndex) {
        // With main index 1, printlnMain("000" + "N0CALL") sends "LCD_1000N0CALL".
        println("LCD_" + lcdIndex + comm);
    }

    /**
     * 向屏幕输出
     *
     * @param comm 服务命令
     */
    public synchronized void println(String comm) {
        // TCP and UDP are independent: with both enabled, each command goes out once on each.
        if (lcdTcpEnable) {
            // Read once, as init may clear it on a lost connection meanwhile.
            PrintWriter sp = SCREEN_PRINT;
            if (sp == null) {
                return;
            }
            sp.print(comm + "\n");
            sp.flush();
        }
        if (lcdUdpEnable) {
            // String.getBytes uses the platform default charset.
            byte[] sendData = comm.getBytes();
            // A new socket is made for each command and closed by try-with-resources after the
            // send.
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(
                    new DatagramPacket(
                        sendData, sendData.length, InetAddress.getByName(lcdUdpHost), lcdUdpPort
                    )
                );
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The 50 ms pause runs on every call, even with both transports off, and inside the
            // lock. Ten commands take at least half a second, and other callers wait meanwhile.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
