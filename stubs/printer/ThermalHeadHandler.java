// Part of the stand-in printer: a plain stand-in for the real P1200/P1300 device, for tests and tries.
// The thermal head dot check: 1F 1A 02 00 measures the 640 dots, 1F 1A 01 00 returns the last
// measurement. The dots are the DAC values in <data>/<MODEL>/thermalhead.txt (decimal, '#' starts a
// comment), read again at each measurement so an edited file shows at the next check.
// The paper mode (1F 12 32) is the US-6 parameter 0x32, answered by IdentifyHandler.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

class ThermalHeadHandler implements Handler {
    private static final int ACK = 0x06;
    /** The last measurement: 16-bit little-endian DAC value per dot. */
    private byte[] dots;

    @Override
    public int handle(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException {
        if (in[0] != 0x1f || (len > 1 && in[1] != 0x1a) || (len > 2 && in[2] != 0x01 && in[2] != 0x02)) {
            return -1;
        }
        if (len < 4) {
            return 0;
        }
        if (in[3] != 0) {
            return -1;
        }
        if (in[2] == 0x02 || dots == null) {
            measure(p);
        }
        if (in[2] == 0x02) {
            // Detection done: the status and the number of dots measured (the program only needs
            // three bytes here and reads the dots with 1F 1A 01 00).
            int count = dots.length / 2;
            out.write(new byte[] {ACK, (byte) count, (byte) (count >> 8)});
        } else {
            out.write(ACK);
            out.write(dots);
        }
        return 4;
    }

    private void measure(Printer p) throws IOException {
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        for (String line : new String(p.readDataFile("thermalhead.txt"), StandardCharsets.US_ASCII).split("\n")) {
            String text = line.replaceAll("#.*", "").trim();
            if (text.isEmpty()) {
                continue;
            }
            for (String v : text.split("\\s+")) {
                int dac = Integer.parseInt(v);
                values.write(dac);
                values.write(dac >> 8);
            }
        }
        dots = values.toByteArray();
    }
}
