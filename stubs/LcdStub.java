// Stand-in for the LCD device (two 20x4 character screens with backlight and beeper): listens on
// one port for TCP and UDP and prints every command it receives, one a line.
// Run: java stubs/LcdStub.java [port]   (default 9000)

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

public class LcdStub {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        new Thread(() -> udp(port)).start();
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("LCD stand-in on TCP and UDP port " + port);
            while (true) {
                Socket client = server.accept();
                new Thread(() -> tcp(client)).start();
            }
        }
    }

    private static void tcp(Socket client) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
            for (String line; (line = br.readLine()) != null; ) {
                System.out.println(line);
            }
        } catch (Exception e) {
            System.out.println("TCP client gone: " + e);
        }
    }

    private static void udp(int port) {
        try (DatagramSocket socket = new DatagramSocket(port)) {
            byte[] buf = new byte[1024];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                System.out.println(new String(p.getData(), 0, p.getLength()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
