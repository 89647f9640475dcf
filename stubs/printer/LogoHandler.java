// Part of the stand-in printer: a plain stand-in for the real P1200/P1300 device, for tests and tries.
// Logos: GS 8 L stores a logo in Flash ('C') or RAM ('S') under its key codes,
// or ('p') adds an image plane to the print buffer that GS ( L 30 32 prints; GS ( L prints, deletes
// and lists the stored logos, reports capacity/remaining memory and sets/reads the watermark;
// FS ( E sets, clears and reads the top and bottom logo (enables: US-6 parameters A8/A9); 10 1E
// (select receipt) is accepted silently.
// Starting data: <data>/<MODEL>/logo.properties (flashCapacity, ramCapacity, and optionally the
// top/bottom/watermark records in the form written out).
// Out: logos/flash_<k1>_<k2>.bin and logos/ram_<k1>_<k2>.bin hold each stored logo as received
// (the bytes after GS 8 L p1..p4: 30 C|S tone k1 k2 planes xL xH yL yH, then the planes);
// logos/records.properties the top/bottom/watermark records; logos/printed.txt one line per print
// ("Flash k1 k2", "RAM k1 k2" or "buffer_<n>.bin") with logos/buffer_<n>.bin the printed buffer
// image as received (its GS 8 L data, plane after plane).

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.IntStream;

class LogoHandler implements Handler {
    /** Stored logos by k1 * 256 + k2, per memory. */
    private final Map<Integer, byte[]> flash = new TreeMap<>();
    private final Map<Integer, byte[]> ram = new TreeMap<>();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int bufferPrints;
    private Properties records;
    private int flashCapacity;
    private int ramCapacity;

