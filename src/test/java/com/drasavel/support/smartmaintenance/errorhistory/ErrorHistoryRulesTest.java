/*
 * Checks how Limitation turns a printer's historical error log into records. It covers splitting
 * one record into fields for each model, reading the print-line tally as a receipt length, and
 * cutting the raw log into 64-byte records. The record helper builds one synthetic record and
 * places the line counter at the offset each model reads: 44 for DN_PN1200 and 51 for DN_PN1300.
 */
package com.drasavel.support.smartmaintenance.errorhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasavel.printerinformation.PrinterType;

import java.util.Arrays;

import org.junit.Test;

/** The rules the error list rests on: record decoding per model file, receipt length, end of the list. */
public class ErrorHistoryRulesTest {
    private final Limitation limitation = new Limitation(null);

    /** A 64-byte record: error ID 5, power-on time 24/12 13:45:07, 40120 print lines at the given offset. */
    private static byte[] record(int linesAt) {
        byte[] r = new byte[64];
        r[1] = 5;
        // The time bytes are shown as their hex digits, so 0x24 0x12 0x13 0x45 0x07 reads 24/12 -
        // 13:45:7, with the seconds missing a leading zero.
        System.arraycopy(new byte[] {0x24, 0x12, 0x13, 0x45, 0x07}, 0, r, 2, 5);
        r[9] = 0x10;
        // These four bytes hold the character '0', not zero bytes; the DN_PN1300 case below
        // overwrites them.
        r[20] = r[21] = r[22] = r[23] = '0';
        // Big-endian 00 00 9C B8 is 40120.
        System.arraycopy(new byte[] {0, 0, (byte) 0x9c, (byte) 0xb8}, 0, r, linesAt, 4);
        return r;
    }

    @Test
    public void recordDecodesPowerOnTimeAndErrorsPerModelFile() {
        for (PrinterType type : new PrinterType[] {PrinterType.DN_PN1200, PrinterType.DN_PN1300}) {
            ErrorLog log = limitation.convertHistoricalErrorLogInformation(type,
                    limitation.listAllHistoricalErrorLogGroupMember(type, record(44)));
            assertEquals("5", log.errorID);
            assertEquals("24/12 - 13:45:7", log.timeAfterPowerON);
        }
        assertEquals("Paper End\n", limitation.convertHistoricalErrorLogInformation(PrinterType.DN_PN1200,
                limitation.listAllHistoricalErrorLogGroupMember(PrinterType.DN_PN1200, record(44))).errorCodeInformation);

        // P1300 status bytes: both slip bits are MICR reading, bit 6 of status 3 is power save
        // disabled; a dot head field of zero bytes is no number and stays empty.
        byte[] r = record(51);
        // 0x18 sets bits 3 and 4, and 0x40 sets bit 6.
        r[20] = 0x18;
        r[21] = 0x40;
        r[22] = r[23] = 0;
        ErrorLog log = limitation.convertHistoricalErrorLogInformation(PrinterType.DN_PN1300,
                limitation.listAllHistoricalErrorLogGroupMember(PrinterType.DN_PN1300, r));
        assertTrue(log.printerStatus, log.printerStatus.contains("Slip Mcon MICR Reading\n"));
        assertTrue(log.printerStatus, log.printerStatus.contains("Power Save Disable\n"));
        assertEquals("", log.dotHeadFailure);
    }

    @Test
    public void receiptLengthIsTheBigEndianLineCountAtTheModelsOffset() {
        // 40120 times 0.0254 divided by 7.52 is about 135.5, and the result is 135, so the
        // fraction is dropped.
        assertEquals(135, limitation.getReceiptLengthTally(PrinterType.DN_PN1200, record(44))); // 40120 / 7.52 * 0.0254
        assertEquals(135, limitation.getReceiptLengthTally(PrinterType.DN_PN1300, record(51)));
        // Reading DN_PN1300 at the wrong offset finds zero bytes. A 54-byte record is too short
        // for four bytes at offset 51 and also yields 0 rather than an exception.
        assertEquals(0, limitation.getReceiptLengthTally(PrinterType.DN_PN1300, record(44)));
        assertEquals(0, limitation.getReceiptLengthTally(PrinterType.DN_PN1300, Arrays.copyOf(record(51), 54)));
    }

    @Test
    public void listEndsAtTheFirstRecordStartingFFFFOr0000() {
        HistoricalLogData size = limitation.getHistoricalLogDataSize(PrinterType.DN_PN1200);
        byte[] raw = new byte[size.size];
        Arrays.fill(raw, (byte) 0xff);
        assertEquals(0, limitation.getErrorBytes(raw, PrinterType.DN_PN1200, size).size()); // empty history
        System.arraycopy(record(44), 0, raw, 0, 64);
        // The records sit in slots 0 and 2. Slot 1 is still FF FF and ends the list after the
        // first record.
        System.arraycopy(record(44), 0, raw, 128, 64);
        assertEquals(1, limitation.getErrorBytes(raw, PrinterType.DN_PN1200, size).size());
        // 00 00 at the start of slot 1 ends the list in the same way.
        raw[64] = raw[65] = 0;
        assertEquals(1, limitation.getErrorBytes(raw, PrinterType.DN_PN1200, size).size());
        raw[65] = 1;
        // 00 01 is neither end marker, so slots 0, 1 and 2 count, and slot 3, still FF FF, ends
        // the list.
        assertEquals(3, limitation.getErrorBytes(raw, PrinterType.DN_PN1200, size).size());
        // A buffer one byte short of the model's log size gives no records at all.
        assertEquals(0, limitation.getErrorBytes(Arrays.copyOf(raw, size.size - 1), PrinterType.DN_PN1200, size).size());
    }
}
