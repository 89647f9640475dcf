/*
 * Declares the Java entry points of a native port library: log setup, opening a USB, serial,
 * parallel, Ethernet or file target, port locking, raw send and read, and device discovery. All
 * work runs in native code, and every method is an instance method, so callers need an object of
 * this class.
 */
package cmn.comm.intf;

public class CmnInterfaceJni
{
    private final static String LIBRARY_NAME = "cmninterfacejni";

    static {
      // Runs once when the class is initialized; if the platform library cannot be found, an
      // UnsatisfiedLinkError is thrown there and no method can be used.
      System.loadLibrary(LIBRARY_NAME);
    }

	public native void   initLogLevel(int logLevel);
	public native void   initLogFilename(String logFilename);
	public native void   initLogFileCount(int logFileCount);

    public native long   initInterfaceType(int interfaceType);
    public native long   initUsb(int vid,int pid,String serial);
    public native long   initSerial(String portName,int bps,int bits,int parity,int stop,int flow);
    public native long   initParallel(String portName);
    public native long   initEthernet(String ipAddr,int portNo,int udpPortNo);
    public native long   initFile(String fileName,int type);
    public native long   closePort();
    public native long   reconnect();

    public native long   lockPort(int timeOut);
    public native long   unlockPort();

	public native long   sendData(byte[] data,int length,int timeOut);
	public native long   readData(byte[] data,int length,int timeOut);
	public native long   realTimeCommand(byte[] cmd,int len,byte[] rsp,int rsize,int timeOut);
	public native long   getUsbDeviceList(int vid,int[] usbPidList);
	/***** SCAN ETHERNET *****/
	public native long   scanNetworkPrinter(int udpPortNo,int socketTimeOut,boolean useCustomBroadcastAddr,String[] ipAddrList,String[] sysDescList);


}
