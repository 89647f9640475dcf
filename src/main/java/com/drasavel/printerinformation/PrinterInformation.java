/*
 * Represents one printer reachable over USB, serial or Ethernet, holding its connection parameters
 * and the identity read back from it (model type, serial number, firmware version). All port
 * traffic goes through a CmnInterfaceJni handle in a fixed order: connectToThis initialises and
 * locks the port, send/receive/realTimeTransfer exchange bytes, and disconnect unlocks and closes.
 * Each query (getPrinterType, getMainFWVersion, updateSerialNumber, getEthernetMacAddress) opens
 * its own connection, sends a short command, parses a fixed-length reply and disconnects, and
 * updateInformation chains these queries. The flags mIsHasBeenInit and mIsLocked record what has
 * been opened, so disconnect undoes only that. Ethernet discovery and HTTP basic authentication
 * are also offered, and logging goes to an optional TECJLog.
 */
package com.drasavel.printerinformation;

import cmn.comm.intf.CmnInterfaceJni;
import cmn.comm.intf.ICmnIntfConst;

import com.drasavel.printerinformation.EthernetPrinter.EthernetPrinterInformation;
import com.drasavel.printerinformation.SerialPrinter.DataBit;
import com.drasavel.printerinformation.SerialPrinter.FlowControl;
import com.drasavel.printerinformation.SerialPrinter.Parity;
import com.drasavel.printerinformation.SerialPrinter.SerialPrinterInformation;
import com.drasavel.printerinformation.SerialPrinter.StopBit;
import com.drasavel.printerinformation.USBPrinter.UsbPrinterInformation;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * Callers read the public fields directly, so the query methods report their results partly by
 * writing these fields rather than only through return values.
 */
public class PrinterInformation {

    /**
     * Native interface handle used for every port operation; most constructors put a new one in
     * place when given null, but the single-argument constructor stores whatever is passed.
     */
    private CmnInterfaceJni mTecIf;
    /**
     * Optional logger; while it is null, writeLog discards every message.
     */
    private TECJLog mTecLog;

    /**
     * Cached interface-logging settings, written by the three-argument setInterfaceLogParameter
     * and applied again by the no-argument overload at the start of every connectToThis.
     */
    private boolean isLogEnable = false;
    private int logLevel = 0x00;
    private String logPath = "";
    private int logCount = 0;

    private static final int INTERFACE_BUSY = 231;
    private static final int INTERFACE_SERVICE_PIPE_CLOSED = 231;
    private static final int INTERFACE_SERVICE_SYNCRONIZATION_MISS = 109;
    
    /**
     * Set by connectToThis only after the interface init returns 0; disconnect calls closePort
     * only while it is true and then clears it.
     */
    private boolean mIsHasBeenInit = false;

    /**
     * True only when the last lockPort call returned 0; disconnect calls unlockPort only while it
     * is set.
     */
    private boolean mIsLocked = false;

    /**
     * Only the info object that matches interfaceType is filled by the constructors, and
     * connectToThis and getDetails read only that one.
     */
    public PrinterType type;
    public PrinterInterface interfaceType;
    public String serialNumber;
    public UsbPrinterInformation    usbPrinter;
    public SerialPrinterInformation serialPrinter;
    public EthernetPrinterInformation ethernetPrinter;
    
    public String[] CurrentFWVersion;
    /**
     * Two-character slices of the firmware reply, written by getMainFWVersion only when the reply
     * is present.
     */
    public String MinorMainFwVersion;
    public String MajorMainFwVersion;
    
    /**
     * Becomes true only after getMainFWVersion has parsed a minor version; clone copies it.
     */
    public boolean isGetFWVersionComplete = false;
    /**
     * Not read anywhere in this class except by clone, which copies it.
     */
    public boolean isSelected = false;
    
    /**
     * Leaves interfaceType, type and all three info objects null, so a caller must assign those
     * public fields before any port method reads them.
     */
    public PrinterInformation() {
        mTecIf = new CmnInterfaceJni();
        serialNumber = "";
    }

    /**
     * Shares the handle it is given; unlike the other constructors, it does not replace a null
     * argument.
     */
    public PrinterInformation(CmnInterfaceJni tecIf) {
        mTecIf = tecIf;
        serialNumber = "";
    }
    
    /**
     * For USB, getPrinterType returns at once with usbPrinter's own classification and opens no
     * port, so building the object does no I/O; the serialNumber argument goes only into
     * usbPrinter.
     */
    public PrinterInformation(CmnInterfaceJni tecIf, int vid, int pid, String serialNumber) {
        mTecIf = tecIf == null ? new CmnInterfaceJni() : tecIf;
        usbPrinter = new UsbPrinterInformation(vid, pid, serialNumber);
        interfaceType = PrinterInterface.USB;
        type = getPrinterType();
        this.serialNumber = "";
    }

    /**
     * Copies only vid and pid from the given object into a new UsbPrinterInformation, so later
     * changes to the argument do not affect this instance.
     */
    public PrinterInformation(CmnInterfaceJni tecIf, UsbPrinterInformation usbPrinterInfo) {
        mTecIf = tecIf == null ? new CmnInterfaceJni() : tecIf;
        usbPrinter = new UsbPrinterInformation(usbPrinterInfo.vid, usbPrinterInfo.pid, this.serialNumber);
        interfaceType = PrinterInterface.USB;
        type = getPrinterType();
        this.serialNumber = "";
    }


    /**
     * Because getPrinterType connects, sends the ID query and disconnects for serial ports, this
     * constructor blocks on port I/O and leaves type UNKNOWN when no printer answers.
     */
    public PrinterInformation(CmnInterfaceJni tecIf, String comport, int baudrate, DataBit databit, StopBit stopbit, Parity parity,
            FlowControl flowcontrol) {
        mTecIf = tecIf == null ? new CmnInterfaceJni() : tecIf;
        serialPrinter = new SerialPrinterInformation(comport, baudrate, databit, stopbit, parity, flowcontrol);
        interfaceType = PrinterInterface.SERIAL;
        type = getPrinterType();
        this.serialNumber = "";
    }


