// Part of the stand-in printer: a plain stand-in for the real P1200/P1300 device, for tests and tries.
// Firmware download, both flows:
// - main firmware (online): 1B 6C (serial), 1B 5B 7C <type> <size LE 4>, then size bytes of data,
//   answered 06 <crc hi> <crc lo> over what arrived, or 15 01 for a type or size it can't take;
//   1B 5B 7D asks for the IPL mode: answered 06, then the printer restarts in IPL mode.
// - IPL mode (p.iplMode; IdentifyHandler keeps 10 04 01 silent then): 1B 5B 7D answered 15,
//   1D 01 -> 06 <flash sectors>, 1D 10 <sec> erase -> 06, 1D 02 <sec> select -> 06,
//   1D 11 xx xx xx xx then 65536 bytes for the selected sector -> 06, 1D 06 -> 06 <crc hi> <crc lo>
//   of that sector.
// What arrived takes effect at the next reset (1D FF, done by IdentifyHandler): each type's data is
// written to <out>/firmware/<TYPE>.bin and the part version IdentifyHandler reports (10 19 <sel>)
// becomes nextVersion.<TYPE> from <data>/<MODEL>/firmware.properties, since the binary doesn't
// carry its version. firmware.properties also holds the mode at start (mode=MAIN or IPL).
// This handler comes first in the list, so data being downloaded is never taken as commands.

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

class FirmwareHandler implements Handler {
    static final String[] TYPES = { "IPL", "MAIN", "SBCS", "DBCS", "TABLE", "CONFIG" };
    /** First flash sector of each type in the IPL flow; a sector belongs to the last start at or below it. */
    static final int[] SECTOR_STARTS = { 32, 36, 89, 100, 78, -1 };
    static final int SECTOR_SIZE = 65536;
    static final int FLASH_SECTORS = 112;

    private Properties settings;
    /** Data still expected by the current download, and where it goes. */
    private int remaining;
    private ByteArrayOutputStream receiving;
    private int receivingType = -1;
    private int selectedSector = -1;
    /** IPL flow: flash sector -> its data. */
    private Map<Integer, byte[]> sectors = new TreeMap<>();
    /** Downloaded data per type, applied at the next reset. */
    private Map<Integer, byte[]> pending = new TreeMap<>();

