// Part of the stand-in printer: a plain stand-in for the real P1200/P1300 device, for tests and tries.
// Printer configuration strings; the US-6 parameters (1F 36 / 1F 12) are
// IdentifyHandler's, the top/bottom logo records (1C 28 45) LogoHandler's.
// - 1D 49 40 n / 1D 49 3F n: diagnostic fields. Sent alone (4 bytes) it reads field n, answered
//   5F + the field + 00; followed by text it writes the field read by n-1: the text up to and with
//   its 00 (or up to the next command) goes to the field's start, the rest of the field is zeroed.
// - 1D 28 45 pL pH fn ...: fn 01 "IN" enters user-setting mode (answered 37 21 00), fn 02 "OUT"
//   leaves it and restarts the printer, fn 03 a text stores customized value a (in user-setting
//   mode only), fn 04 a reads it: 37 24 a 1F + text + 00.
// Starting values: <data>/<MODEL>/config.properties; every change rewrites <out>/config.properties
// in the same form.

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

class ConfigHandler implements Handler {
    /** "40.20", "3F.30" (diagnostic field n), "45.41" (customized value a) -> the stored bytes. */
    private Map<String, byte[]> fields;
    private boolean userMode;

    @Override
    public int handle(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException {
        if (in[0] != 0x1D) {
            return -1;
        }
        if (len < 2) {
            return 0;
        }
        if (in[1] != 0x49 && in[1] != 0x28) {
            return -1;
        }
        if (len < 3) {
            return 0;
        }
        if (in[1] == 0x49 && (in[2] == 0x40 || in[2] == 0x3F)) {
            load(p);
            return diagnostic(in, len, p, out);
        }
        if (in[1] == 0x28 && in[2] == 0x45) {
            load(p);
            return customized(in, len, p, out);
        }
        return -1;
    }

    private int diagnostic(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException {
        if (len < 4) {
            return 0;
        }
        if (len == 4) {
            out.write(0x5F);
            out.write(fields.getOrDefault(String.format("%02X.%02X", in[2], in[3]), new byte[0]));
            out.write(0);
            return 4;
        }
        int end = 4;
        while (end < len && (in[end] & 0xFF) >= 0x20) {
            end++;
        }
        if (end < len && in[end] == 0) {
            end++;
        }
        store(String.format("%02X.%02X", in[2], (in[3] - 1) & 0xFF), Arrays.copyOfRange(in, 4, end), p);
        return end;
    }

    private int customized(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException {
        if (len < 6) {
            return 0;
        }
        int n = (in[3] & 0xFF) | (in[4] & 0xFF) << 8;
        if (len < 5 + n) {
            return 0;
        }
        String key = n > 1 ? String.format("45.%02X", in[6]) : "";
        switch (in[5]) {
            case 0x01: // IN
                userMode = true;
                out.write(new byte[] { 0x37, 0x21, 0x00 });
                break;
            case 0x02: // OUT
                userMode = false;
                p.reboot();
                break;
            case 0x03:
                if (userMode) {
                    store(key, Arrays.copyOfRange(in, 7, 5 + n), p);
                }
                break;
            case 0x04:
                out.write(new byte[] { 0x37, 0x24, in[6], 0x1F });
                out.write(fields.getOrDefault(key, new byte[0]));
                out.write(0);
                break;
            default:
                return -1;
        }
        return 5 + n;
    }

    /** A field keeps its size: the text goes to its start and the rest is zeroed. */
    private void store(String key, byte[] text, Printer p) throws IOException {
        byte[] old = fields.get(key);
        fields.put(key, old == null ? text : Arrays.copyOf(text, old.length));
        StringBuilder sb = new StringBuilder("# written by ConfigHandler: key=text, key.size=field size when longer\n");
        for (Map.Entry<String, byte[]> e : fields.entrySet()) {
            String s = new String(e.getValue(), StandardCharsets.US_ASCII);
            int nul = s.indexOf(0);
            sb.append(e.getKey()).append('=').append(nul < 0 ? s : s.substring(0, nul)).append('\n');
            if (nul >= 0) {
                sb.append(e.getKey()).append(".size=").append(e.getValue().length).append('\n');
            }
        }
        p.writeOut("config.properties", sb.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** Reads config.properties once; the port fields named there get the ports the printer listens on. */
    private void load(Printer p) throws IOException {
        if (fields != null) {
            return;
        }
        Properties start = new Properties();
        start.load(new ByteArrayInputStream(p.readDataFile("config.properties")));
        fields = new TreeMap<>();
        for (String key : start.stringPropertyNames()) {
            if (key.matches("(40|3F|45)\\.[0-9A-F]{2}")) {
                byte[] text = start.getProperty(key).getBytes(StandardCharsets.US_ASCII);
                String size = start.getProperty(key + ".size");
                fields.put(key, size == null ? text : Arrays.copyOf(text, Integer.parseInt(size.trim())));
            }
        }
        setPort(start.getProperty("tcpPortField"), p.tcpPort);
        setPort(start.getProperty("udpPortField"), p.udpPort);
    }

    private void setPort(String key, int port) {
        if (key != null) {
            int size = fields.get(key).length;
            fields.put(key, String.format("%0" + size + "d", port).getBytes(StandardCharsets.US_ASCII));
        }
    }
}
