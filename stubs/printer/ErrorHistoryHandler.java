// Part of the stand-in printer: a plain stand-in for the real P1200/P1300 device, for tests and tries.
// The error history and the FW detail log. 1D 64 20 01 sends the history: the records of
// <data>/<MODEL>/errorhistory.txt laid out as xmlconfig/errorhistory/ErrorHistory_DNP<MODEL>.xml reads
// them, the unused slots erased (FF). The file is read again at each request, so an edited file shows
// at the next read. 1D 1A 01 stores the FW detail log (ACK): 65536 bytes made of the text of
// <data>/<MODEL>/fwlog.txt repeated; 1D 64 20 00 sends the stored log (erased if none was stored).

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class ErrorHistoryHandler implements Handler {
    private static final int ACK = 0x06;
    private static final int FW_LOG_SIZE = 65536;
    /** Per model: records, record size, then each field as name, offset, size, encoding. */
    private static final Object[] P1200 = {32, 64,
        "id", 0, 2, "int", "time", 2, 5, "bcd", "cut", 7, 2, "int", "errors", 9, 2, "hex", "sensors", 11, 2, "hex",
        "paper", 13, 3, "hex", "nearend", 16, 3, "hex", "status", 19, 1, "hex", "dots", 20, 2, "ascii",
        "cuts", 22, 4, "int", "powerons", 26, 4, "int", "lines", 44, 4, "int"};
    private static final Object[] P1300 = {16, 64,
        "id", 0, 2, "int", "time", 2, 5, "bcd", "cut", 7, 2, "int", "errors", 9, 2, "hex", "sensors", 11, 2, "hex",
        "paper", 13, 3, "hex", "slip", 16, 3, "hex", "status", 19, 3, "hex", "dots", 22, 2, "ascii",
        "cuts", 24, 4, "int", "slipprints", 28, 4, "le", "lines", 51, 4, "int"};
    /** The stored FW detail log; null until 1D 1A 01. */
    private byte[] fwLog;

    @Override
    public int handle(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException {
        if (in[0] != 0x1d || (len > 1 && in[1] != 0x64 && in[1] != 0x1a)) {
            return -1;
        }
        if (len > 1 && in[1] == 0x1a) {
            if (len < 3) {
                return 0;
            }
            if (in[2] != 0x01) {
                return -1;
            }
            fwLog = new byte[FW_LOG_SIZE];
            byte[] text = p.readDataFile("fwlog.txt");
            for (int i = 0; i < FW_LOG_SIZE; i++) {
                fwLog[i] = text[i % text.length];
            }
            out.write(new byte[] {ACK, 0, 0, 0, 0, 0});
            return 3;
        }
        if ((len > 2 && in[2] != 0x20) || (len > 3 && in[3] != 0x00 && in[3] != 0x01)) {
            return -1;
        }
        if (len < 4) {
            return 0;
        }
        if (in[3] == 0x01) {
            out.write(history(p));
        } else if (fwLog != null) {
            out.write(fwLog);
        } else {
            byte[] erased = new byte[FW_LOG_SIZE];
            Arrays.fill(erased, (byte) 0xff);
            out.write(erased);
        }
        return 4;
    }

    /** The history: one record per line of errorhistory.txt, e.g. "id=3 time=24/12-13:45:07 cut=12". */
    private byte[] history(Printer p) throws IOException {
        Object[] layout = p.model.equals("P1300") ? P1300 : P1200;
        int size = (Integer) layout[1];
        byte[] data = new byte[(Integer) layout[0] * size];
        Arrays.fill(data, (byte) 0xff);
        int record = 0;
        for (String line : new String(p.readDataFile("errorhistory.txt"), StandardCharsets.US_ASCII).split("\n")) {
            String text = line.replaceAll("#.*", "").trim();
            if (text.isEmpty()) {
                continue;
            }
            int start = record++ * size;
            Arrays.fill(data, start, start + size, (byte) 0);
            for (String field : text.split("\\s+")) {
                String name = field.substring(0, field.indexOf('='));
                String value = field.substring(field.indexOf('=') + 1);
                int f = 2;
                while (!layout[f].equals(name)) {
                    f += 4;
                }
                put(data, start + (Integer) layout[f + 1], (Integer) layout[f + 2], (String) layout[f + 3], value);
            }
        }
        return data;
    }

    private static void put(byte[] data, int at, int size, String encoding, String value) {
        switch (encoding) {
            case "int" -> {
                long v = Long.parseLong(value);
                for (int i = size - 1; i >= 0; i--, v >>= 8) {
                    data[at + i] = (byte) v;
                }
            }
            case "le" -> {
                long v = Long.parseLong(value);
                for (int i = 0; i < size; i++, v >>= 8) {
                    data[at + i] = (byte) v;
                }
            }
            case "bcd" -> {
                String digits = value.replaceAll("[^0-9]", "");
                for (int i = 0; i < size; i++) {
                    data[at + i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
                }
            }
            case "hex" -> {
                for (int i = 0; i < size; i++) {
                    data[at + i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
                }
            }
            default -> {
                byte[] text = String.format("%0" + size + "d", Long.parseLong(value)).getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(text, 0, data, at, size);
            }
        }
    }
}
