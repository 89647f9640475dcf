/*
 * Records whether retrieve was requested and its application id, -1 until set.
 */
package com.drasavel.unifiedutility.cli;

public class RetrieveArgument 
{
	public boolean isSpecified = false;
	public int applicationId = -1;
}
