/*
 * Builds the byte commands that store, print, delete and configure logo images on a printer
 * reached through PrinterInformation, and reads logo and memory details back from it.
 * getOutputCommand picks one builder per MethodType; the caller then calls sendProcedure once per
 * step, from 0 up to getPredictedSendingCount minus one, so that step 0 connects, the middle steps
 * send the command in 1024-byte chunks and the last step disconnects. The three retrieve methods
 * each open their own connection, read zero-terminated replies through retrieveLogoData,
 * disconnect, and only then parse what they read. The only state kept between calls is the last
 * error text from sendProcedure and the log handle.
 */
package com.drasavel.support.logodownload.printer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.logodownload.ImageConversionType;
import com.drasavel.support.logodownload.ImageInformation;
import com.drasavel.support.logodownload.LogoAlignment;
import com.drasavel.support.logodownload.MethodType;
import com.drasavel.support.logodownload.TargetMemory;

import java.util.ArrayList;

/**
 * Holds no connection of its own: sendProcedure relies on the same PrinterInformation being passed
 * for every step, while each retrieve method connects and disconnects within one call.
 */
public class DNP1300Limitation
{
    /**
     * Used only by writeLog; when it is null, nothing is logged.
     */
    private TECJLog mTecLog;

    /**
     * One step for connecting and one for disconnecting, added around the chunk steps in
     * getPredictedSendingCount.
     */
    private static final int FIXED_JOB = 2; // opening and closing

    /**
     * Cleared at the start of every sendProcedure call and set just before that call returns
     * false, so it describes the most recent step only.
     */
    private String mLatestErrorMessage;

    public DNP1300Limitation(TECJLog tecLog)
    {
        mTecLog = tecLog;
        mLatestErrorMessage = "";
    }

    /**
     * Rounds the chunk count up and adds the two fixed steps: 2500 bytes gives 2 + 2 + 1 = 5 steps
     * (connect, three chunks, disconnect); 2048 bytes gives 2 + 2 + 0 = 4; an empty array gives 2.
     * A null array throws NullPointerException.
     */
    public int getPredictedSendingCount(byte[] command)
    {
        return FIXED_JOB + (command.length / 1024) + ((command.length % 1024 == 0) ? 0 : 1);
    }

    /**
     * Steps that match none of the branches do nothing and return true. With 2500 bytes, step 0
     * connects, steps 1 to 3 send chunks as far as CommonFunction.isWithInRange admits them, and
     * step 4 disconnects.
     */
    public boolean sendProcedure(PrinterInformation printerInfo, int step, byte[] commands)
    {
        mLatestErrorMessage = "";

        //////////////////////
        // Connection
        //////////////////////
        if ( step == 0 )
        {
            // Initialize the interface.
            long   res = printerInfo.connectToThis(1000);
            // Any nonzero result from connectToThis counts as failure here, and the port is
            // disconnected before returning false so the next step does not start from a half-open
            // port.
            if ( res != 0 )
            {
                printerInfo.disconnect();
                mLatestErrorMessage = "Can't Initialize Port";
                return false;
            }

            // Sent right after connecting, before any chunk; the same two bytes go out first in
            // retrieveDownloadedImageInformation.
            byte[] command = new byte[]{0x10, 0x1E}; // select receipt
            long   transferRet = 0;

            // Its result is not examined, so step 0 returns true once the port has connected.
            transferRet = printerInfo.send(command, command.length, 1000);
        }
        else if ( CommonFunction.isWithInRange(1, step, getPredictedSendingCount(commands) - FIXED_JOB) ) // sends the data in parts
        {
            // Send a part of command.
            int   offset  = (step - 1) * 1024;
            // Step 3 of a 2500-byte command gives offset 2048 and size min(1024, 2500 - 2048) =
            // 452; earlier steps get full 1024-byte chunks.
            int   size  = Math.min(1024, commands.length - (step - 1) * 1024); // < capped at 1024

            // A chunk counts as sent only when the returned count equals size exactly; anything
            // else disconnects and returns false, so the caller must not run later steps on that
            // port.
            if ( printerInfo.send(commands, offset, size, 10000) != size )
            {
                printerInfo.disconnect();
                mLatestErrorMessage = "Can't Send a part of Command";

                return false;
            }
        }
        else if ( step == getPredictedSendingCount(commands) - 1 ) // closing jobs, aka. de-init
        {
            // The closing step sends nothing; it only releases the port opened at step 0.
            printerInfo.disconnect();
        }

        return true;
    }

    public String getLatestErrorMessage()
    {
        return mLatestErrorMessage;
    }

    /**
     * Any MethodType not named in the chain, including null, falls through to
     * getPrintImageCommand. Several builders can return null, so callers must check before passing
     * the result to sendProcedure.
     */
    public byte[] getOutputCommand(MethodType method, ImageInformation imageInfo)
    {
        return (method == MethodType.DOWNLOAD_LOGO ? getDownloadLogoCommand(imageInfo)
                : (method == MethodType.PRINT_LOGO ? getPrintLogoCommand(imageInfo)
                : (method == MethodType.DELETE_LOGO ? getDeleteLogoCommand(imageInfo)
                : (method == MethodType.WATERMARK_OPTION ? getEnableDisableWatermarkCommand(imageInfo)
                : (method == MethodType.TOP_LOGO_SETTING ? getEnableDisableTopLogoCommand(imageInfo)
                : (method == MethodType.BOTTOM_LOGO_SETTING ? getEnableDisableBottomLogoCommand(imageInfo)
                : getPrintImageCommand(imageInfo)))))));
    }

