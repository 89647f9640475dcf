// Part of the stand-in printer: a plain stand-in for the real P1200/P1300 device, for tests and tries.
// The printer's state, shared by all handlers and guarded by synchronized (printer).
// dataDir is the model's folder of starting data (<data>/<MODEL>); outDir gets what the printer received.

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

class Printer {
    String model;
    File dataDir;
    File outDir;
    boolean iplMode;
    /** US-6 parameters (1F 12 n reads, 1F 36 n v .. FF writes). */
    Map<Integer, Integer> params = new TreeMap<>();
    /** printer.properties: serial, modelNumber, mainFw, mac, fwIPL/fwMAIN/fwTABLE/fwOTHER, status bytes. */
    Properties identity = new Properties();

    int tcpPort;
    int udpPort;
    int rebootMs;
    /** The listening socket; null while rebooting. */
    ServerSocket server;
    List<Socket> clients = new ArrayList<>();

    Printer(String model, File dataRoot, File outDir, int rebootMs) throws IOException {
        this.model = model;
        this.dataDir = new File(dataRoot, model);
        this.outDir = outDir;
        this.rebootMs = rebootMs;
        try (InputStream in = new FileInputStream(new File(dataDir, "printer.properties"))) {
            identity.load(in);
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "params.properties"))) {
            p.load(in);
        }
        for (String k : p.stringPropertyNames()) {
            params.put(Integer.parseInt(k, 16), Integer.parseInt(p.getProperty(k).trim(), 16));
        }
    }

    byte[] readDataFile(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }

    void writeOut(String name, byte[] data) throws IOException {
        save(name, data, false);
    }

    void appendOut(String name, byte[] data) throws IOException {
        save(name, data, true);
    }

    private void save(String name, byte[] data, boolean append) throws IOException {
        File f = new File(outDir, name);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f, append)) {
            out.write(data);
        }
    }

    /** Writes the US-6 parameters to <out>/params.properties (hex=hex). */
    void saveParams() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> e : params.entrySet()) {
            sb.append(String.format("%02X=%02X%n", e.getKey(), e.getValue()));
        }
        writeOut("params.properties", sb.toString().getBytes(StandardCharsets.US_ASCII));
    }

    void listen() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", tcpPort));
        tcpPort = server.getLocalPort();
        notifyAll();
    }

    /** Drops every connection and refuses new ones for rebootMs, as a restarting printer does. */
    void reboot() throws IOException {
        server.close();
        server = null;
        for (Socket s : clients) {
            s.close();
        }
        clients.clear();
        new Thread(() -> {
            try {
                Thread.sleep(rebootMs);
                synchronized (this) {
                    listen();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
