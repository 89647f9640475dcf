// Part of the stand-in printer: a plain stand-in for the real P1200/P1300 device, for tests and tries.
// One feature's commands; PrinterStandIn asks each handler in turn about the bytes at the buffer start.

import java.io.ByteArrayOutputStream;
import java.io.IOException;

interface Handler {
    /** Looks at the command at in[0..len); returns the bytes it consumed (>0), 0 when it needs more bytes, -1 when it is not its command. Writes any reply to out. */
    int handle(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException;
}