    /**
     * Result layout: 7 leading bytes (three fixed bytes plus a 4-byte length), 10 header bytes,
     * then one marker byte and packed rows per colour plane. For a 10 by 2 monochrome image this
     * is 7 + 10 + 5 = 22 bytes; in grayscale it is 7 + 10 + 20 = 37 bytes.
     */
    private byte[] getDownloadLogoCommand(ImageInformation imageInfo)
    {
        // Copy the image data
        byte[]  bitmapArray = new byte[imageInfo.imageArray.length];
        // The copy keeps the caller's imageArray unchanged by the inversion below; if it throws,
        // the method returns null.
        try
        {
            System.arraycopy(imageInfo.imageArray, 0, bitmapArray, 0, bitmapArray.length);
        }
        catch (Exception ex)
        {
            return null;
        }
        // The bitmap data has inverse color. (Black and White is switched)
        // An explicit conversion is used to allow byte data to logical operation.
        for ( int i=0; i<bitmapArray.length; i++ )
        {
            // Flips every bit so set and clear pixels swap, for example 0x0F becomes 0xF0.
            bitmapArray[i] = (byte) (~ bitmapArray[i] & 0xff);
        }

        int     imageWidth = imageInfo.width;
        int     imageHeight = imageInfo.height;
        boolean isGrayscale = imageInfo.conversion == ImageConversionType.GRAYSCALE;

        // Each plane needs ceil(width / 8) bytes per row plus one marker byte; grayscale uses four
        // planes, monochrome one. Width 10 and height 2 give 2 * 2 * 1 + 1 = 5 bytes, or 2 * 2 * 4
        // + 4 = 20 in grayscale.
        int convertedImageSize = ((imageWidth + 7) / 8) * imageHeight * (isGrayscale ? 4 : 1) + (isGrayscale ? 4 : 1);

        // The length field counts everything after the first 7 bytes, so the 10 header bytes and
        // the plane data are included but the 7 leading bytes are not.
        int                                totalCommandSize = (10/* Print Logo Header (10 bytes)*/ + convertedImageSize);
        byte[]                          sendCommand = new byte[7/* Header (7 bytes)*/ + totalCommandSize];

        sendCommand[0] = 0x1D;
        sendCommand[1] = 0x38;
        sendCommand[2] = 0x4C;
        // Little-endian 4-byte length; the byte casts keep only the low 8 bits, so 70000 is
        // written as 112, 17, 1, 0 (70000 / 256 = 273, which casts to 17).
        sendCommand[3] = (byte) (totalCommandSize % 256);
        sendCommand[4] = (byte) (totalCommandSize / 256);
        sendCommand[5] = (byte) (totalCommandSize / 65536);
        sendCommand[6] = (byte) (totalCommandSize / 16777216);
        sendCommand[7] = 0x30;
        // FLASH selects one value; every other TargetMemory selects the other.
        sendCommand[8] = (byte) (imageInfo.memory == TargetMemory.FLASH ? 0x43 : 0x53);
        sendCommand[9] = isGrayscale ? (byte) 0x34 : 0x30;
        // Only the low 8 bits of each key code are stored.
        sendCommand[10] = (byte) imageInfo.keyCode1;
        sendCommand[11] = (byte) imageInfo.keyCode2;
        sendCommand[12] = (byte) (isGrayscale ? 4 : 1); // colour number
        // Width and height are each written as two little-endian bytes, so values above 65535 lose
        // their high bits.
        sendCommand[13] = (byte) (imageWidth % 256);
        sendCommand[14] = (byte) (imageWidth / 256);
        sendCommand[15] = (byte) (imageHeight % 256);
        sendCommand[16] = (byte) (imageHeight / 256);

        // In monochrome the bitmap is copied as is after the single marker byte at 17, so
        // imageArray must hold at most ceil(width / 8) * height bytes; a longer array makes
        // arraycopy throw outside the try above.
        if ( ! isGrayscale )
        {
            sendCommand[17] = 0x31;
            System.arraycopy(bitmapArray, 0, sendCommand, 18, bitmapArray.length);
        }
        else
        {
            // Each plane starts with a marker byte followed by stride * height data bytes. For
            // width 10 and height 2 the markers land at 17, 22, 27 and 32, and the last plane
            // fills bytes 33 to 36 of the 37-byte array.
            int     convertedStride = (imageWidth + 7) / 8;
            int indexColor1 = 17;
            int  indexColor2 = indexColor1 + convertedStride * imageHeight + 1;
            int  indexColor3 = indexColor2 + convertedStride * imageHeight + 1;
            int  indexColor4 = indexColor3 + convertedStride * imageHeight + 1;

            sendCommand[indexColor1] = 0x31; // Color 1
            sendCommand[indexColor2] = 0x32; // Color 2
            sendCommand[indexColor3] = 0x33; // Color 3
            sendCommand[indexColor4] = 0x34; // Color 4
            // Moves each write index past its marker to the first data byte of its plane.
            indexColor1++;
            indexColor2++;
            indexColor3++;
            indexColor4++;

            // The source holds 4 bits per pixel, two pixels per byte with the high nibble first.
            int         indexCell = 0;    // Index of source image memory. 2 cells = 1 byte.
            for ( int indexHeight=0; indexHeight<imageHeight; indexHeight++ )
            {
                for ( int indexWidth=0; indexWidth<imageWidth; indexWidth++ )
                {
                    // Skip odd-number cell if width is odd-number.
                    if ( indexWidth == 0 )
                    {
                        // Every source row starts on a byte boundary, so when a row ends halfway
                        // through a byte the unused low nibble is skipped. With width 3, the next
                        // row starts at cell 3, which is odd, so it moves on to cell 4, the start
                        // of byte 2.
                        if ( indexCell % 2 == 1 )
                        {
                            indexCell++;
                        }
                    }

                    // indexCell * 4 / 8 is the byte holding the pixel; even cells take the high
                    // nibble, odd cells the low one. For the byte 0xA5, cell 0 gives 0xA and cell
                    // 1 gives 0x5.
                    byte    oneDotData = (byte) (bitmapArray[indexCell * 4 / 8] >> (indexCell % 2 == 0 ? 4 : 0) & 0x0F);
                    // Splits the nibble into one bit per plane, highest bit to plane 1: 0xA (1010)
                    // sets plane 1 and plane 3.
                    byte    oneDotData_Color1 = (byte) ((oneDotData & 8) >> 3);
                    byte    oneDotData_Color2 = (byte) ((oneDotData & 4) >> 2);
                    byte    oneDotData_Color3 = (byte) ((oneDotData & 2) >> 1);
                    byte    oneDotData_Color4 = (byte) ((oneDotData & 1) >> 0);

                    // Pixels are packed most significant bit first, pixel x going to bit 7 - x %
                    // 8. OR-ing works because a new Java array starts as all zeros.
                    sendCommand[indexColor1] |= (byte) (oneDotData_Color1 << (7 - indexWidth % 8));
                    sendCommand[indexColor2] |= (byte) (oneDotData_Color2 << (7 - indexWidth % 8));
                    sendCommand[indexColor3] |= (byte) (oneDotData_Color3 << (7 - indexWidth % 8));
                    sendCommand[indexColor4] |= (byte) (oneDotData_Color4 << (7 - indexWidth % 8));

                    // Every eighth pixel completes a byte, so all four plane indexes advance
                    // together.
                    if ( indexWidth % 8 == 7 )
                    {
                        indexColor1++;
                        indexColor2++;
                        indexColor3++;
                        indexColor4++;
                    }
                    // At the last pixel of a row whose width is not a multiple of 8, the partly
                    // filled byte is closed. Width 10 advances after pixel 7 and again after pixel
                    // 9, giving the 2-byte stride; width 16 advances only after pixels 7 and 15.
                    if ( indexWidth % imageWidth == imageWidth - 1 )
                    {
                        if ( imageWidth % 8 != 0 )
                        {
                            indexColor1++;
                            indexColor2++;
                            indexColor3++;
                            indexColor4++;
                        }
                    }

                    indexCell++;
                }
            }
        }

        return sendCommand;
    }

