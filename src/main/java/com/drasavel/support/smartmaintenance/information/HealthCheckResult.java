/*
 * One health check outcome: a code from the four constants plus an HTML message, starting as GOOD
 * with an empty message.
 */
package com.drasavel.support.smartmaintenance.information;

public class HealthCheckResult {
	
	public static final int GOOD = 0;
	public static final int NO_AVAILABLE_DATA = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;

	public String htmlMessage;
	public int result;
	
	public HealthCheckResult()
	{
		this.htmlMessage = "";
		this.result = GOOD;
	}
}
