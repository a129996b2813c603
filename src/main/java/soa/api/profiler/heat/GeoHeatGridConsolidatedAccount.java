package soa.api.profiler.heat;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import soa.api.common.services.ResourceId;

/**
 * A {@link GeoHeatGridConsolidatedAccount} bean.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoHeatGridConsolidatedAccount extends ResourceId {
	/**
	 * The year
	 */
	private String year = null;
	/**
	 * The month heat grids
	 */
	private Map<Integer, MonthHeatGrid> MonthHeatGrids = null;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public Map<Integer, MonthHeatGrid> getMonthHeatGrids() {
		return MonthHeatGrids;
	}

	public void setMonthHeatGrids(Map<Integer, MonthHeatGrid> MonthHeatGrids) {
		this.MonthHeatGrids = MonthHeatGrids;
	}

	/**
	 * Method to add month heat grid to map
	 * 
	 * @param month
	 * @param MonthHeatGrid
	 */
	public void addMonthHeatGrid(int month, MonthHeatGrid MonthHeatGrid) {
		// The map is created on the first add, so getMonthHeatGrids returns null until then.
		if (MonthHeatGrids == null)
			MonthHeatGrids = new HashMap<Integer, MonthHeatGrid>();
		// A second grid for the same month replaces the first.
		MonthHeatGrids.put(month, MonthHeatGrid);
	}

	/**
	 * Method to get month heat grid
	 * 
	 * @param month
	 * @return month heat grid
	 */
	public MonthHeatGrid getMonth(int month) {
		// Null means either no grid was ever added or none exists for this month.
		MonthHeatGrid MonthHeatGrid = null;
		if (MonthHeatGrids != null)
			MonthHeatGrid = MonthHeatGrids.get(month);
		return MonthHeatGrid;
	}

}