    /**
     * Builds one image section for monochrome, or four sections (one per colour) for grayscale,
     * then appends a fixed 7-byte command. For a 10 by 2 image, monochrome gives (7 + 14) + 7 = 28
     * bytes and grayscale (7 + 14) * 4 + 7 = 91. Any exception in the body makes the method return
     * null.
     */
    private byte[] getPrintImageCommand(ImageInformation imageInfo)
    {
        try
        {
            // Copy the image data
            byte[]  bitmapArray = new byte[imageInfo.imageArray.length];
            try
            {
                System.arraycopy(imageInfo.imageArray, 0, bitmapArray, 0, bitmapArray.length);
            }
            catch (Exception ex)
            {
                return null;
            }
            // The bitmap data has inverse color. (Black and White is switched)
            // An explicit conversion is used to allow byte data to logical operation.
            for ( int i=0; i<bitmapArray.length; i++ )
            {
                bitmapArray[i] = (byte) (~ bitmapArray[i] & 0xff);
            }

            int     imageWidth = imageInfo.width;
            int     imageHeight = imageInfo.height;
            boolean isGrayscale = imageInfo.conversion == ImageConversionType.GRAYSCALE;

            // The length field covers the 10 header bytes plus one plane's packed rows, without
            // marker bytes; in grayscale each of the four sections carries this same length.
            int                 totalCommandSize = (10/* Print Logo Header (10 bytes)*/ + ((imageWidth + 7) / 8) * imageHeight);
            byte[]                          sendCommand = new byte[((7/* Header (7 bytes)*/ + totalCommandSize) * (isGrayscale ? 4 : 1)) + 7/* Print command */];

            sendCommand[0] = 0x1D;
            sendCommand[1] = 0x38;
            sendCommand[2] = 0x4C;
            sendCommand[3] = (byte) (totalCommandSize % 256);
            sendCommand[4] = (byte) (totalCommandSize / 256);
            sendCommand[5] = (byte) (totalCommandSize / 65536);
            sendCommand[6] = (byte) (totalCommandSize / 16777216);
            sendCommand[7] = 0x30;
            sendCommand[8] = 'p';
            sendCommand[9] = '0';
            sendCommand[10] = 1;
            sendCommand[11] = 1;
            // Position 12 holds the colour number; the grayscale branch rewrites it in each copied
            // section.
            sendCommand[12] = '1';
            sendCommand[13] = (byte) (imageWidth % 256);
            sendCommand[14] = (byte) (imageWidth / 256);
            sendCommand[15] = (byte) (imageHeight % 256);
            sendCommand[16] = (byte) (imageHeight / 256);

            if (! isGrayscale)
            {
                // Unlike the download command there is no marker byte here; the rows follow the
                // header directly at 17.
                System.arraycopy(bitmapArray, 0, sendCommand, 17, bitmapArray.length);
            }
            else
            {
                int indexColor1 = 17;
                // Each section is 7 + totalCommandSize bytes long, so for the 10 by 2 example
                // sections 2 to 4 start at 21, 42 and 63.
                int indexColor2 = 1 * (7/* Header (7 bytes)*/ + totalCommandSize);
                int indexColor3 = 2 * (7/* Header (7 bytes)*/ + totalCommandSize);
                int indexColor4 = 3 * (7/* Header (7 bytes)*/ + totalCommandSize);

                // Set before the header is copied, so all four sections carry it.
                sendCommand[9] = '4'; // print grayscale
                // Copy the header into each colour section, with its own colour number
                for ( int headerIndex=0; headerIndex<indexColor1; headerIndex++ )
                {
                    // Only position 12 differs between sections; section 1 keeps the '1' written
                    // above.
                    if ( headerIndex == 12 ) // colour
                    {
                        sendCommand[indexColor2++] = '2';
                        sendCommand[indexColor3++] = '3';
                        sendCommand[indexColor4++] = '4';
                    }
                    else
                    {
                        // Chained assignment copies one header byte into sections 4, 3 and 2,
                        // advancing each index; after 17 bytes every index sits on its section's
                        // first data byte (38 for section 2 in the example).
                        sendCommand[indexColor4++] = sendCommand[indexColor3++] = sendCommand[indexColor2++] = sendCommand[headerIndex];
                    }
                }

                // Same nibble-to-plane unpacking as in getDownloadLogoCommand, but here each plane
                // lives in its own section, so the four indexes walk four separate regions of the
                // array.
                int         indexCell = 0;    // Index of source image memory. 2 cells = 1 byte.
                for ( int indexHeight=0; indexHeight<imageHeight; indexHeight++ )
                {
                    for ( int indexWidth=0; indexWidth<imageWidth; indexWidth++ )
                    {
                        // Skip odd-number cell if width is odd-number.
                        if ( indexWidth == 0 )
                        {
                            if ( indexCell % 2 == 1 )
                            {
                                indexCell++;
                            }
                        }

                        byte    oneDotData = (byte) (bitmapArray[indexCell * 4 / 8] >> (indexCell % 2 == 0 ? 4 : 0) & 0x0F);
                        byte    oneDotData_Color1 = (byte) ((oneDotData & 8) >> 3);
                        byte    oneDotData_Color2 = (byte) ((oneDotData & 4) >> 2);
                        byte    oneDotData_Color3 = (byte) ((oneDotData & 2) >> 1);
                        byte    oneDotData_Color4 = (byte) ((oneDotData & 1) >> 0);

                        sendCommand[indexColor1] |= (byte) (oneDotData_Color1 << (7 - indexWidth % 8));
                        sendCommand[indexColor2] |= (byte) (oneDotData_Color2 << (7 - indexWidth % 8));
                        sendCommand[indexColor3] |= (byte) (oneDotData_Color3 << (7 - indexWidth % 8));
                        sendCommand[indexColor4] |= (byte) (oneDotData_Color4 << (7 - indexWidth % 8));

                        if ( indexWidth % 8 == 7 )
                        {
                            indexColor1++;
                            indexColor2++;
                            indexColor3++;
                            indexColor4++;
                        }
                        if ( indexWidth % imageWidth == imageWidth - 1 )
                        {
                            if ( imageWidth % 8 != 0 )
                            {
                                indexColor1++;
                                indexColor2++;
                                indexColor3++;
                                indexColor4++;
                            }
                        }

                        indexCell++;
                    }
                }
            }
            // Append FS Command after Print Logo Command
            byte[]  FSCommand = new byte[] { 0x1D, '(', 'L', 2, 0, '0', '2' };
            // Writes into the last 7 bytes that the allocation reserved, so it follows the final
            // image section.
            System.arraycopy(FSCommand, 0, sendCommand, sendCommand.length - 7, 7);

            return sendCommand;
        }
        catch (Exception ex)
        {
            // Any failure while building returns null, the same result as a failed copy.
            return null;
        }
    }

