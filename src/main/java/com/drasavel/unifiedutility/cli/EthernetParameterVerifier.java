package com.drasavel.unifiedutility.cli;

import cmn.comm.intf.CmnInterfaceJni;

import com.drasavel.printerinformation.EthernetPrinter.EthernetPrinterInformation;
import com.drasavel.printerinformation.PrinterInformation;

public class EthernetParameterVerifier
{	
	public static String[] retrieveEthernetParameters(String Argument)
	{
		String[] paramArgs = null;
		try
		{
			// split drops trailing empty strings, so "host::" yields one element; a null argument
			// throws and is reported as null.
			paramArgs = Argument.split(":");
			// At most host, port and timeout are accepted; the values are not checked here.
			if (paramArgs.length < 1 || paramArgs.length > 3)
				return null;
			
			return paramArgs;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * Verify the IP Address format
	 * @param ipString -> ip address to be verified
	 * @return -> true for correct format, otherwise false
	 */
	public static boolean verifyIpAddressFormat(String ipString)
	{
		// Trailing dots are dropped by split, so "1.2.3.4." still gives four parts and passes.
		String[] splitValues = ipString.split("\\.");
        if (splitValues.length != 4) 
            return false;
        
        for (String ip : splitValues) 
        {
        	// An empty part such as in "1..2.3" passes the digit check and then makes parseInt
        	// throw, which is caught below and reported as invalid.
        	if (!isDigitsOnly(ip))
        		return false;
        	
        	// The lower bound can never fail because only digits reach here; a part that does not
        	// parse as an int returns false.
        	try
        	{
        		if (Integer.parseInt(ip) < 0 || Integer.parseInt(ip) > 255)
        			return false;
        	}
        	catch (NumberFormatException ex)
        	{
        		return false;
        	}
        }          
        return true;
	}
	
	/**
	 * Verify the Admin Authentication Password Format
	 * @param password -> password to be verified
	 * @return -> true for correct format, otherwise false
	 */
	public static boolean verifyAuthPasswordFormat(String password)
	{
		try 
		{
			// The length limit is 4 to 16 characters; a null password is caught and reported as
			// invalid.
			if (password.length() < 4 || password.length() > 16)
				return false;
		} 
		catch(Exception ex)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Verify the TCP Port Number format
	 * @param port -> port number to be verified
	 * @return -> true for correct format, otherwise false
	 */
	public static boolean verifyTCPPortNumberFormat(String port)
	{
		try
		{
			if (!isDigitsOnly(port))
	    		return false;
	    	
			// Digits only, so the lower bound is never hit; values over Integer.MAX_VALUE throw
			// and are caught as invalid.
			if (Integer.parseInt(port) < 0 || Integer.parseInt(port) > 65535)
				return false;
		}
		catch (Exception ex)
		{
			return false;
		}
    	return true;
	}
	
	/**
	 * Verify the UDP Port Number format
	 * @param port -> port number to be verified
	 * @return -> true for correct format, otherwise false
	 */
	public static boolean verifyUDPPortNumberFormat(String port)
	{
		try
		{
			if (!isDigitsOnly(port))
	    		return false;
	    	
			if (Integer.parseInt(port) < 0 || Integer.parseInt(port) > 65535)
				return false;
		}
		catch (Exception ex)
		{
			return false;
		}
    	return true;
	}
	
	public static PrinterInformation getPrinterInformationFromArgs(CmnInterfaceJni tecIf, String[] paramArgs)
    {
		// Numeric parts are parsed without a check here, so a non-numeric port throws
		// NumberFormatException.
		if (paramArgs.length == 3)
    		return new PrinterInformation(tecIf, new EthernetPrinterInformation(paramArgs[0], Integer.valueOf(paramArgs[1]), Integer.valueOf(paramArgs[2])));
		else if (paramArgs.length == 2)
    		return new PrinterInformation(tecIf, new EthernetPrinterInformation(paramArgs[0], Integer.valueOf(paramArgs[1]), 3000));
    	else if (paramArgs.length == 1)
    		return new PrinterInformation(tecIf, new EthernetPrinterInformation(paramArgs[0], 9100, 3000));
    	else
    		return null;
	}
	
	/**
	 * Check if the string contains digit only
	 * @param str -> string to be verified
	 * @return -> true if the string contains digit only, otherwise false
	 */
    private static boolean isDigitsOnly(String str) 
	{
		final char[] chars = str.toCharArray();
		
		for (char c : chars)
		{
			// An empty string has no characters and so counts as digits only.
			if(c < '0' || c > '9')
			{
				return false;
			}
		}
		
		return true;
	}
}
