/*
 * Holds the numeric codes shared with the native port layer: status results, file types, serial
 * framing values and port sharing modes.
 */
package cmn.comm.intf;

/**
 * <p>Titel: CMN Interface Constants</p>
 * <p>Beschreibung: Konstanten fr die Interface Commands of the DLL</p>
 */
public interface ICmnIntfConst
{
	/**
	 * Success is zero and every failure code is negative, so a caller can test for a negative
	 * result before matching a specific code.
	 */
	final public static long RET_NO_ERROR      = 0;
	final public static long RET_USE_OTHER_INTF      =-1L;
	final public static long RET_NO_HW         = -2;
	final public static long RET_NO_INIT_INTF  = -3;
	final public static long RET_LOCK_SAME     = -4;
	final public static long RET_LOCK_OTHER    = -5;
	final public static long RET_NO_LOCK       = -6;
	final public static long RET_NO_SUPPORT    = -7;
	final public static long RET_SVC_PROBLEM   = -8;
	final public static long RET_PROC_PROBLEM  = -9;

	final public static int  FILE_TEXT	= 0;
	final public static int  FILE_BIN	= 1;

	final public static int  COM_BIT8	= 8;
	final public static int  COM_BIT7	= 7;

	/**
	 * The parity, stop bit and flow control numbers equal the values held by the Parity, StopBit
	 * and FlowControl enums, and the data bit numbers equal those of DataBit.
	 */
	final public static int  COM_PARITY_NONE	= 0;
	final public static int  COM_PARITY_ODD	    = 1;
	final public static int  COM_PARITY_EVEN	= 2;

	final public static int  COM_ONESTOPBIT	    = 0;
	final public static int  COM_ONE5STOPBITS	= 1;
	final public static int  COM_TWOSTOPBITS	= 2;

	final public static int  COM_FLOW_NONE		  = 0;
	final public static int  COM_FLOW_RDBY		  = 1;
	final public static int  COM_FLOW_XON_XOFF    = 2;
	final public static int  SHARE_PORT_LIB = 0;
	final public static int  SHARE_PORT_SVR = 1;
	final public static int  SINGLE_APP 	= 2;
}