    /**
     * Returns null for PRINT_BUFFER. A zero in either key code produces the 10-byte command that
     * clears a whole memory; otherwise a 9-byte command names one image. In both, the two bytes
     * after the first three count the bytes that follow them (5 and 4).
     */
    private byte[] getDeleteLogoCommand(ImageInformation imageInfo)
    {
        byte[] deleteCommand = new byte[]{ 0x1D, '(', 'L', 4, 0, '0', 0, 0, 0 };
        if (imageInfo.memory == TargetMemory.PRINT_BUFFER) return null; // not a valid target memory
        if ((imageInfo.keyCode1 == 0) || (imageInfo.keyCode2 == 0)) // request to erase all of the RAM/FLASH
        {
            deleteCommand = new byte[]{ 0x1D, '(', 'L', 5, 0, '0', 'A', 'C', 'L', 'R' };
            // Overwrites the first of the four letters with the memory selector: RAM gives 'Q',
            // any other memory 'A'.
            deleteCommand[6] = imageInfo.memory == TargetMemory.RAM ? (byte)'Q' : (byte)'A'; // selects a specific target memory
        }
        else // request to erase a particular downloaded image
        {
            // RAM gives 'R' and any other memory 'B', followed by the low 8 bits of each key code.
            deleteCommand[6] = imageInfo.memory == TargetMemory.RAM ? (byte) 'R' : (byte) 'B';
            deleteCommand[7] = (byte) imageInfo.keyCode1;
            deleteCommand[8] = (byte) imageInfo.keyCode2;
        }

        return deleteCommand;
    }

    private byte[] getPrintLogoCommand(ImageInformation imageInfo)
    {
        // Eleven bytes with a length of 6; positions 9 and 10 are fixed at 1. PRINT_BUFFER is
        // rejected with null because the image must already sit in RAM or flash.
        byte[] printCommand = new byte[]{ 0x1D, '(', 'L', 6, 0, '0', /* 6 */0, /*7*/0, /*8*/0, 1, 1 };
        if (imageInfo.memory == TargetMemory.PRINT_BUFFER) return null; // not a valid target memory

        // select the memory that was used to store the image
        printCommand[6] = imageInfo.memory == TargetMemory.RAM ? (byte) 'U' : (byte) 'E';
        printCommand[7] = (byte)imageInfo.keyCode1;
        printCommand[8] = (byte)imageInfo.keyCode2;

        return printCommand;
    }

    private byte[] getEnableDisableWatermarkCommand(ImageInformation imageInfo)
    {
        // When the watermark is disabled, the default bytes (25, 25, 1, 1, 0, 1, 1) are returned
        // unchanged; when it is enabled they are replaced by the image's settings.
        byte[] watermarkCommand = new byte[]{ 0x1D, '(', 'L', 9, 0, '0', 'c', /*7*/25, /*8*/25, 1, 1, 0, 1, 1 };
        if (imageInfo.isWatermarkEnable)
        {
            watermarkCommand[7] = (byte) imageInfo.keyCode1;
            watermarkCommand[8] = (byte) imageInfo.keyCode2;
            // Each scale factor is 2 when its flag is set and 1 otherwise.
            watermarkCommand[9] = (byte) (imageInfo.isWatermarkPrintAsDoubleWidth ? 2 : 1);
            watermarkCommand[10] = (byte) (imageInfo.isWatermarkPrintAsDoubleHeight ? 2 : 1);
            watermarkCommand[11] = (byte) imageInfo.watermarkAlignment.getIndex();
            // The offset is written as two little-endian bytes, so 300 becomes 44, 1.
            watermarkCommand[12] = (byte) (imageInfo.watermarkOffset % 256);
            watermarkCommand[13] = (byte) (imageInfo.watermarkOffset / 256);
        }

        return watermarkCommand;
    }

