/*
 * Runs ConsoleMode the way a command line would and checks its exit codes and printed text. run
 * swaps System.out for a buffer for one execute call, restores it, stores the text in output and
 * echoes it. Each call overwrites output, so a check must come right after its run. The transfer
 * tests start a StandIn printer on USB, on TCP and UDP ports, or behind a serial device, and
 * compare what it received with the file sent.
 */
package com.drasavel.unifiedutility.cli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasavel.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The command line's own jobs: texts, argument checks and sending a file over each interface.
 */
public class ConsoleModeTest {

    static String output;

    /** Runs the command line as the start script does and keeps what it printed. */
    static int run(String... args) {
        PrintStream console = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // execute returns the exit code: 0 on success, or -1, -2 and -3 for the failures
            // checked below.
            return new ConsoleMode(args, false).execute();
        } finally {
            // Restoring in finally keeps a failing run from leaving System.out captured for the
            // tests that follow.
            System.setOut(console);
            output = buffer.toString();
            console.print(output);
        }
    }

    static File binFile(String text) throws Exception {
        File file = File.createTempFile("data", ".bin");
        // The file holds exactly the ASCII text, so it can be compared byte for byte with getBytes
        // of the same string.
        Files.write(file.toPath(), text.getBytes("US-ASCII"));
        return file;
    }

    @Test
    public void textsArePrinted() {
        assertEquals(0, run("-h"));
        assertTrue(output.contains("DNPrinterUtility.sh"));
        assertEquals(0, run("-?"));
        assertTrue(output.contains("Usage:"));
        assertEquals(0, run("-c"));
        assertTrue(output.contains("-11"));
        assertEquals(0, run("-v"));
        assertTrue(output.contains("DN Printer Utility V2.4.1.1"));
    }

    @Test
    public void argumentMistakesGiveTheReasonAndHelp() {
        // In the third array, 300 is outside the 0..255 range of an IPv4 octet.
        String[][] mistakes = {
            {"-U", "-s", "-s", "-v"},
            {"-U", "-d"},
            {"-L", "127.0.0.300", "-d", "-p", "x.bin"},
            {"-U", "-r", "9"},
        };
        for (String[] args : mistakes) {
            assertEquals(String.join(" ", args), -2, run(args));
            assertTrue(output.contains("Usage:"));
        }
    }

    @Test
    public void fileIsSentOverUsb() throws Exception {
        try (StandIn printer = new StandIn("P1300").startUsb()) {
            assertEquals(0, run("-U", "P1300", "-d", "-p", binFile("over USB").getPath()));
            assertArrayEquals("over USB".getBytes(), printer.printed());
        }
    }

    @Test
    public void fileIsSentOverEthernet() throws Exception {
        try (StandIn printer = new StandIn("P1200").start(StandIn.freePort(), StandIn.freePort())) {
            // The LAN address is the host, the TCP port and the UDP port joined by colons.
            String address = "127.0.0.1:" + printer.tcpPort + ":" + printer.udpPort;
            assertEquals(0, run("-L", address, "-d", "-p", binFile("over LAN").getPath()));
            assertArrayEquals("over LAN".getBytes(), printer.printed());
        }
    }

    @Test
    public void fileIsSentOverSerial() throws Exception {
        try (StandIn printer = new StandIn("P1300").start(StandIn.freePort(), StandIn.freePort())) {
            // socat creates a pseudo-terminal linked as /dev/ttyS200 and relays it to the StandIn
            // TCP port, so the serial path reaches the same printer.
            Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyS200",
                    "tcp:127.0.0.1:" + printer.tcpPort).start();
            try {
                // The link appears only once socat is running, so this loop waits for it, up to 50
                // tries of 100 ms, 5 seconds in all.
                for (int i = 0; i < 50 && !new File("/dev/ttyS200").exists(); i++) {
                    Thread.sleep(100);
                }
                assertEquals(0, run("-S", "/dev/ttyS200:115200,8,None,1,None", "-d", "-p", binFile("over RS-232C").getPath()));
                assertArrayEquals("over RS-232C".getBytes(), printer.printed());
            } finally {
                socat.destroy();
            }
        }
    }

    @Test
    public void missingFileOrPrinterEndsWithItsCode() throws Exception {
        assertEquals(-3, run("-U", "-d", "-p", "/nonexistent/file.bin"));
        // Here the file exists but no printer has been started, which gives -1 rather than the -3
        // for a missing file.
        assertEquals(-1, run("-U", "P1300", "-d", "-p", binFile("nobody listens").getPath()));
    }

    @Test
    public void traceWritesTheSentHexAndSilentPrintsNothing() throws Exception {
        File folder = Files.createTempDirectory("trace").toFile();
        try (StandIn printer = new StandIn("P1200").startUsb()) {
            assertEquals(0, run("-U", "-s", "-t", folder.getPath(), "-d", "-p", binFile("AB").getPath()));
            // -s leaves nothing on standard output, even for a successful send.
            assertEquals("", output);
        }
        String log = new String(Files.readAllBytes(new File(folder, "cliapplication.log.0").toPath()));
        // 4142 is the hex form of the sent bytes AB, so the trace logs the data as hex text.
        assertTrue(log, log.contains("4142"));
    }
}