    @Override
    public int handle(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException {
        int r = prefix(in, len, 0x10, 0x1E);
        if (r == 1) {
            return 2;
        }
        int s = gs8L(in, len, p);
        if (s == -1) {
            s = block(in, len, p, out, 0x1D, 0x28, 0x4C);
        }
        if (s == -1) {
            s = block(in, len, p, out, 0x1C, 0x28, 0x45);
        }
        return Math.max(r, s);
    }

    /** 1 when in starts with pattern, 0 when what is there matches so far, -1 otherwise. */
    private static int prefix(byte[] in, int len, int... pattern) {
        for (int i = 0; i < pattern.length; i++) {
            if (i >= len) {
                return 0;
            }
            if ((in[i] & 0xFF) != pattern[i]) {
                return -1;
            }
        }
        return 1;
    }

    /** GS 8 L p1 p2 p3 p4 + p bytes: 30 43|53 store a logo, 30 70 add to the print buffer. */
    private int gs8L(byte[] in, int len, Printer p) throws IOException {
        int r = prefix(in, len, 0x1D, 0x38, 0x4C);
        if (r != 1) {
            return r;
        }
        if (len < 9) {
            return 0;
        }
        long n = (in[3] & 0xFFL) | (in[4] & 0xFFL) << 8 | (in[5] & 0xFFL) << 16 | (in[6] & 0xFFL) << 24;
        if (len < 7 + n) {
            return 0;
        }
        byte[] data = Arrays.copyOfRange(in, 7, 7 + (int) n);
        load(p);
        if (data[1] == 'C' || data[1] == 'S') {
            boolean isFlash = data[1] == 'C';
            Map<Integer, byte[]> memory = isFlash ? flash : ram;
            int key = (data[3] & 0xFF) << 8 | data[4] & 0xFF;
            memory.remove(key);
            if (data.length > remaining(memory, isFlash ? flashCapacity : ramCapacity)) {
                memory.clear(); // no room: the memory is erased first
            }
            memory.put(key, data);
            saveLogos(p);
        } else if (data[1] == 'p') {
            buffer.write(data);
        }
        return 7 + (int) n;
    }

    /** GS ( L / FS ( E pL pH + pL+256*pH bytes. */
    private int block(byte[] in, int len, Printer p, ByteArrayOutputStream out, int... head) throws IOException {
        int r = prefix(in, len, head);
        if (r != 1) {
            return r;
        }
        if (len < 5) {
            return 0;
        }
        int n = (in[3] & 0xFF) | (in[4] & 0xFF) << 8;
        if (len < 5 + n) {
            return 0;
        }
        load(p);
        byte[] d = Arrays.copyOfRange(in, 5, 5 + n);
        boolean handled = head[0] == 0x1D ? graphics(d, p, out) : topBottom(d, p, out);
        return handled ? 5 + n : -1;
    }

    /** GS ( L functions (d[0] = m = '0', d[1] = fn). */
    private boolean graphics(byte[] d, Printer p, ByteArrayOutputStream out) throws IOException {
        if (d.length < 2 || d[0] != '0') {
            return false;
        }
        switch (d[1]) {
            case 0x00: // capacity
                out.write(number(0x30, flashCapacity));
                return true;
            case 0x03: // Flash remaining
                out.write(number(0x33, remaining(flash, flashCapacity)));
                return true;
            case 0x04: // RAM remaining
                out.write(number(0x34, remaining(ram, ramCapacity)));
                return true;
            case '@': // Flash key codes
            case 'P': // RAM key codes
                out.write(0x37);
                out.write(0x72);
                out.write(0x40);
                for (int key : (d[1] == '@' ? flash : ram).keySet()) {
                    out.write(key >> 8);
                    out.write(key & 0xFF);
                }
                out.write(0);
                return true;
            case 'E': // print a stored logo
            case 'U':
                if ((d[1] == 'E' ? flash : ram).containsKey(key(d, 2))) {
                    printed(p, (d[1] == 'E' ? "Flash " : "RAM ") + (d[2] & 0xFF) + " " + (d[3] & 0xFF));
                }
                return true;
            case 'B': // delete one
            case 'R':
                (d[1] == 'B' ? flash : ram).remove(key(d, 2));
                saveLogos(p);
                return true;
            case 'A': // delete all
            case 'Q':
                (d[1] == 'A' ? flash : ram).clear();
                saveLogos(p);
                return true;
            case '2': // print the buffer
                bufferPrints++;
                p.writeOut("logos/buffer_" + bufferPrints + ".bin", buffer.toByteArray());
                printed(p, "buffer_" + bufferPrints + ".bin");
                buffer.reset();
                return true;
            case 'c': // watermark k1 k2 width height alignment offL offH; keys 25 25 cancel it
                if (d[2] == 25 && d[3] == 25) {
                    records.remove("watermark");
                } else {
                    records.setProperty("watermark", (d[2] & 0xFF) + "," + (d[3] & 0xFF) + "," + d[4] + "," + d[5] + ","
                            + d[6] + "," + ((d[7] & 0xFF) | (d[8] & 0xFF) << 8));
                }
                saveRecords(p);
                return true;
            case 'd': { // watermark record: 37 64 '1' k1 k2 '0'+align '3'|'1' '2'|'1' 2C offset 00
                int[] w = record("watermark");
                out.write(0x37);
                out.write(0x64);
                if (w == null) {
                    out.write(new byte[] { '0', 0 });
                } else {
                    out.write(new byte[] { '1', (byte) w[0], (byte) w[1], (byte) ('0' + w[4]), (byte) (w[2] == 2 ? '3' : '1'),
                        (byte) (w[3] == 2 ? '2' : '1'), ',' });
                    out.write(Integer.toString(w[5]).getBytes(StandardCharsets.US_ASCII));
                    out.write(0);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** FS ( E functions (d[0] = fn, d[1] = a = 2). */
    private boolean topBottom(byte[] d, Printer p, ByteArrayOutputStream out) throws IOException {
        if (d.length < 3 || d[1] != 2) {
            return false;
        }
        switch (d[0]) {
            case '>': // top logo k1 k2 '0'+align lines
                records.setProperty("top", (d[2] & 0xFF) + "," + (d[3] & 0xFF) + "," + (d[4] - '0') + "," + (d[5] & 0xFF));
                p.params.put(0xA8, 1);
                break;
            case '?': // bottom logo k1 k2 '0'+align
                records.setProperty("bottom", (d[2] & 0xFF) + "," + (d[3] & 0xFF) + "," + (d[4] - '0'));
                p.params.put(0xA9, 1);
                break;
            case '@': // top logo events '0' pf '@' po 'A' cc 'B' cb 'C' fb: the settings AA..AE
                for (int i = 0; i < 5; i++) {
                    p.params.put(0xAA + i, d[3 + 2 * i] - '0');
                }
                break;
            case '<': // clear: '0' top, '1' bottom
                records.remove(d[2] == '0' ? "top" : "bottom");
                p.params.put(d[2] == '0' ? 0xA8 : 0xA9, 0);
                break;
            case '=': { // read: '0' top, '1' bottom, '2' top events
                out.write(new byte[] { 0x37, 0x3D, 0x02, d[2], ',' });
                int[] r = d[2] == '2' ? IntStream.range(0xAA, 0xAF).map(a -> p.params.getOrDefault(a, 0)).toArray()
                        : record(d[2] == '0' ? "top" : "bottom");
                for (int i = 0; r != null && i < r.length; i++) {
                    // key codes and removed lines as bytes, alignment and events as '0'+value
                    out.write(d[2] == '2' || i == 2 ? '0' + r[i] : r[i]);
                }
                out.write(0);
                return true;
            }
            default:
                return false;
        }
        saveRecords(p);
        p.saveParams();
        return true;
    }

    private void printed(Printer p, String line) throws IOException {
        p.appendOut("logos/printed.txt", (line + "\n").getBytes(StandardCharsets.US_ASCII));
    }

    private static int key(byte[] d, int i) {
        return (d[i] & 0xFF) << 8 | d[i + 1] & 0xFF;
    }

    private static int remaining(Map<Integer, byte[]> memory, int capacity) {
        int used = 0;
        for (byte[] logo : memory.values()) {
            used += logo.length;
        }
        return Math.max(0, capacity - used);
    }

    /** 37 fn digits 00 */
    private static byte[] number(int fn, int value) {
        byte[] digits = Integer.toString(value).getBytes(StandardCharsets.US_ASCII);
        byte[] r = new byte[digits.length + 3];
        r[0] = 0x37;
        r[1] = (byte) fn;
        System.arraycopy(digits, 0, r, 2, digits.length);
        return r;
    }

    private int[] record(String name) {
        String v = records.getProperty(name);
        return v == null ? null : Arrays.stream(v.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
    }

    /** Reads logo.properties once. */
    private void load(Printer p) throws IOException {
        if (records != null) {
            return;
        }
        Properties start = new Properties();
        try (InputStream in = new FileInputStream(new File(p.dataDir, "logo.properties"))) {
            start.load(in);
        }
        flashCapacity = Integer.parseInt(start.getProperty("flashCapacity").trim());
        ramCapacity = Integer.parseInt(start.getProperty("ramCapacity").trim());
        records = new Properties();
        for (String name : new String[] { "top", "bottom", "watermark" }) {
            if (start.getProperty(name) != null) {
                records.setProperty(name, start.getProperty(name).trim());
            }
        }
    }

    private void saveRecords(Printer p) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("# top=k1,k2,align,lines (the top logo events are the settings AA..AE in params.properties)\n");
        sb.append("# bottom=k1,k2,align watermark=k1,k2,width,height,align,offset\n");
        for (String name : new TreeMap<>(records).keySet().toArray(new String[0])) {
            sb.append(name).append('=').append(records.getProperty(name)).append('\n');
        }
        p.writeOut("logos/records.properties", sb.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** Rewrites logos/ to hold exactly the stored logos. */
    private void saveLogos(Printer p) throws IOException {
        File dir = new File(p.outDir, "logos");
        File[] old = dir.listFiles((f, name) -> name.startsWith("flash_") || name.startsWith("ram_"));
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        for (Map.Entry<Integer, byte[]> e : flash.entrySet()) {
            p.writeOut("logos/flash_" + (e.getKey() >> 8) + "_" + (e.getKey() & 0xFF) + ".bin", e.getValue());
        }
        for (Map.Entry<Integer, byte[]> e : ram.entrySet()) {
            p.writeOut("logos/ram_" + (e.getKey() >> 8) + "_" + (e.getKey() & 0xFF) + ".bin", e.getValue());
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