    @Override
    public int handle(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException {
        if (settings == null) {
            settings = new Properties();
            File f = new File(p.dataDir, "firmware.properties");
            if (f.exists()) {
                try (InputStream s = new FileInputStream(f)) {
                    settings.load(s);
                }
            }
            p.iplMode = settings.getProperty("mode", "MAIN").equalsIgnoreCase("IPL");
        }
        if (remaining > 0) {
            return receive(in, len, p, out);
        }
        int c = in[0] & 0xFF;
        if (c != 0x1B && c != 0x1D) {
            return -1;
        }
        if (len < 2) {
            return 0;
        }
        int cmd = c << 8 | in[1] & 0xFF;
        if (cmd == 0x1DFF) {
            apply(p);
            return -1; // IdentifyHandler resets the printer
        }
        if (cmd == 0x1B6C && !p.iplMode) {
            return 2; // start firmware upgrade mode (serial)
        }
        if (cmd == 0x1B5B) {
            if (len < 3) {
                return 0;
            }
            if (in[2] == 0x7D) {
                enterIpl(p, out);
                return 3;
            }
            if (in[2] == 0x7C && !p.iplMode) {
                if (len < 8) {
                    return 0;
                }
                int type = in[3] & 0xFF;
                int size = (in[4] & 0xFF) | (in[5] & 0xFF) << 8 | (in[6] & 0xFF) << 16 | (in[7] & 0xFF) << 24;
                if (type >= TYPES.length || size <= 0) {
                    out.write(new byte[] { 0x15, 0x01 });
                } else {
                    start(type, size);
                }
                return 8;
            }
            return -1;
        }
        if (!p.iplMode || c != 0x1D) {
            return -1;
        }
        switch (cmd) {
            case 0x1D01: // sector count
                out.write(new byte[] { 0x06, (byte) FLASH_SECTORS });
                return 2;
            case 0x1D06: // CRC of the selected sector
                byte[] data = sectors.getOrDefault(selectedSector, new byte[0]);
                int crc = crc(data);
                out.write(new byte[] { 0x06, (byte) (crc >> 8), (byte) crc });
                return 2;
            case 0x1D10: case 0x1D02: // erase / select a sector
                if (len < 3) {
                    return 0;
                }
                selectedSector = in[2] & 0xFF;
                if (cmd == 0x1D10) {
                    sectors.remove(selectedSector);
                }
                out.write(0x06);
                return 3;
            case 0x1D11: // download to the selected sector
                if (len < 6) {
                    return 0;
                }
                start(-1, SECTOR_SIZE);
                return 6;
            default:
                return -1;
        }
    }

    private void start(int type, int size) {
        receivingType = type;
        remaining = size;
        receiving = new ByteArrayOutputStream();
    }

    /** Takes the data that is there; when all has arrived, answers as the flow wants. */
    private int receive(byte[] in, int len, Printer p, ByteArrayOutputStream out) throws IOException {
        int n = Math.min(len, remaining);
        receiving.write(in, 0, n);
        remaining -= n;
        if (remaining == 0) {
            byte[] data = receiving.toByteArray();
            if (receivingType < 0) {
                sectors.put(selectedSector, data);
                out.write(0x06);
            } else {
                pending.put(receivingType, data);
                int crc = crc(data);
                out.write(new byte[] { 0x06, (byte) (crc >> 8), (byte) crc });
            }
        }
        return n;
    }

    /** 1B 5B 7D: in IPL mode answers 15; in main mode answers 06 and restarts in IPL mode. */
    private void enterIpl(Printer p, ByteArrayOutputStream out) {
        if (p.iplMode) {
            out.write(0x15);
            return;
        }
        out.write(0x06);
        p.iplMode = true;
        sectors.clear();
        // The reply goes out first (the core writes it when this returns), then the restart.
        new Thread(() -> {
            try {
                Thread.sleep(200);
                synchronized (p) {
                    if (p.server != null) {
                        p.reboot();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** At a reset: the IPL sectors join their type's data; every downloaded type is stored and gets its new version. */
    private void apply(Printer p) throws IOException {
        for (int type = 0; type < TYPES.length; type++) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (Map.Entry<Integer, byte[]> e : sectors.entrySet()) {
                if (typeOfSector(e.getKey()) == type) {
                    data.write(e.getValue());
                }
            }
            if (data.size() > 0) {
                pending.put(type, data.toByteArray());
            }
        }
        sectors.clear();
        for (Map.Entry<Integer, byte[]> e : pending.entrySet()) {
            String name = TYPES[e.getKey()];
            p.writeOut("firmware/" + name + ".bin", e.getValue());
            String version = settings.getProperty("nextVersion." + name);
            if (version != null) {
                String key = name.equals("IPL") || name.equals("MAIN") || name.equals("TABLE") ? "fw" + name : "fwOTHER";
                p.identity.setProperty(key, version);
                if (name.equals("MAIN")) {
                    p.identity.setProperty("mainFw", version.substring(0, 2) + "." + version.substring(2));
                }
            }
            System.out.println("firmware " + name + " stored (" + e.getValue().length + " bytes), version " + version);
        }
        pending.clear();
    }

    static int typeOfSector(int sector) {
        int type = -1;
        for (int t = 0; t < SECTOR_STARTS.length; t++) {
            if (SECTOR_STARTS[t] >= 0 && SECTOR_STARTS[t] <= sector && (type < 0 || SECTOR_STARTS[t] > SECTOR_STARTS[type])) {
                type = t;
            }
        }
        return type;
    }

    /** The CRC the program computes (DNP1200Limitation, DNP1300Limitation): 16 bits from 0, poly 1021, each bit shifted in after the step. */
    static int crc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            for (int bit = 7; bit >= 0; bit--) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) & 0xFFFF) ^ 0x1021 : crc << 1;
                crc ^= (b >> bit) & 1;
            }
        }
        return crc;
    }
}
