// Part of the stand-in printer: a plain stand-in for the real P1200/P1300 device, for tests and tries.
// Listens on 127.0.0.1 for the data channel (TCP) and the Ethernet real-time channel (UDP), hands the
// bytes to the handlers and keeps everything no handler claims as print data in <out>/printed.bin.
// java PrinterStandIn --model P1200|P1300 --tcp PORT --udp PORT [--data DIR] [--out DIR] [--reboot-ms N]
// --data DIR holds one folder of starting data per model (default stubs/printer/data).

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;

public class PrinterStandIn {
    static Handler[] handlers;

    public static void main(String[] args) throws Exception {
        String model = "P1200";
        int tcp = 9100;
        int udp = 3000;
        int rebootMs = 3000;
        File data = new File("stubs/printer/data");
        File out = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--model" -> model = args[i + 1];
                case "--tcp" -> tcp = Integer.parseInt(args[i + 1]);
                case "--udp" -> udp = Integer.parseInt(args[i + 1]);
                case "--data" -> data = new File(args[i + 1]);
                case "--out" -> out = new File(args[i + 1]);
                case "--reboot-ms" -> rebootMs = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException(args[i]);
            }
        }
        if (out == null) {
            out = Files.createTempDirectory("printer-standin").toFile();
        }
        out.mkdirs();
        handlers = new Handler[] {
            new FirmwareHandler(), // first: takes firmware data before any other handler looks at it
            new IdentifyHandler(),
            new ThermalHeadHandler(),
            new LogoHandler(),
            new ErrorHistoryHandler(),
            new InfoHandler(),
            new ConfigHandler(),
        };

        Printer p = new Printer(model, data, out, rebootMs);
        p.tcpPort = tcp;
        DatagramSocket ds = new DatagramSocket(new InetSocketAddress("127.0.0.1", udp));
        p.udpPort = ds.getLocalPort();
        synchronized (p) {
            p.listen();
        }
        Thread t = new Thread(() -> serveUdp(ds, p));
        t.setDaemon(true);
        t.start();
        System.out.println("READY tcp=" + p.tcpPort + " udp=" + ds.getLocalPort() + " out=" + out.getAbsolutePath());
        System.out.flush();

        while (true) {
            ServerSocket ss;
            synchronized (p) {
                while (p.server == null) {
                    p.wait();
                }
                ss = p.server;
            }
            Socket s;
            try {
                s = ss.accept();
            } catch (IOException e) {
                continue; // closed by a reboot
            }
            synchronized (p) {
                if (p.server != ss) {
                    s.close();
                    continue;
                }
                p.clients.add(s);
            }
            new Thread(() -> serveTcp(s, p)).start();
        }
    }

    /** One connection: reads into a pending buffer and parses it after each read. */
    static void serveTcp(Socket s, Printer p) {
        try (s) {
            s.setTcpNoDelay(true);
            s.setSoTimeout(300);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[8192];
            int len = 0;
            while (true) {
                if (buf.length - len < 4096) {
                    buf = Arrays.copyOf(buf, buf.length * 2);
                }
                int n;
                try {
                    n = in.read(buf, len, 4096);
                } catch (SocketTimeoutException e) {
                    if (len == 0) {
                        continue;
                    }
                    n = 0; // nothing new for 300 ms: the first byte is print data
                }
                if (n < 0) {
                    break;
                }
                synchronized (p) {
                    len = parse(p, buf, len + n, n == 0, out);
                }
            }
        } catch (IOException e) {
            // connection closed (or dropped by a reboot)
        } finally {
            synchronized (p) {
                p.clients.remove(s);
            }
        }
    }

    /** Each datagram: 4 header bytes + one command; the reply is 4 zero bytes + what the handlers wrote. */
    static void serveUdp(DatagramSocket ds, Printer p) {
        byte[] buf = new byte[65536];
        while (true) {
            try {
                DatagramPacket pk = new DatagramPacket(buf, buf.length);
                ds.receive(pk);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(new byte[4]);
                synchronized (p) {
                    if (p.server == null) {
                        continue; // rebooting: no answer
                    }
                    int len = Math.max(pk.getLength() - 4, 0);
                    byte[] cmd = Arrays.copyOfRange(buf, 4, 4 + len);
                    while (len > 0) {
                        len = parse(p, cmd, len, true, reply);
                    }
                }
                ds.send(new DatagramPacket(reply.toByteArray(), reply.size(), pk.getSocketAddress()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the commands at the start of buf[0..len): the first handler that consumes bytes wins; when
     * none does but one needs more bytes, waits (returns), unless stuck; otherwise the first byte is
     * print data. Each command's reply goes out in one write. Returns the bytes left in buf.
     */
    static int parse(Printer p, byte[] buf, int len, boolean stuck, OutputStream sink) throws IOException {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            while (len > 0) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                int used = -1;
                for (Handler h : handlers) {
                    int r = h.handle(buf, len, p, reply);
                    if (r > 0) {
                        used = r;
                        break;
                    }
                    used = Math.max(used, r);
                }
                if (used == 0 && !stuck) {
                    break;
                }
                if (used <= 0) {
                    printed.write(buf[0]);
                    used = 1;
                }
                stuck = false;
                if (reply.size() > 0) {
                    sink.write(reply.toByteArray());
                    sink.flush();
                }
                len -= used;
                System.arraycopy(buf, used, buf, 0, len);
            }
        } finally {
            if (printed.size() > 0) {
                p.appendOut("printed.bin", printed.toByteArray());
            }
        }
        return len;
    }
}
