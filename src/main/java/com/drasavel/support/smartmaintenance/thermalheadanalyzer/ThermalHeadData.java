/*
 * Holds one thermal head reading: the model, paper mode, raw bytes, decoded per-dot resistances
 * and failure count, plus the model's resistance limits and inclusive dot index ranges for 80mm
 * and 58mm paper.
 */
package com.drasavel.support.smartmaintenance.thermalheadanalyzer;

import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFunction;

public class ThermalHeadData {
	public PrinterType printer;
	public int paperMode;
	public byte[] rawData;
	public int[] dotResistances;
	public int dotFailures;

	public int maxResistance;
	public int minResistance;

	public int first80mmDotIndex;
	public int last80mmDotIndex;
	public int first58mmDotIndex;
	public int last58mmDotIndex;
	
	/**
	 * Copies the inclusive index range; with first 10 and last 13 that is four values. Null or
	 * empty resistances give null, and an index outside the array throws.
	 */
	public int[] usable80mmDotResistances(){
		if (dotResistances == null || dotResistances.length == 0) return null;
		
		int[] tempData = new int[last80mmDotIndex - first80mmDotIndex + 1];
		
		for (int cnt = 0; cnt < tempData.length; cnt++) {
			tempData[cnt] = dotResistances[first80mmDotIndex + cnt];
		}
		
		return tempData;
	}
	
	public int[] usable58mmDotResistances(){
		if (dotResistances == null || dotResistances.length == 0) return null;
		
		int[] tempData = new int[last58mmDotIndex - first58mmDotIndex + 1];
		
		for (int cnt = 0; cnt < tempData.length; cnt++) {
			tempData[cnt] = dotResistances[first58mmDotIndex + cnt];
		}
		
		return tempData;
	}

	public int actualMaxResistance()
	{
		// Scans the whole dotResistances array, not only the usable range for the current paper
		// mode.
		return CommonFunction.maxValue(dotResistances);
	}

	public int actualMinResistance()
	{
		return CommonFunction.minValue(dotResistances);
	}

	public int totalDots()
	{
		return (paperMode == 0 ? (last80mmDotIndex - first80mmDotIndex + 1):(last58mmDotIndex - first58mmDotIndex + 1));
	}

	public float percentage() {
		// Truncates to a whole percent: 400 dots with 3 failures gives 99.25, returned as 99.0.
		return (int) ((double) (totalDots() - this.dotFailures) / totalDots() * 100.0f);
	}
}