    private byte[] getEnableDisableTopLogoCommand(ImageInformation imageInfo)
    {
        // When the top logo is enabled, the result is the 11-byte setting command followed by the
        // 17-byte extended setting command, 28 bytes in all; otherwise it is the 11-byte clear
        // command.
        byte[] enableTopLogoCommand = new byte[]{ 0x1C, '(', 'E', 4, 0, 'A', 2, '0', /*8*/'0' },
        clearTopLogoSettingCommand = new byte[]{ 0x1C, '(', 'E', 6, 0, '<', 2, '0', 'C', 'L', 'R' };
        enableTopLogoCommand[8] = (byte) (imageInfo.isTopLogoEnable ? '0' : '1'); // the index 8

        byte[] command = null;
        if (imageInfo.isTopLogoEnable)
        {
            byte[] setTopLogoPrintingCommand = new byte[]{ 0x1C, '(', 'E', 6, 0, '>', 2, 0, 0, 0, 0 },
            setTopLogoPrintingExtendedSettingCommand = new byte[]{ 0x1C, '(', 'E', 12, 0, '@', 2, '0', 0, '@', 0, 'A', 0, 'B', 0, 'C', 0 };
            setTopLogoPrintingCommand[7] = (byte) imageInfo.keyCode1;
            setTopLogoPrintingCommand[8] = (byte) imageInfo.keyCode2;
            // Adding the alignment index to '0' gives an ASCII digit, so index 1 is sent as '1'.
            setTopLogoPrintingCommand[9] = (byte) ((byte) '0' + imageInfo.topLogoAlignment.getIndex());
            setTopLogoPrintingCommand[10] = (byte) imageInfo.topLogoRemovedLinesNumber;

            // The five flags sit at even positions 8 to 16, each after a fixed byte, and are sent
            // as '1' or '0'. retrieveDownloadedImageInformation reads them back in this same
            // order.
            setTopLogoPrintingExtendedSettingCommand[8] = (byte) (imageInfo.isPrintTopLogoAtPaperFeed ? '1' : '0');
            setTopLogoPrintingExtendedSettingCommand[10] = (byte) (imageInfo.isPrintTopLogoAtPowerOn ? '1' : '0');
            setTopLogoPrintingExtendedSettingCommand[12] = (byte) (imageInfo.isPrintTopLogoAtCoverClose ? '1' : '0');
            setTopLogoPrintingExtendedSettingCommand[14] = (byte) (imageInfo.isPrintTopLogoAtClearBuffer ? '1' : '0');
            setTopLogoPrintingExtendedSettingCommand[16] = (byte) (imageInfo.isPrintTopLogoAtFeedButtonPressed ? '1' : '0');

            // The setting command must come before the extended setting command in the combined
            // array.
            command = new byte[setTopLogoPrintingCommand.length + setTopLogoPrintingExtendedSettingCommand.length];
            System.arraycopy(setTopLogoPrintingCommand, 0, command, 0, setTopLogoPrintingCommand.length);
            System.arraycopy( setTopLogoPrintingExtendedSettingCommand, 0, command, setTopLogoPrintingCommand.length, setTopLogoPrintingExtendedSettingCommand.length);
        } else command = clearTopLogoSettingCommand;

        return command;
    }

    private byte[] getEnableDisableBottomLogoCommand(ImageInformation imageInfo)
    {
        // When the bottom logo is enabled, the result is a 10-byte command holding the key codes
        // and alignment digit; otherwise it is the 11-byte clear command.
        byte[] enableBottomLogoCommand = new byte[]{ 0x1C, '(', 'E', 4, 0, 'A', 2, '1', '0' },
        clearBottomLogoSettingCommand = new byte[]{ 0x1C, '(', 'E', 6, 0, '<', 2, '1', 'C', 'L', 'R' };

        byte[]     command = null;
        if (imageInfo.isBottomLogoEnable)
        {
            enableBottomLogoCommand[8] = (byte) (imageInfo.isBottomLogoEnable ? '0' : '1'); // the index 8
            byte[]  setBottomLogoPrintingCommand = new byte[]{ 0x1C, '(', 'E', 5, 0, '?', 2, 0, 0, 0 };
            setBottomLogoPrintingCommand[7] = (byte) imageInfo.keyCode1;
            setBottomLogoPrintingCommand[8] = (byte) imageInfo.keyCode2;
            setBottomLogoPrintingCommand[9] = (byte) ((byte) '0' + imageInfo.bottomLogoAlignment.getIndex());

            command = new byte[setBottomLogoPrintingCommand.length];
            System.arraycopy(setBottomLogoPrintingCommand, 0, command, 0, setBottomLogoPrintingCommand.length);
        }
        else command = clearBottomLogoSettingCommand;

        return command;
    }

    /**
     * Sends a query and gathers the reply until a chunk ends in a 0x00 byte. Returns null on the
     * Windows driver, on a receive failure or on an error, and leaves the port to its caller. The
     * returned array includes the terminating 0x00.
     */
    private byte[] retrieveLogoData(PrinterInformation printerInfo, byte[] command)
    {
        // Starts at 1024 bytes, but each chunk replaces it with an array of exactly the bytes
        // received so far.
        byte[] data = new byte[1024];
        boolean isEndByteFound = false;

        long    receiveData;

        // Checked before anything is sent, so no query reaches the printer on this interface.
        if ( printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER )
        {
            // Not supported through the Windows driver port.
            return null;
        }
        else
        {
            // The send result is not checked; a failed send shows up as a receive timeout below.
            printerInfo.send(command, command.length, 10000);
        }

        // Receiving data loop
        int totalRcv = 0;
        // Each receive reads up to 1024 bytes with a 10-second timeout; a result of zero or less
        // aborts with null, even if some bytes have already been gathered.
        while (! isEndByteFound)
        {
            byte[]              rcveDataTmp;
            rcveDataTmp = new byte[1024];

            receiveData = printerInfo.receive( rcveDataTmp, rcveDataTmp.length, 10000 );
            if ( receiveData <= 0 )
            {
                return null;
            }

            try
            {
                byte[]              tempData = null;
                // A chunk ends the reply only if its last received byte is 0x00; the 1024 and
                // shorter cases differ only in where that last byte sits.
                if ( (receiveData == 1024) && (rcveDataTmp[1023] == 0x00) )
                {
                    isEndByteFound = true;
                    tempData = new byte[1024];
                }
                else if ( (receiveData < 1024) && (rcveDataTmp[(int) receiveData - 1] == 0x00) )
                {
                    isEndByteFound = true;
                    tempData = new byte[(int) receiveData];
                }
                else
                {
                    tempData = new byte[(int) receiveData];
                }

                System.arraycopy(rcveDataTmp, 0, tempData, 0, (int) receiveData);

                // After the first chunk data.length always equals totalRcv, so from then on this
                // branch runs and grows the array by exactly the new chunk. Replies of 1024 and
                // then 10 bytes give arrays of 1024 and then 1034.
                if (totalRcv + (int) receiveData > data.length - 1) {
                    byte[] tempBuff = new byte[totalRcv + (int) receiveData];
                    System.arraycopy(data, 0, tempBuff, 0, data.length);

                    data = new byte[tempBuff.length];
                    System.arraycopy(tempBuff, 0, data, 0, data.length);
                }
                else
                {
                    // Reached on the first chunk when it is shorter than 1024 bytes; it copies
                    // nothing and sizes data to that chunk.
                    byte[] tempBuff = new byte[totalRcv + (int) receiveData];
                    System.arraycopy(data, 0, tempBuff, 0, totalRcv);

                    data = new byte[tempBuff.length];
                    System.arraycopy(tempBuff, 0, data, 0, data.length);
                }

                System.arraycopy(tempData, 0, data, totalRcv, (int) receiveData);
                totalRcv += (int) receiveData;
            }
            catch (Exception ex)
            {
                return null;
            }
        }

        return data;
    }

