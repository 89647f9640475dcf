/*
 * Named list of MaintenanceItem entries; maintenanceItems stays null until assigned.
 */
package com.drasavel.support.smartmaintenance.information;

import java.util.List;

public class MaintenanceGroup {

	public String name;
	public List<MaintenanceItem> maintenanceItems;
	
}
