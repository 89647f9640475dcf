// Part of the stand-in printer: a plain stand-in for the real P1200/P1300 device, for tests and tries.
// Identification, versions, status, US-6 parameters and reset.
// Values come from data/<MODEL>/printer.properties and params.properties. Replies to GS I and the
// 10 19 queries are framed as 5F <text> 00; the app reads only the text between.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

class IdentifyHandler implements Handler {

    public int handle(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException {
        int c = in[0] & 0xFF;
        if (c != 0x10 && c != 0x19 && c != 0x1B && c != 0x1D && c != 0x1F) {
            return -1;
        }
        if (len < 2) {
            return 0;
        }
        int cmd = c << 8 | in[1] & 0xFF;
        switch (cmd) {
            case 0x1B40: // ESC @ initialize
                return 2;
            case 0x1B76: // ESC v status
                out.write(hex(p, "status"));
                return 2;
            case 0x1DFF: // reset: the printer restarts in main firmware
                p.iplMode = false;
                p.reboot();
                return 2;
            case 0x1F36:
                return writeParams(in, len, p);
            case 0x1D49: case 0x1019: case 0x1004: case 0x1904: case 0x1B75: case 0x1F12:
                break;
            default:
                return -1;
        }
        if (len < 3) {
            return 0;
        }
        int sel = in[2] & 0xFF;
        byte[] r = switch (cmd << 8 | sel) {
            case 0x1D4943 -> frame(p.model, 5);
            case 0x1D4941 -> frame(p.identity.getProperty("mainFw"), 5);
            case 0x101923 -> frame(p.identity.getProperty("serial"), 10);
            case 0x101927 -> frame(p.identity.getProperty("modelNumber"), 16);
            case 0x1019F3, 0x1904F3 -> frame(p.identity.getProperty("mac"), 17);
            case 0x101997 -> frame(p.identity.getProperty("fwIPL"), 4);
            case 0x1019A3 -> frame(p.identity.getProperty("fwMAIN"), 4);
            case 0x10199B -> frame(p.identity.getProperty("fwTABLE"), 4);
            case 0x10194B -> frame(p.identity.getProperty("fwOTHER"), 4);
            case 0x100401 -> p.iplMode ? new byte[0] : hex(p, "realtimeStatus"); // IPL stays silent
            case 0x1B7500 -> hex(p, "drawer");
            default -> cmd == 0x1F12 ? new byte[] { (byte) (int) p.params.getOrDefault(sel, 0) } : null;
        };
        if (r == null) {
            return -1;
        }
        out.write(r);
        return 3;
    }

    /** 1F 36 (a v)* FF: stores each pair; the list ends with FF where an address would be. */
    private int writeParams(byte[] in, int len, Printer p) throws IOException {
        int end = 2;
        while (end < len && in[end] != (byte) 0xFF) {
            end += 2;
        }
        if (end >= len) {
            return 0;
        }
        for (int i = 2; i < end; i += 2) {
            p.params.put(in[i] & 0xFF, in[i + 1] & 0xFF);
        }
        p.saveParams();
        return end + 1;
    }

    /** 5F, the text in n bytes, 00. */
    private static byte[] frame(String text, int n) {
        byte[] r = new byte[n + 2];
        r[0] = 0x5F;
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, r, 1, Math.min(n, t.length));
        return r;
    }

    /** One byte given in hex in printer.properties. */
    private static byte[] hex(Printer p, String key) {
        return new byte[] { (byte) Integer.parseInt(p.identity.getProperty(key).trim(), 16) };
    }
}