    /**
     * Appends one entry per key code found in flash and then in RAM, marking the ones set as top
     * logo, bottom logo or watermark. Returns -1 if connecting or any required query fails,
     * leaving imageList unchanged; otherwise returns 0, even when no logos are found.
     */
    public int retrieveDownloadedImageInformation(PrinterInformation printerInfo, ArrayList<ImageInformation> imageList)
    {
        byte[] getDownloadedKeyCodeinFlashROMCmd = new byte[]{ 0x1D, '(', 'L', 4, 0, '0', '@', 'K', 'C' },
        getDownloadedKeyCodeinRAMCmd = new byte[]{ 0x1D, '(', 'L', 4, 0, '0', 'P', 'K', 'C' },
        getTopLogoSettingCmd = new byte[]{ 0x1C, '(', 'E', 3, 0, '=', 2, '0' },
        getBottomLogoSettingCmd = new byte[]{ 0x1C, '(', 'E', 3, 0, '=', 2, '1' },
        getWatermarkSettingCmd = new byte[]{ 0x1D, '(', 'L', 2, 0, '0', 'd' },
        getTopLogoExtendedSettingCmd = new byte[]{ 0x1C, '(', 'E', 3, 0, '=', 2, '2' },
        getIsTopLogoEnableCmd = new byte[]{ 0x1F, 0x12, (byte) 0xA8 },
        getIsBottomLogoEnableCmd = new byte[]{ 0x1F, 0x12, (byte) 0xA9 },
        selectReceipt = new byte[] {0x10, 0x1E};
        byte[] keyCodesInFlashData = null,
                keyCodesInRAMData = null,
                topLogoSettingData = null,
                bottomLogoSettingData = null,
                watermarkSettingData = null,
                topLogoExtendedSettingData = null;

        // 1. CONNECT TO THE PRINTER

        try
        {
            // Only a negative result counts as failure here. If connectToThis throws, -1 is
            // returned without disconnecting.
            if (printerInfo.connectToThis(1000) < 0)
            {
                printerInfo.disconnect();
                return -1;
            }
        }
        catch (Exception ex)
        {
            return -1;
        }
        // Drops any bytes already waiting, so that the first reply read belongs to the first
        // query.
        printerInfo.clearReceiveBuffer();
        // select receipt paper
        printerInfo.send(selectReceipt, selectReceipt.length, 10000);

        // 2. SEND THE COMMAND TO RECEIVE LOGO INFO AND ALSO HANDLE THE LOGO INFO ENABLED/DISABLED

        // Download key code in FLASH ROM
        keyCodesInFlashData = retrieveLogoData(printerInfo, getDownloadedKeyCodeinFlashROMCmd);
        // The two key code lists and the three logo setting replies are required; if any of them
        // is missing, the port is disconnected and -1 is returned.
        if (keyCodesInFlashData == null)
        {
            printerInfo.disconnect();
            return -1;
        }

        // Download key code in RAM
        keyCodesInRAMData = retrieveLogoData(printerInfo, getDownloadedKeyCodeinRAMCmd);
        if (keyCodesInRAMData == null)
        {
            printerInfo.disconnect();
            return -1;
        }

        // Top logo setting
        topLogoSettingData = retrieveLogoData(printerInfo, getTopLogoSettingCmd);
        if (topLogoSettingData == null)
        {
            printerInfo.disconnect();
            return -1;
        }

        // Bottom logo setting
        bottomLogoSettingData = retrieveLogoData(printerInfo, getBottomLogoSettingCmd);
        if (bottomLogoSettingData == null)
        {
            printerInfo.disconnect();
            return -1;
        }

        // Top logo extended setting
        topLogoExtendedSettingData = retrieveLogoData(printerInfo, getTopLogoExtendedSettingCmd);
        if (topLogoExtendedSettingData == null)
        {
            printerInfo.disconnect();
            return -1;
        }

        // Watermark setting
        watermarkSettingData = retrieveLogoData(printerInfo, getWatermarkSettingCmd);
        // The watermark reply is optional. A one-byte array fails every length > 5 test below, so
        // no entry gets marked as watermark.
        if (watermarkSettingData == null) watermarkSettingData = new byte[] {0};

        // Top / Bottom logo enabled /disabled
        byte[] topbotLogoEnabledStatus = new byte[2];
        // The query replies above already return null on this interface, so this check matters
        // only if that order changes.
        if ( printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER )
        {
            return -1;
        }
        else
        {
            printerInfo.send(getIsTopLogoEnableCmd, getIsTopLogoEnableCmd.length, 10000);
            printerInfo.send(getIsBottomLogoEnableCmd, getIsBottomLogoEnableCmd.length, 10000);
        }

        // Expects two bytes in total, the top status first and then the bottom status, whether
        // they arrive in one read or two. A read that returns more than fits in the 2-byte array
        // makes arraycopy throw, and that exception is not caught.
        for ( int totalrcvData = 0;
              totalrcvData < 2; )
        {
            byte[]          rcveDataTmp = new byte[1024];
            long                         receiveData = printerInfo.receive( rcveDataTmp, rcveDataTmp.length, 10000 );
            if ( receiveData <= 0 )
            {
                printerInfo.disconnect();
                return -1;
            }

            System.arraycopy( rcveDataTmp, 0, topbotLogoEnabledStatus, totalrcvData, (int)receiveData );
            // Count up received data.
            totalrcvData += (int)receiveData;
        }

        // Everything after this point only parses the buffers already read, so the port can be
        // released here.
        printerInfo.disconnect(); // disconnect from the printer

        // 3. CONSTRUCT THE LOGO INFO INTO LIST OF LOGO

        int logoCnt = 0; // counter for how many logos

        // 3.1 PUT THE LOGO INFO FROM FLASH
        if (keyCodesInFlashData.length > 4)
        {
            try
            {
                // Key code pairs start at index 3 and end before the final byte, which is the 0x00
                // terminator. An 8-byte reply yields pairs at 3,4 and 5,6. A reply of 4 bytes or
                // fewer holds no pair and is skipped.
                for ( int index = 3;
                      index < keyCodesInFlashData.length - 1; index += 2 )
                {
                    // The name uses the signed byte values (0xC8 prints as -56), while keyCode1
                    // and keyCode2 are stored as 0 to 255.
                    ImageInformation fileInfo = new ImageInformation("Downloaded Logo Flash #" + keyCodesInFlashData[index] + "_" + keyCodesInFlashData[index + 1], 0, 0, 0, ImageConversionType.GRAYSCALE);
                    fileInfo.memory = TargetMemory.FLASH;
                    fileInfo.keyCode1 = (int) keyCodesInFlashData[index] & 0xFF;
                    fileInfo.keyCode2 = (int) keyCodesInFlashData[index+1] & 0xFF; // unsigned key code

                    if (topLogoSettingData.length > 5)
                    {
                        try
                        {
                            if ((topLogoSettingData[5] == fileInfo.keyCode1) && (topLogoSettingData[6] == fileInfo.keyCode2))
                            {
                                fileInfo.isSetAsTopLogo = true;
                                // The first status byte applies to the top logo and the second to
                                // the bottom logo; only the value 1 counts as enabled.
                                fileInfo.isTopLogoEnable = topbotLogoEnabledStatus[0] == 0x1;
                                // The alignment is sent as an ASCII digit, so subtracting 0x30
                                // turns '2' into index 2.
                                fileInfo.topLogoAlignment = LogoAlignment.fromIndex(topLogoSettingData[7] - 0x30);
                                fileInfo.topLogoRemovedLinesNumber = (int) topLogoSettingData[8] & 0xFF;

                                // Bytes 5 to 9 follow the flag order used in
                                // getEnableDisableTopLogoCommand; '1' (0x31) means set.
                                fileInfo.isPrintTopLogoAtPaperFeed = topLogoExtendedSettingData[5] == 0x31;
                                fileInfo.isPrintTopLogoAtPowerOn = topLogoExtendedSettingData[6] == 0x31;
                                fileInfo.isPrintTopLogoAtCoverClose = topLogoExtendedSettingData[7] == 0x31;
                                fileInfo.isPrintTopLogoAtClearBuffer = topLogoExtendedSettingData[8] == 0x31;
                                fileInfo.isPrintTopLogoAtFeedButtonPressed = topLogoExtendedSettingData[9] == 0x31;
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    if (bottomLogoSettingData.length > 5)
                    {
                        try
                        {
                            if ((bottomLogoSettingData[5] == fileInfo.keyCode1) && (bottomLogoSettingData[6] == fileInfo.keyCode2))
                            {
                                fileInfo.isSetAsBottomLogo = true;
                                fileInfo.isBottomLogoEnable = topbotLogoEnabledStatus[1] == 0x1;
                                fileInfo.bottomLogoAlignment = LogoAlignment.fromIndex(bottomLogoSettingData[7] - 0x30);
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    if (watermarkSettingData.length > 5) {
                        try {
                            // The watermark counts as set only when byte 2 is '1' and bytes 3 and
                            // 4 match this entry's key codes.
                            if ((watermarkSettingData[2] == 0x31) && (watermarkSettingData[3] == fileInfo.keyCode1) && (watermarkSettingData[4] == fileInfo.keyCode2)) {
                                fileInfo.isSetAsWatermark = true;
                                fileInfo.watermarkAlignment = LogoAlignment.fromIndex(watermarkSettingData[5] - 0x30);
                                fileInfo.isWatermarkPrintAsDoubleWidth = watermarkSettingData[6] == 0x33;
                                fileInfo.isWatermarkPrintAsDoubleHeight = watermarkSettingData[7] == 0x32;

                                // The offset is read as ASCII digits from index 9 up to, but not
                                // including, the final terminator byte: a 13-byte reply gives 3
                                // digits at 9 to 11. A non-numeric string throws inside the try,
                                // and the fields set above stay set.
                                int offsetLength = watermarkSettingData.length - 10;
                                String offsetStr = CommonFunction.bytesArrayToAsciiString(watermarkSettingData, 9, offsetLength);
                                fileInfo.watermarkOffset = Integer.valueOf(offsetStr);
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    // Entries are added after all three checks, so a failed check only drops that
                    // setting, not the logo.
                    fileInfo.isFromPrinter = true;
                    imageList.add(fileInfo);
                    logoCnt++;
                }
            }
            catch (Exception e)
            {

            }
        }

        // 3.2 PUT THE LOGO INFO FROM RAM
        if (keyCodesInRAMData.length > 4)
        {
            try {
                for ( int index = 3;
                      index < keyCodesInRAMData.length - 1; index += 2 )
                {
                    // Same parsing as the flash section, except that entries are marked as RAM and
                    // named accordingly.
                    ImageInformation fileInfo = new ImageInformation("Downloaded Logo RAM #" + keyCodesInRAMData[index] + "_" + keyCodesInRAMData[index + 1], 0, 0, 0, ImageConversionType.GRAYSCALE);
                    fileInfo.memory = TargetMemory.RAM;
                    fileInfo.keyCode1 = (int) keyCodesInRAMData[index] & 0xFF;
                    fileInfo.keyCode2 = (int) keyCodesInRAMData[index+1] & 0xFF; // unsigned key code

                    if (topLogoSettingData.length > 5) {
                        try {
                            if ((topLogoSettingData[5] == fileInfo.keyCode1) && (topLogoSettingData[6] == fileInfo.keyCode2))
                            {
                                fileInfo.isSetAsTopLogo = true;
                                fileInfo.isTopLogoEnable = topbotLogoEnabledStatus[0] == 0x1;
                                fileInfo.topLogoAlignment = LogoAlignment.fromIndex(topLogoSettingData[7] - 0x30);
                                fileInfo.topLogoRemovedLinesNumber = (int) topLogoSettingData[8] & 0xFF;

                                fileInfo.isPrintTopLogoAtPaperFeed = topLogoExtendedSettingData[5] == 0x31;
                                fileInfo.isPrintTopLogoAtPowerOn = topLogoExtendedSettingData[6] == 0x31;
                                fileInfo.isPrintTopLogoAtCoverClose = topLogoExtendedSettingData[7] == 0x31;
                                fileInfo.isPrintTopLogoAtClearBuffer = topLogoExtendedSettingData[8] == 0x31;
                                fileInfo.isPrintTopLogoAtFeedButtonPressed = topLogoExtendedSettingData[9] == 0x31;
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    if (bottomLogoSettingData.length > 5) {
                        try {
                            if ((bottomLogoSettingData[5] == fileInfo.keyCode1) && (bottomLogoSettingData[6] == fileInfo.keyCode2))
                            {
                                fileInfo.isSetAsBottomLogo = true;
                                fileInfo.isBottomLogoEnable = topbotLogoEnabledStatus[1] == 0x1;
                                fileInfo.bottomLogoAlignment = LogoAlignment.fromIndex(bottomLogoSettingData[7] - 0x30);
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    if (watermarkSettingData.length > 5) {
                        try {
                            if ((watermarkSettingData[2] == 0x31) && (watermarkSettingData[3] == fileInfo.keyCode1) && (watermarkSettingData[4] == fileInfo.keyCode2))
                            {
                                fileInfo.isSetAsWatermark = true;
                                fileInfo.watermarkAlignment = LogoAlignment.fromIndex(watermarkSettingData[5] - 0x30);
                                fileInfo.isWatermarkPrintAsDoubleWidth = watermarkSettingData[6] == 0x33;
                                fileInfo.isWatermarkPrintAsDoubleHeight = watermarkSettingData[7] == 0x32;

                                int offsetLength = watermarkSettingData.length - 10;
                                String offsetStr = CommonFunction.bytesArrayToAsciiString(watermarkSettingData, 9, offsetLength);
                                fileInfo.watermarkOffset = Integer.valueOf(offsetStr);
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    fileInfo.isFromPrinter = true;
                    imageList.add(fileInfo);
                    logoCnt++;
                }
            }
            catch (Exception e)
            {

            }
        }

        return 0;
    }

    /**
     * Returns 0 when connecting fails, when the query fails, or when the reply is shorter than 3
     * bytes; otherwise it returns the decimal number the reply spells out.
     */
    public int retrieveMemoryCapacity(PrinterInformation printerInfo)
    {
        int     capacity = 0;

        byte[]      transmitMemoryCapacityCmd = new byte[]{ 0x1D, '(', 'L', 2, 0, '0', 0 };
        byte[]      sizeData = null;

        int                     initRet = 0;
        // 1. CONNECT TO THE PRINTER

        try
        {
            // A negative connect result disconnects and returns 0; an exception returns 0 without
            // disconnecting.
            if (printerInfo.connectToThis(1000) < 0)
            {
                printerInfo.disconnect();
                return 0;
            }
        }
        catch (Exception ex)
        {
            return 0;
        }

        printerInfo.clearReceiveBuffer();

        // 2. SEND THE COMMAND TO RECEIVE MEMORY INFO
        sizeData = retrieveLogoData(printerInfo, transmitMemoryCapacityCmd);

        // 3. DISCONNECT THE PRINTER
        printerInfo.disconnect();

        // A 3-byte reply passes this test but holds no digits, so the result is still 0.
        if (sizeData == null || sizeData.length < 3) return 0;

        // Reverse the data order so the lowest digit comes first
        byte[]      reverseData = new byte[sizeData.length];
        // After reversing, index 0 holds the terminator and the digits follow, least significant
        // first. For a reply x, y, '1', '2', '8', 0x00 the reversed array is 0x00, '8', '2', '1',
        // y, x.
        for ( int remaining = sizeData.length, i=0; i<sizeData.length; i++, remaining-- )
        {
            reverseData[remaining - 1] = sizeData[i];
        }

        sizeData = reverseData;

        // Get the read result and convert to int
        for ( int index = 1;
              index < sizeData.length - 2; index++ )
        {
            // Uses indexes 1 to length - 3, so the first two bytes of the original reply never
            // count. In the example the sum is 8 * 1 + 2 * 10 + 1 * 100 = 128.
            capacity += ((int) sizeData[index] - 0x30) * (int) Math.pow(10.0, index - 1);
        }

        return capacity;
    }

    /**
     * Same connect, query and parse sequence as retrieveMemoryCapacity, returning 0 on the same
     * failures; only the query's last byte differs by memory.
     */
    public int retrieveRemainingMemory(PrinterInformation printerInfo, TargetMemory memory)
    {
        int             remainingSize = 0;

        byte[]      transmitRemainingMemoryCmd = new byte[]{ 0x1D, '(', 'L', 2, 0, '0', /* 6 */0 };
        // FLASH sends 0x03 and any other memory sends 0x04.
        transmitRemainingMemoryCmd[6] = memory == TargetMemory.FLASH ? (byte) 0x03 : (byte) 0x04;
        byte[]      sizeData = null;
        int                     initRet = 0;

        // 1. CONNECT TO THE PRINTER
        try
        {

            if (printerInfo.connectToThis(1000) < 0)
            {
                printerInfo.disconnect();
                return 0;
            }
        }
        catch (Exception ex)
        {
            return 0;
        }

        printerInfo.clearReceiveBuffer();

        // 2. SEND THE COMMAND TO RECEIVE MEMORY INFO
        sizeData = retrieveLogoData(printerInfo, transmitRemainingMemoryCmd);

        // 3. DISCONNECT THE PRINTER
        printerInfo.disconnect();

        if (sizeData == null || sizeData.length < 3) return 0;

        // Reverse the data order so the lowest digit comes first
        byte[]      reverseData = new byte[sizeData.length];
        for ( int remaining = sizeData.length, i=0; i<sizeData.length; i++, remaining-- )
        {
            reverseData[remaining - 1] = sizeData[i];
        }
        sizeData = reverseData;

        // Get the read result and convert to int
        for ( int index = 1;
              index < sizeData.length - 2; index++ )
        {
            // Decimal digits are summed with weights 1, 10, 100 and so on, as in
            // retrieveMemoryCapacity.
            remainingSize += ((int) sizeData[index] - 0x30) * (int) Math.pow(10.0, index - 1);
        }

        return remainingSize;
    }

    /**
     * Maps type 1 to error, 2 to warning, 4 to info and 8 to trace; any other value logs as info.
     * Only the info and trace calls pass the hint on.
     */
    private void writeLog( FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String message )
    {
        if( mTecLog != null )
        {
            switch( type )
            {
                case 1:
                    // Error logging
                    mTecLog.logError( funcNum.getValue(), message );
                    break;

                case 2:
                    // Warning logging
                    mTecLog.logWarn( funcNum.getValue(), message );
                    break;

                case 4:
                    // Higher logging
                    mTecLog.logInfo( hint, funcNum.getValue(), message );
                    break;

                case 8:
                    // More Higher logging
                    mTecLog.logTrace( hint, funcNum.getValue(), message );
                    break;

                default:
                    mTecLog.logInfo( hint, funcNum.getValue(), message );
                    break;
            }
        }
    }
}
