/*
 * Copies the printer data tree to a temporary folder; on start it launches PrinterStandIn as a
 * separate Java process on the given ports and waits for its READY line. A test can edit the copy
 * through file() before starting, read what was printed through printed(), and must call close to
 * stop the process. startUsb takes the TCP port from the CMNIF_USB environment variable instead of
 * from an argument.
 */
package com.drasavel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Starts the stand-in printer (stubs/printer) as a process for a test: its starting data is a copy
 * that the test may change before start(), and what it received lands in out.
 */
public class StandIn implements AutoCloseable {
    public final String model;
    public final File data;
    public final File out;
    public int tcpPort;
    public int udpPort;
    private Process process;

    public StandIn(String model) throws IOException {
        this.model = model;
        this.data = Files.createTempDirectory("standin-data").toFile();
        this.out = Files.createTempDirectory("standin-out").toFile();
        Path from = Paths.get("stubs/printer/data");
        // Files.walk lists a directory before its contents, so each folder exists before files are
        // copied into it; the root maps to the data folder itself.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The stand-in's own data file for its model, e.g. file("printer.properties"). */
    public File file(String name) {
        return new File(new File(data, model), name);
    }

    /** Listens where CMNIF_USB points the model's USB pid (6008 P1200, 600A P1300). */
    public StandIn startUsb() throws IOException {
        String pid = model.equals("P1300") ? "600A" : "6008";
        // Entries are separated by commas; the entry that starts with the pid and "=" gives its
        // TCP port as the text after its last colon, and UDP gets any free port.
        for (String entry : System.getenv("CMNIF_USB").split(",")) {
            if (entry.startsWith(pid + "=")) {
                return start(Integer.parseInt(entry.substring(entry.lastIndexOf(':') + 1)), freePort());
            }
        }
        throw new IOException("CMNIF_USB has no entry for " + pid);
    }

    public StandIn start(int tcp, int udp) throws IOException {
        tcpPort = tcp;
        udpPort = udp;
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Runs the same Java home and classpath, so PrinterStandIn is found on the test classpath;
        // stderr is merged so that one reader sees all output.
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "PrinterStandIn",
                "--model", model, "--tcp", "" + tcp, "--udp", "" + udp, "--data", data.getPath(),
                "--out", out.getPath(), "--reboot-ms", "1500").redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Lines before READY are echoed; null means the process closed its output without ever
        // becoming ready.
        while ((line = reader.readLine()) != null && !line.startsWith("READY")) {
            System.out.println("stand-in: " + line);
        }
        if (line == null) {
            throw new IOException("the stand-in printer did not start");
        }
        // Keeps draining the output after READY so the child process never blocks on a full pipe.
        new Thread(() -> reader.lines().forEach(l -> System.out.println("stand-in: " + l))).start();
        return this;
    }

    /** What arrived as print data. */
    public byte[] printed() throws IOException {
        File f = new File(out, "printed.bin");
        // If the file does not exist, nothing has been printed yet and an empty array is returned.
        return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes on return, so the port is
        // known to be free only at that moment.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Override
    public void close() {
        if (process != null) {
            process.destroy();
            try {
                // Waits until the process has ended; an interrupt while waiting is flagged again
                // so it is not lost.
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