    /**
     * Keeps a reference to the given object rather than a copy, so both owners see later changes
     * to the settings.
     */
    public PrinterInformation(CmnInterfaceJni tecIf, SerialPrinterInformation serialPrinterInfo) {
        mTecIf = tecIf == null ? new CmnInterfaceJni() : tecIf;
        serialPrinter = serialPrinterInfo;
        interfaceType = PrinterInterface.SERIAL;
        type = getPrinterType();
        this.serialNumber = "";
    }


    /**
     * Type detection here first checks that the host is reachable and then makes up to five
     * connect attempts, so the constructor can take several seconds to return.
     */
    public PrinterInformation(CmnInterfaceJni tecIf, String ipAddress, int tcpPort, int udpPort) {
        mTecIf = tecIf == null ? new CmnInterfaceJni() : tecIf;
        ethernetPrinter = new EthernetPrinterInformation(ipAddress, tcpPort, udpPort);
        interfaceType = PrinterInterface.ETHERNET;
        type = getPrinterType();
        this.serialNumber = "";
    }    

    /**
     * Stores the given object by reference, so a password later written by tcpAuthentification
     * lands in the caller's object as well.
     */
    public PrinterInformation(CmnInterfaceJni tecIf, EthernetPrinterInformation ethernetPrinterInfo) {
        mTecIf = tecIf== null ? new CmnInterfaceJni() : tecIf;
        ethernetPrinter = ethernetPrinterInfo;
        interfaceType = PrinterInterface.ETHERNET;
        type = getPrinterType();        
        this.serialNumber = "";
    }
    
    
    /**
     * Passing null turns off all logging from this instance.
     */
    public void setLog(TECJLog teclog) {
        this.mTecLog = teclog;
    }
    
