package com.drasavel.support.smartmaintenance.information;

/**
 * Holds one health-check outcome; the constructor starts it as an empty message and a result of 0.
 */
public class HealthCheckResult {
	
	public String htmlMessage;
	public int result;
	
	public HealthCheckResult()
	{
		this.htmlMessage = "";
		this.result = 0;
	}
}
