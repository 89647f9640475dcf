// Part of the stand-in printer: a plain stand-in for the real P1200/P1300 device, for tests and tries.
// The maintenance data: 1D 64 20 02 returns QR1 then QR2, built at each request from
// <data>/<MODEL>/maintenance.txt (counters, firmware revisions, settings, error-log slots), so an
// edited file shows at the next read. The 1F 1A 02 00 sent before it is answered by ThermalHeadHandler.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class InfoHandler implements Handler {
    private static final byte[] GET_MAINTENANCE_DATA = {0x1d, 0x64, 0x20, 0x02};

    @Override
    public int handle(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException {
        for (int i = 0; i < Math.min(len, 4); i++) {
            if (in[i] != GET_MAINTENANCE_DATA[i]) {
                return -1;
            }
        }
        if (len < 4) {
            return 0;
        }
        out.write(maintenanceData(p));
        return 4;
    }

    /** Lines "size qr1 qr2 slot", "slot n" and "index size kind value"; see maintenance.txt. */
    private byte[] maintenanceData(Printer p) throws IOException {
        byte[] data = new byte[0];
        int qr1 = 0;
        int slotSize = 0;
        int base = 0;
        for (String line : new String(p.readDataFile("maintenance.txt"), StandardCharsets.US_ASCII).split("\n")) {
            String[] t = line.replaceAll("#.*", "").trim().split("\\s+");
            if (t[0].isEmpty()) {
                continue;
            }
            if (t[0].equals("size")) {
                qr1 = Integer.parseInt(t[1]);
                slotSize = Integer.parseInt(t[3]);
                data = new byte[qr1 + Integer.parseInt(t[2])];
                Arrays.fill(data, (byte) 'F');
            } else if (t[0].equals("slot")) {
                base = qr1 + 4 + Integer.parseInt(t[1]) * slotSize;
            } else {
                int size = Integer.parseInt(t[1]);
                String hex = switch (t[2]) {
                    case "num" -> String.format("%0" + size + "X", Long.parseLong(t[3]));
                    case "prop" -> toHex(p.identity.getProperty(t[3]));
                    case "param" -> String.format("%02X", p.params.get(Integer.parseInt(t[3], 16)));
                    default -> t[3].toUpperCase();
                };
                System.arraycopy(hex.getBytes(StandardCharsets.US_ASCII), 0, data, base + Integer.parseInt(t[0]), size);
            }
        }
        return data;
    }

    private static String toHex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