    /**
     * When logging is disabled it sends level 0 and an empty file name, but it still passes the
     * cached file count on.
     */
    public void setInterfaceLogParameter() {
        if (isLogEnable) {           
            mTecIf.initLogFilename(this.logPath);
            mTecIf.initLogLevel(this.logLevel);
            mTecIf.initLogFileCount(this.logCount);
        }
        else {
            mTecIf.initLogLevel(0x00);
            mTecIf.initLogFilename("");
            mTecIf.initLogFileCount(this.logCount);
        }
    }
    
    
    /**
     * Enabling sets the level to 0xFF and derives the file name from path; disabling stores level
     * 0 and "", e.g. (false, "x", 3) caches level 0, path "" and count 3. The settings take effect
     * on the handle at once and are kept for replay on the next connect.
     */
    public void setInterfaceLogParameter(boolean isEnable, String path, int maxCount) {
            isLogEnable = isEnable;            
            logLevel = isEnable ? 0xFF : 0x00;
            logPath = isEnable ? CommonFunction.getLogFileNameForTecInterface(path) : "";
            logCount = maxCount; 
            
            mTecIf.initLogFilename(this.logPath);
            mTecIf.initLogLevel(this.logLevel);
            mTecIf.initLogFileCount(this.logCount);
    }
    
    
    /**
     * USB delegates to usbPrinter. Ethernet first checks reachability and retries connecting,
     * while serial connects once. The method then sends the three-byte ID query, reads a
     * seven-byte reply, disconnects and maps the reply to a model, returning UNKNOWN at any failed
     * step.
     */
    public PrinterType getPrinterType() {
        this.writeLog(FunctionNum.GET_PRINTER_TYPE_BASED_ON_ID, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get printer type"));
        if (interfaceType == PrinterInterface.USB)
            {
                PrinterType prtType = usbPrinter.getPrinterType();
                writeLog(FunctionNum.GET_PRINTER_TYPE_BASED_ON_ID, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get printer type. Type : %s", prtType.getValue()));
                return prtType;            
            }
        // Every branch overwrites this starting value before it is checked.
        long res = 0;
        if (interfaceType == PrinterInterface.ETHERNET)
        {
            // Starting at -1 forces the retry loop below to run at least once.
            res = -1;
            int errorCount = 0;
            try
            {
                // Host lookup, the 1000 ms reachability probe and the sleeps all run inside this
                // try block, so any exception from them yields UNKNOWN.
                InetAddress Address = InetAddress.getByName(ethernetPrinter.ipAddress);
                boolean reachable = Address.isReachable(1000);       
                if (!(reachable))
                {
                    writeLog(FunctionNum.GET_PRINTER_TYPE_BASED_ON_ID, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get printer type from PID. Res : %d", res));
                    return PrinterType.UNKNOWN;
                }
                // A sleep of 500 ms follows every attempt, including the successful one; if all
                // five attempts fail, the last non-zero result falls through to the check below.
                while (res != 0 && errorCount < 5  ) {
                    res = this.connectToThis(1000);        
                    Thread.sleep(500);
                    errorCount++;
                }
            }
            catch(Exception e) {
                writeLog(FunctionNum.GET_PRINTER_TYPE_BASED_ON_ID, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get printer type from PID. Res : %d", res));
                return PrinterType.UNKNOWN;
            }
        }
        else
        {
            res = this.connectToThis(1000);        
        }
        // A RET_LOCK_SAME result is accepted like 0 and the query goes ahead; any other non-zero
        // result disconnects first and then reports UNKNOWN.
        if (res != 0 && res != ICmnIntfConst.RET_LOCK_SAME) {
            writeLog(FunctionNum.GET_PRINTER_TYPE_BASED_ON_ID, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get printer type from PID. Res : %d", res));
            this.disconnect();
            return PrinterType.UNKNOWN;
        }

        // Draining stale input first makes sure the seven bytes read next are the reply to this
        // query.
        this.clearReceiveBuffer();
        byte[] getPrinterIdCmd = new byte[] { 0x1D, 0x49, 0x43 };
        byte[] recvBuff = new byte[7];

        // send returns the count the interface reports; anything other than 3 counts as a failed
        // write.
        res = this.send(getPrinterIdCmd, getPrinterIdCmd.length, 1000);
        if (res != getPrinterIdCmd.length) {
            writeLog(FunctionNum.GET_PRINTER_TYPE_BASED_ON_ID, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get printer type. Res : %d", res));
            this.disconnect();
            return PrinterType.UNKNOWN;
        }

        // Only one receive is made, so a reply split across reads (fewer than 7 bytes in the first
        // chunk) is treated as no answer.
        res = this.receive(recvBuff, recvBuff.length, 1000);
        if (res < 7) {
            writeLog(FunctionNum.GET_PRINTER_TYPE_BASED_ON_ID, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get printer type. Res : %d", res));
            this.disconnect();
            return PrinterType.UNKNOWN;
        }

        writeLog(FunctionNum.GET_PRINTER_TYPE_BASED_ON_ID, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get printer type. Res : %d", res));

        // Disconnecting before parsing works because parsing uses only the local buffer.
        this.disconnect();

        return getPrinterTypeBasedOnId(recvBuff);
    }

    /**
     * With the seven-byte reply, bytes 1 to 5 become a five-character ASCII string that is
     * compared case-insensitively. For example, the bytes ?,'p','1','3','0','0',? give "p1300",
     * which maps to DN_PN1300.
     */
    private PrinterType getPrinterTypeBasedOnId(byte[] printerId) {
        // First and last bytes are not included
        String tempPrinterIDstr = "";
        // The input must be at least 2 bytes long, or this allocation fails with a negative size;
        // getPrinterType always passes 7.
        byte[] printerTypeId = new byte[printerId.length - 2];
        try {
            for (int index = 1; index < printerId.length - 1; index++) {
                printerTypeId[index - 1] = printerId[index];
            }
            // Every Java platform must support US-ASCII, so the catch branch below is not reached
            // in practice.
            tempPrinterIDstr = new String(printerTypeId, "US-ASCII");
            writeLog(FunctionNum.GET_PRINTER_TYPE_BASED_ON_ID, 8, IJLog.LOG_HINT.FUNC_END, String.format("Get printer type based on ID. Id : %s", tempPrinterIDstr));
        }
        catch (UnsupportedEncodingException ex) {
            writeLog(FunctionNum.GET_PRINTER_TYPE_BASED_ON_ID, 8, IJLog.LOG_HINT.FUNC_END, String.format("Get printer type based on ID. Id : %s.Error:%s", tempPrinterIDstr, ex.getMessage()));
            return PrinterType.UNKNOWN;
        }

        if (tempPrinterIDstr.equalsIgnoreCase("P1200")) {
            return PrinterType.DN_PN1200;
        }
        if (tempPrinterIDstr.equalsIgnoreCase("P1300")) {
            return PrinterType.DN_PN1300;
        }
        
        return PrinterType.UNKNOWN;
    }

    /**
     * Returns "" when interfaceType is null, because none of the three branches then runs.
     */
    public String getDetails() {
        String details = "";
        if (interfaceType == PrinterInterface.USB) {
            details = usbPrinter.getDetails();
        }
        if (interfaceType == PrinterInterface.SERIAL) {
            details = serialPrinter.getDetails();
        }        
        if (interfaceType == PrinterInterface.ETHERNET) {
            details = ethernetPrinter.getDetails();
        }
        return details;

    }

    /**
     * Records whether the lock is held so that disconnect knows whether to release it; 0 means the
     * lock was taken.
     */
    public long lock(int timeOut) {
        long res = 0;
        res = mTecIf.lockPort(timeOut);
        mIsLocked = res == 0;
        writeLog(FunctionNum.LOCK, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Lock Port Res : %d", res));
        return res;
    }

    /**
     * Clears mIsLocked whatever unlockPort returns, after a 100 ms pause.
     */
    public long unlock() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        long res = 0;
        res = mTecIf.unlockPort();
        mIsLocked = false;
        writeLog(FunctionNum.UNLOCK, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Unlock port"));
        return res;
    }

    /**
     * Applies the cached log settings, then initialises the interface named by interfaceType,
     * retrying while init reports a positive result. On init result 0 it marks the port as
     * initialised and locks it with timeOut. The return value is the init result when init fails,
     * otherwise the lockPort result, so 0 means both steps succeeded.
     */
    public long connectToThis(int timeOut) {
        writeLog(FunctionNum.CONNECT_TO_THIS, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Connect. Timeout : %d. Interface : %s", timeOut, interfaceType.getValue()));
        this.setInterfaceLogParameter();
        long res = -1;
        // A single counter serves all three branches, but only one branch runs. If the printer
        // stays busy, there are 10 init calls, each followed by a 500 ms sleep, about 5 s in all.
        int retry = 10;     
        
        if (interfaceType == PrinterInterface.USB) {
            writeLog(FunctionNum.CONNECT_TO_THIS, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Init as Usb. Vid : %d. Pid : %d", usbPrinter.vid, usbPrinter.pid));
            do {
                // The second call with "mi_00" is made only when the plain call returns a negative
                // value.
                res = mTecIf.initUsb(usbPrinter.vid, usbPrinter.pid, "");
                if ( res < 0 ) {
                    res = mTecIf.initUsb(usbPrinter.vid, usbPrinter.pid, "mi_00");
                }
                // A positive result is logged as busy and retried; zero or a negative value ends
                // the loop at once.
                if (res > 0) {
                    writeLog(FunctionNum.CONNECT_TO_THIS, 4, IJLog.LOG_HINT.MSG_INFO,  String.format("Busy... RetryCount:%d",retry));
                } else {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            } while (--retry > 0);
        }
        if (interfaceType == PrinterInterface.SERIAL) {
            writeLog(FunctionNum.CONNECT_TO_THIS, 4, IJLog.LOG_HINT.MSG_INFO, 
                    String.format("Init as Serial. %s:%d,%d,%d,%d,%d", 
                            serialPrinter.comport, 
                            serialPrinter.baudrate, 
                            serialPrinter.databit.getValue(), 
                            serialPrinter.parity.getValue(), 
                            serialPrinter.stopbit.getValue(), 
                            serialPrinter.flowcontrol.getValue()));

            do {
                res =  mTecIf.initSerial(
                        serialPrinter.comport, 
                        serialPrinter.baudrate, 
                        serialPrinter.databit.getValue(), 
                        serialPrinter.parity.getValue(), 
                        serialPrinter.stopbit.getValue(), 
                        serialPrinter.flowcontrol.getValue());
                if (res > 0) {
                    writeLog(FunctionNum.CONNECT_TO_THIS, 4, IJLog.LOG_HINT.MSG_INFO,  String.format("Busy... RetryCount:%d",retry) );
                } else {
                    break;
                }

                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            } while (--retry > 0);
        }        
        if (interfaceType == PrinterInterface.ETHERNET) {
            writeLog(FunctionNum.CONNECT_TO_THIS, 4, IJLog.LOG_HINT.MSG_INFO, 
                    String.format("Init as Ethernet. ip: %s, tcp: %d, udp: %d", 
                            ethernetPrinter.ipAddress, 
                            ethernetPrinter.tcpPort, 
                            ethernetPrinter.udpPort));
            do {
                res =  mTecIf.initEthernet(
                            ethernetPrinter.ipAddress, 
                            ethernetPrinter.tcpPort, 
                            ethernetPrinter.udpPort);
                if (res > 0) {
                    writeLog(FunctionNum.CONNECT_TO_THIS, 4, IJLog.LOG_HINT.MSG_INFO,  String.format("Busy... RetryCount:%d",retry));
                } else {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }while (--retry > 0);
        }
        writeLog(FunctionNum.CONNECT_TO_THIS, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Init interface. Res : %d", res));

        // A negative result, or a positive one still present after all retries, is returned as is,
        // and mIsHasBeenInit stays false, so disconnect will not call closePort.
        if (res != 0) {
            writeLog(FunctionNum.CONNECT_TO_THIS, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Connect. Res : %d", res));
            return res;
        }

        // Marking the port before locking it means disconnect still closes the port when the lock
        // fails.
        mIsHasBeenInit = true;
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        // The lock result is returned to the caller; callers treat 0, and some also
        // ICmnIntfConst.RET_LOCK_SAME, as connected.
        res = mTecIf.lockPort(timeOut);
        mIsLocked = res == 0;
        writeLog(FunctionNum.CONNECT_TO_THIS, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Lock Port Res : %d", res));

        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Sends the first length bytes of data.
     */
    public long send(byte[] data, int length, int timeout) {
        return send(data, 0, length, timeout);
    }    

    /**
     * Copies data[index .. index+length) into a buffer of its own and sends it, retrying on
     * non-positive results. The last sendData result is returned, which callers compare with the
     * requested length.
     */
    public long send(byte[] data, int index, int length, int timeout) {
        writeLog(FunctionNum.SEND, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Send : index = %d, length = %d, timeout = %d", index, length, timeout));
        long res = 0;
        int retryCount = 5;
        byte[] sendBuff = new byte[length];
        
        try {
            System.arraycopy(data, index, sendBuff, 0, length);
        } catch (Exception e) {            
        }
        
        // Trace: retryCount starts at 5 and the loop breaks after a failure once it reaches 0, so
        // there are at most 6 sendData calls with a 100 ms sleep between each pair.
        while (true) {
            res = mTecIf.sendData(sendBuff, length, timeout);
            if (res > 0) {
                break;
            }
            if (retryCount <= 0) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            retryCount--;
        }
        
        // The model name is logged only for the two known types; every other value, including
        // null, is logged as UNKNOWN, so type.getValue() is never called on null.
        if (type == PrinterType.DN_PN1200 || type == PrinterType.DN_PN1300) {
            writeLog(FunctionNum.SEND, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Send Data(to %s,%s): %s", type.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(sendBuff)));
        } else {
            writeLog(FunctionNum.SEND, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Send Data(to %s,%s): %s", PrinterType.UNKNOWN.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(sendBuff)));
        }
        
        writeLog(FunctionNum.SEND, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Send : res = %d", res));
        return res;
    }

    /**
     * Polls readData until it returns a non-zero value or the elapsed time reaches timeout in
     * milliseconds, passing the remaining time to each call and sleeping 150 ms after an empty
     * read. Only the first non-zero chunk is returned, so callers that need a fixed length must
     * loop themselves.
     */
    public long receive(byte[] recvdata, int rcvlength, int timeout) {
        writeLog(FunctionNum.RECEIVE, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Receive : length = %d, timeout = %d", rcvlength, timeout));

        Date date1 = new Date();
        Date date2 = new Date();
        long timediff_ms = 0, res = 0;

        // The two Date objects are created back to back, so the elapsed time starts near 0 and the
        // loop runs at least once when timeout is positive.
        timediff_ms = date2.getTime() - date1.getTime();
        final int totalTimeout = timeout;

        while (timediff_ms < totalTimeout && res == 0) {
            timeout = (int) (totalTimeout - timediff_ms);
            String osName   = System.getProperty("os.name").toLowerCase();
            // Outside Windows, serial reads are made with a zero timeout, so the waiting is done
            // entirely by this loop's 150 ms sleeps.
            if (osName.contains("windows") == false && interfaceType == PrinterInterface.SERIAL){
                res = mTecIf.readData(recvdata, rcvlength, 0);
            }
            else{
                res = mTecIf.readData(recvdata, rcvlength, timeout);
            }

            date2 = new Date();
            timediff_ms = date2.getTime() - date1.getTime();

            if (res == 0) {
                try {
                    Thread.sleep(150);
                } catch (Exception e) {
                }
            }
        }
        
        // Only the res bytes actually read are dumped to the log.
        if (res > 0) {
            if (type == PrinterType.DN_PN1200 || type == PrinterType.DN_PN1300) {
                writeLog(FunctionNum.RECEIVE, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Received Data (from %s,%s): %s", type.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(recvdata, (int)res)));
            } else {
                writeLog(FunctionNum.RECEIVE, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Received Data (from %s,%s): %s", PrinterType.UNKNOWN.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(recvdata, (int)res)));
            }
        }
        
        // After every Ethernet receive there is an extra 300 ms pause, whatever the result.
        if (interfaceType == PrinterInterface.ETHERNET) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
            }
        }
        
        writeLog(FunctionNum.RECEIVE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Receive : res = %d", res));
        return res;
    }

    /**
     * Reads into a 1024-byte scratch buffer with a 1000 timeout and keeps reading until readData
     * returns 0 or less, logging whatever it discards. Each call therefore waits through at least
     * one read that returns nothing.
     */
    public void clearReceiveBuffer() {
        byte[] recvdata = new byte[1024];
        writeLog(FunctionNum.CLEAR_RECEIVE_BUFFER, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Clear Receive Buffer"));
        long res = mTecIf.readData(recvdata, recvdata.length, 1000);
        while (res > 0) {
            if (type == PrinterType.DN_PN1200 || type == PrinterType.DN_PN1300) {
                writeLog(FunctionNum.CLEAR_RECEIVE_BUFFER, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Received Data during clearing buffer (from %s,%s): %s", type.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(recvdata, (int)res)));
            } 
            else {
                writeLog(FunctionNum.CLEAR_RECEIVE_BUFFER, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Received Data during clearing buffer (from %s,%s): %s", PrinterType.UNKNOWN.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(recvdata, (int)res)));
            }
            res = mTecIf.readData(recvdata, recvdata.length, 1000);
        }
    }

    /**
     * Repeats realTimeCommand until it returns a non-zero value or the loop's time check ends it,
     * sleeping 150 ms after each empty result. Each pass lowers timeout by the elapsed time
     * measured from the start.
     */
    private long performRealTimeTransfer(byte[] sendData, int sendLength, byte[] rcvData, int rcvLength, int timeout) {
        Date date1 = new Date();
        Date date2 = new Date();

        long timediff_ms = 0, res = 0;

        timediff_ms = date2.getTime() - date1.getTime();
        while (timediff_ms < timeout && res == 0) {
            timeout = (int) (timeout - timediff_ms);
            res = mTecIf.realTimeCommand(sendData, sendLength, rcvData, rcvLength, timeout);

            date2 = new Date();
            timediff_ms = date2.getTime() - date1.getTime();
            if (res == 0) {
                try {
                    Thread.sleep(150);
                } catch (Exception e) {
                }
            }
        }

        return res;
    }

    /**
     * Uses one of three paths. The two known models on USB send the command as ordinary data and
     * collect the answer with receive; other non-Ethernet cases use the native real-time call
     * directly; Ethernet wraps the exchange with four extra leading bytes. Any exception is logged
     * and reported as 0.
     */
    public long realTimeTransfer(byte[] sendData, int sendLength, byte[] rcvData, int rcvLength, int timeout) {
        writeLog(FunctionNum.REAL_TIME_TRANSFER, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Real time transfer. SendLength : %d, RecLength : %d, TimeOut : %d ", sendLength, rcvLength, timeout));
        writeLog(FunctionNum.REAL_TIME_TRANSFER, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Send Real Time Command (to %s,%s): %s", type.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(sendData)));        
        try {
            long res = 0;
            if (interfaceType != PrinterInterface.ETHERNET) {
                // These printers over USB answer real time commands through the normal data channel
                if ((type == PrinterType.DN_PN1200 || type == PrinterType.DN_PN1300) && interfaceType == PrinterInterface.USB) {
                    // The full sendData array is sent; sendLength is not used on this path.
                    res = this.send(sendData, sendData.length, 1000);
                    if (res != (long)sendData.length) {
                        writeLog(FunctionNum.REAL_TIME_TRANSFER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Send real time failed. (from %s,%s): %s", type.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(rcvData, (int)res)));
                        // When the write fails, the port is closed here and the send result is
                        // returned, so the caller's later disconnect finds nothing left to undo.
                        this.disconnect();
                        return res;
                    }
                    byte[] responseTmp = new byte[1024];                        
                    int index = 0;
                    long recieveSize = 0;
                    res = 0;
                    int attempt = 0;
                    // Up to three receive calls are appended into rcvData until the total equals
                    // rcvLength. For example, with rcvLength 12, reads of 5 and 7 bytes stop after
                    // the second call with res 12.
                    do {
                        recieveSize = this.receive(responseTmp, responseTmp.length, timeout);
                        if(0 < recieveSize){
                            System.arraycopy(responseTmp, 0, rcvData, index, (int)recieveSize);
                            index = index + (int)recieveSize;
                            // After the first chunk the scratch buffer shrinks to 16 bytes, so
                            // each later receive asks for at most 16 bytes.
                            responseTmp = new byte[16];                            
                            res += recieveSize;          
                        }
                        attempt++;
                    } while(res != rcvLength && attempt < 3);
                    
                    if (res > 0) {
                        writeLog(FunctionNum.REAL_TIME_TRANSFER, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Receive Real Time (from %s,%s): %s", type.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(rcvData, (int)res)));
                    }

                    return res;
                }
                else {
                res = performRealTimeTransfer(sendData, sendLength, rcvData, rcvLength, timeout);
                    if (res > 0) {
                        writeLog(FunctionNum.REAL_TIME_TRANSFER, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Receive Real Time (from %s,%s): %s", type.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(rcvData, (int)res)));
                }

                    writeLog(FunctionNum.REAL_TIME_TRANSFER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Real time transfer. res: %d ", res));
                    return res;
                }
            }
            // The first four bytes of both buffers stay at Java's default zero; the command is
            // placed after them.
            byte[] sendBuff = new byte[sendData.length + 4];
            System.arraycopy(sendData, 0, sendBuff, 4, sendData.length);
            byte[] recvBuff = new byte[rcvData.length + 4];

            // Asks for rcvLength + 4 bytes. For example, 12 requested becomes 16 read, and bytes 4
            // to 15 are then copied into rcvData.
            res = performRealTimeTransfer(sendBuff, sendBuff.length, recvBuff, rcvLength + 4, timeout);
            // Copies rcvLength bytes whatever res is, so rcvData gets zeros for any part that was
            // not received.
            System.arraycopy(recvBuff, 4, rcvData, 0, rcvLength);
            if (res > 0) {
                writeLog(FunctionNum.REAL_TIME_TRANSFER, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Receive Real Time (from %s,%s): %s", type.getValue(), interfaceType.getValue(), CommonFunction.bytesArrayToHexString(recvBuff, (int)res)));
            }
            writeLog(FunctionNum.REAL_TIME_TRANSFER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Real time transfer. res: %d ", res));
            // The four leading bytes are taken off the count; a full 16-byte reply gives 12, while
            // a transfer that returns 0 gives -4.
            return res - 4;
        } catch (Exception ex) {
            writeLog(FunctionNum.REAL_TIME_TRANSFER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error. ex: %s . res : 0", ex.getMessage()));
        }

        return 0;
    }

    /**
     * Sleeps, unlocks only if this instance holds the lock, then closes only if it initialised the
     * port, and finally sleeps 1000 ms. Ethernet adds two 1000 ms pauses, so a disconnect takes at
     * least about 3.1 s on Ethernet and 1.1 s otherwise. With neither flag set it only sleeps and
     * returns 0.
     */
    public long disconnect() {
        writeLog(FunctionNum.DISCONNECT, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Disconnet printer"));
        long res = 0;

        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        if(interfaceType == PrinterInterface.ETHERNET){
        try {
                Thread.sleep(1000);
            } catch (Exception e) {
        }
        }

        if (mIsLocked) {            
            res = mTecIf.unlockPort();            
                mIsLocked = false;                
            }
        // If the unlock fails, the method returns before closing; mIsHasBeenInit stays true, so a
        // later disconnect will still call closePort.
        if (res != 0) {
            writeLog(FunctionNum.DISCONNECT, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Disconnet printer. Res : %d", res));
            return res;
        }
        writeLog(FunctionNum.DISCONNECT, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Unlock Success"));

        if(interfaceType == PrinterInterface.ETHERNET){
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }

        if (mIsHasBeenInit) {
            res = mTecIf.closePort();        
            mIsHasBeenInit = false;
        }        
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        writeLog(FunctionNum.DISCONNECT, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Disconnet printer. Res : %d", res));

        return res;
    }

    /**
     * Detects the type again, which opens and closes its own connection, and clears serialNumber.
     * For a known model it then reads the firmware version and the serial number, each with a
     * separate connect/disconnect cycle.
     */
    public void updateInformation() {
        writeLog(FunctionNum.UPDATE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Update printer information. Type : %s", type.getValue()));

        type = getPrinterType();

        serialNumber = "";

        if (type != PrinterType.UNKNOWN) {
            
            this.getMainFWVersion();

            this.updateSerialNumber();

        }

        writeLog(FunctionNum.UPDATE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Update printer information finished"));        
    }
    

    /**
     * Connects, sends the three-byte command and gathers receive chunks until the seven-byte reply
     * is full, then disconnects and parses it as ASCII. Major is characters 1-2 and minor is
     * characters 4-5, so the bytes "A01B02C" give major "01" and minor "02". Returns the minor
     * version, or "" on any failure.
     */
    public String getMainFWVersion() { 
        
        String mainFW = "";                
        byte[] temp = null;

        // All three branches allocate the same sizes, so the detected type has no effect on
        // parsing.
        if (type == PrinterType.DN_PN1200) {
            CurrentFWVersion = new String[7];
            temp = new byte[7];
        } else if (type == PrinterType.DN_PN1300) {
            CurrentFWVersion = new String[7];
            temp = new byte[7];            
        } else {
            CurrentFWVersion = new String[7];
            temp = new byte[7];
        }

        byte[] command = { 0x1D, 0x49, 0x41 };// command for get main fw version

        // reply and temp are the same array, so the chunks copied below fill temp.
        byte[] reply = temp;
        
        long transferRet = 0;       

        try {            
            transferRet = this.connectToThis(1000);            
            
            // Only 0 counts as connected here; unlike getPrinterType and updateSerialNumber,
            // RET_LOCK_SAME is treated as a failure.
            if (transferRet != 0) {                
                CurrentFWVersion = null;
                MinorMainFwVersion = null;
                this.disconnect();
                return "";
            }

            transferRet = this.send(command, command.length, 1000);         

            if (transferRet != command.length) {
                CurrentFWVersion = null;
                MinorMainFwVersion = null;
                this.disconnect();
                return "";
            }

            byte[] responseTmp = new byte[7];
            long recieveSize = 0;
            int totalRet = 0;

            // A read that returns 0 aborts with ""; a negative result makes arraycopy throw, and
            // the catch below also returns "".
            while (totalRet < reply.length) {
                recieveSize = this.receive(responseTmp, responseTmp.length, 1000);
                if (recieveSize == 0) {
                    CurrentFWVersion = null;
                    MinorMainFwVersion = null;
                    this.disconnect();
                    return "";
                }
                System.arraycopy(responseTmp, 0, reply, totalRet, (int)recieveSize);
                totalRet = (int)(totalRet + recieveSize);
            }

            this.disconnect();
            byte[] rawFwData = new byte[7];
            System.arraycopy(reply, 0, rawFwData, 0, 7);
            // A zero in byte 1 or byte 2 means "Not Installed", and then neither version field is
            // written, so the method returns whatever MinorMainFwVersion already held.
            if ((rawFwData[1] == 0 || rawFwData[2] == 0)){
                mainFW = "Not Installed";
            }
            else{
                mainFW = new String(rawFwData,"US-ASCII");
                MinorMainFwVersion = mainFW.substring(4, 6);
                MajorMainFwVersion = mainFW.substring(1, 3);
            }
            // The completion flag depends only on MinorMainFwVersion being non-null, which can
            // include a value left from an earlier call.
            if (MinorMainFwVersion != null) {
                isGetFWVersionComplete = true;
            }
        } catch (Exception ex) {
            CurrentFWVersion = null;
            MinorMainFwVersion = null;
            this.disconnect();
            return "";
        }        
        return MinorMainFwVersion;
    }

    
    
    /**
     * Connects, drains stale input and sends the three-byte command through realTimeTransfer,
     * which must return exactly 12 bytes; the middle 10 bytes become serialNumber as ASCII.
     * Returns 12 on success, the connect or transfer result on failure, and -9 when decoding
     * throws.
     */
    public long updateSerialNumber() {
        writeLog(FunctionNum.UPDATE_SERIAL_NUMBER, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Update serial number"));

        long res = 0;
      
        res = this.connectToThis(1000);
        if (res != 0 && res != ICmnIntfConst.RET_LOCK_SAME) {
            writeLog(FunctionNum.UPDATE_SERIAL_NUMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Connect failed, res : %d", res));
            this.disconnect();
            return res;
        }
        this.clearReceiveBuffer();
        byte[] getSerialNumberCmd = new byte[] { 0x10, 0x19, 0x23 };
        byte[] recvBuff = new byte[12];
        res = this.realTimeTransfer(getSerialNumberCmd, getSerialNumberCmd.length, recvBuff, recvBuff.length, 1000);
        // Any length other than exactly 12, shorter or negative, leaves serialNumber as it was.
        if (res != recvBuff.length) {
            writeLog(FunctionNum.UPDATE_SERIAL_NUMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Receive serial number failed. Res : %d", res));
            this.disconnect();
            return res;
        }

        byte[] serialNumberData = new byte[10];        
        try {
            // Should not include first and last byte
            System.arraycopy(recvBuff, 1, serialNumberData, 0, recvBuff.length - 2);
            serialNumber = new String(serialNumberData, "US-ASCII");                    
        } catch (Exception e) {
            serialNumber = "";
            writeLog(FunctionNum.UPDATE_SERIAL_NUMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error, e : %s", e.getMessage()));
            this.disconnect();
            return -9;
        }

        this.disconnect();

       
        writeLog(FunctionNum.UPDATE_SERIAL_NUMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Update serial number, res : %d", res));
        return res;
    }    

    /**
     * Connects, then sends a command whose three bytes depend on whether the interface is USB, and
     * expects at least 19 bytes back. The 17 bytes between the first and last are returned as an
     * ASCII string; every failure returns "".
     */
    public String getEthernetMacAddress() {
        writeLog(FunctionNum.GET_ETHERNET_MAC_ADDRESS, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get ethernet mac address"));
        String macAddress= "";
        long res = 0;

        res = this.connectToThis(1000);
        if (res != 0 && res != ICmnIntfConst.RET_LOCK_SAME) {
            writeLog(FunctionNum.GET_ETHERNET_MAC_ADDRESS, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Connect failed, res : %d", res));
            this.disconnect();
            return "";
        }

        byte[] getMacAddressCmd;
        
        if (this.interfaceType == PrinterInterface.USB) 
            getMacAddressCmd = new byte[] { 0x19, 0x04, (byte)0xF3 };
        else
            getMacAddressCmd = new byte[] { 0x10, 0x19, (byte)0xF3 };
        
        byte[] recvBuff = new byte[19];        
        
        res = this.realTimeTransfer(getMacAddressCmd, getMacAddressCmd.length, recvBuff, recvBuff.length, 1000);
        // A reply of 19 bytes or more is accepted here, unlike the exact-length check in
        // updateSerialNumber.
        if (res < recvBuff.length) {
            writeLog(FunctionNum.GET_ETHERNET_MAC_ADDRESS, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Receive mac address failed. Res : %d", res));
            this.disconnect();
            return "";
        }
        byte[] macaddressData = new byte[17];        
        try {
            // Should not include first and last byte
            System.arraycopy(recvBuff, 1, macaddressData, 0, recvBuff.length - 2);
            macAddress = new String(macaddressData, "US-ASCII");            
        } catch (Exception e) {
            writeLog(FunctionNum.GET_ETHERNET_MAC_ADDRESS, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error, e : %s", e.getMessage()));
            this.disconnect();
            return "";
        }

        this.disconnect();
        writeLog(FunctionNum.GET_ETHERNET_MAC_ADDRESS, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Update serial number, res : %d", res));
        return macAddress;
    }        
    
    /**
     * Uses the stored Ethernet password, or "" when there is no Ethernet info.
     */
    public int tcpAuthentification() {
        return tcpAuthentification(this.ethernetPrinter == null ? "" : this.ethernetPrinter.password);
    }    

    /**
     * On Ethernet it only stores the password in ethernetPrinter and exchanges nothing with the
     * printer; both paths return 0. The log line shows "****" for any non-empty password.
     */
    public int tcpAuthentification(String password) {
        writeLog(FunctionNum.TCP_AUTHENTIFICATION, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Tcp Authentification. Password : %s", password == null || password.isEmpty() ? "" : "****"));
        
        if (this.interfaceType != PrinterInterface.ETHERNET) {
            writeLog(FunctionNum.TCP_AUTHENTIFICATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Interface type is not ethernet. Exit authentification"));
            return 0;
        }
        
        this.ethernetPrinter.password = password;
        
        return 0;
    }
    
    /**
     * When the OS name contains "windows 7", it searches in Java by listing each broadcast address
     * with a 2000 wait and filling ipList and sysDescList in order; otherwise the native scan
     * fills them. Any exception, including arrays too small for the results, yields 0, because ret
     * is set only after the copy loop finishes.
     */
    public long scanEthernetPrinter(int udpPort, int timeOut, boolean isBroadcast, String[] ipList, String[] sysDescList) {
        long ret = 0;
        try {
            String osName   = System.getProperty("os.name").toLowerCase();
            if (osName.contains("windows 7"))
            {
                List<EthernetPrinterInformation> allEthernetPrinterList = new ArrayList<EthernetPrinterInformation>();

                List<InetAddress> addrs = EthernetPrinterInformation.listAllBroadcastAddresses();
                for (InetAddress address : addrs) {
                    List<EthernetPrinterInformation> ethernetPrinterList = EthernetPrinterInformation.listAllConnectedPrinterIPUsingBroadcastAddress(address, 2000);
                    if (ethernetPrinterList != null && ethernetPrinterList.size() > 0){
                        allEthernetPrinterList.addAll(ethernetPrinterList);
                    }
                }

                for (int index = 0; index < allEthernetPrinterList.size(); index++) {
                    ipList[index] = allEthernetPrinterList.get(index).ipAddress;
                    sysDescList[index] = allEthernetPrinterList.get(index).sysDescription;
                }

                ret = allEthernetPrinterList.size();
            }
            else
            {
                ret = mTecIf.scanNetworkPrinter(udpPort, timeOut, isBroadcast, ipList, sysDescList);
            }

        } catch (Exception ex) {
        }

        return ret;
    }    

    public boolean performHttpBasicAuthentication() {
        if (this.interfaceType != PrinterInterface.ETHERNET) {
            return true;
        }
        
        return this.performHttpBasicAuthentication("http://" + this.ethernetPrinter.ipAddress, this.ethernetPrinter.username, this.ethernetPrinter.password);
    }
    
    /**
     * Sends a GET with a Basic header built from Base64 of "username:password" in UTF-8; "a" and
     * "b" give "Basic YTpi". Success means only that getInputStream did not throw, and
     * HttpURLConnection throws for status codes of 400 and above, such as 401.
     */
    public boolean performHttpBasicAuthentication(String urlStr, String username, String password) {
        writeLog(FunctionNum.PERFORM_HTTP_BASIC_AUTHENTICATION, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("HTTP basic authentication. Url:%s, UserName:%s", urlStr, username));
        
        try {    
            URL url = new URL(urlStr);
            String encoding = Base64.getEncoder().encodeToString((username + ":" + password).getBytes("utf-8"));       
                                
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);                

            connection.setRequestProperty ("Authorization", "Basic " + encoding);
            InputStream content = connection.getInputStream();
            BufferedReader in   =   new BufferedReader(new InputStreamReader(content));                   
        }
        catch (Exception e) {
            writeLog(FunctionNum.PERFORM_HTTP_BASIC_AUTHENTICATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Failed with error: %s", e.getMessage()));            
            return false;
        }         
        
        writeLog(FunctionNum.PERFORM_HTTP_BASIC_AUTHENTICATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Basic authentication success"));        
        return true;
    }
    
    /**
     * Casts each char to a byte, keeping only its low 8 bits, so characters above 0xFF are
     * changed.
     */
    private byte[] asciiStringToBytesArray(String str) {
        byte[] data = new byte[str.length()];
        for (int i=0; i<data.length; i++) {
            data[i] = (byte)str.charAt(i);
        }
        
        return data;
    }

    /**
     * If super.clone throws CloneNotSupportedException, a new instance sharing the same interface
     * handle is built instead. Either way the info objects are cloned and the identity fields are
     * copied explicitly, so the fallback instance gets them as well; CurrentFWVersion, the logger
     * and the log settings are not among those copied.
     */
    @Override
    public Object clone() {
        PrinterInformation prtInfo = null;
        
        try {
            prtInfo = (PrinterInformation)super.clone();
        } 
        catch (CloneNotSupportedException e) {
            prtInfo = new PrinterInformation(mTecIf);
        }
        
        if (this.usbPrinter != null) {
            prtInfo.usbPrinter = (UsbPrinterInformation)this.usbPrinter.clone();
        }
        
        if (this.serialPrinter != null) {
            prtInfo.serialPrinter = (SerialPrinterInformation)this.serialPrinter.clone();
        }
        
        if (this.ethernetPrinter != null) {
            prtInfo.ethernetPrinter = (EthernetPrinterInformation)this.ethernetPrinter.clone();
        }

        prtInfo.type = this.type;
        prtInfo.interfaceType = this.interfaceType;
        prtInfo.serialNumber = this.serialNumber;
        prtInfo.isSelected = this.isSelected;
        prtInfo.MinorMainFwVersion = this.MinorMainFwVersion;
        prtInfo.MajorMainFwVersion = this.MajorMainFwVersion;
        prtInfo.isGetFWVersionComplete = this.isGetFWVersionComplete;
        
        return prtInfo;
    }
    
    /**
     * Maps the numeric level to logger methods: 1 error, 2 warning, 4 info, 8 trace, and any other
     * value info. The hint is passed only for info and trace. The parameter named type hides the
     * field of the same name inside this method.
     */
    private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String str ) {     
        if ( mTecLog != null ) {
          switch (type) {
          case 1:
              mTecLog.logError(funcNum.getValue(), str);
              break;
          case 2:
              mTecLog.logWarn(funcNum.getValue(), str);
              break;
          case 4:
              mTecLog.logInfo(hint, funcNum.getValue(), str);
              break;
          case 8:
              mTecLog.logTrace(hint, funcNum.getValue(), str);
              break;
           default:
              mTecLog.logInfo(hint, funcNum.getValue(), str);
          }
        }        
    }
    
}
