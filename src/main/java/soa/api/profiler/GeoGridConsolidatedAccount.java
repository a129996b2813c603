package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import soa.api.common.services.ResourceId;

/**
 * A {@link GeoGridConsolidatedAccount} bean.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoGridConsolidatedAccount extends ResourceId {
	/**
	 * The year
	 */
	private String year = null;
	/**
	 * The month grids
	 */
	private Map<Integer, MonthGrid> monthGrids = null;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public Map<Integer, MonthGrid> getMonthGrids() {
		return monthGrids;
	}

	public void setMonthGrids(Map<Integer, MonthGrid> monthGrids) {
		this.monthGrids = monthGrids;
	}

	/**
	 * Method to add month grid to map
	 * 
	 * @param month
	 * @param monthGrid
	 */
	public void addMonthGrid(int month, MonthGrid monthGrid) {
		// The map is created on the first add, so getMonthGrids returns null until then.
		if (monthGrids == null)
			monthGrids = new HashMap<Integer, MonthGrid>();
		// A second grid for the same month replaces the first.
		monthGrids.put(month, monthGrid);
	}

	/**
	 * Method to get month grid
	 * 
	 * @param month
	 * @return month grid
	 */
	public MonthGrid getMonth(int month) {
		// Null means either no grid was ever added or none exists for this month.
		MonthGrid MonthGrid = null;
		if (monthGrids != null)
			MonthGrid = monthGrids.get(month);
		return MonthGrid;
	}

}
