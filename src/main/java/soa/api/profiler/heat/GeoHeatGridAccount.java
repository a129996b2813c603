package soa.api.profiler.heat;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import soa.api.common.services.ResourceId;

/**
 * A {@link GeoHeatGridAccount} bean.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoHeatGridAccount extends ResourceId {
	/**
	 * The year
	 */
	private String year = null;
	/**
	 * The day heat grids
	 */
	private Map<Integer, DayHeatGrid> dayGrids = null;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public Map<Integer, DayHeatGrid> getDayGrids() {
		return dayGrids;
	}

	public void setDayGrids(Map<Integer, DayHeatGrid> dayGrids) {
		this.dayGrids = dayGrids;
	}

	/**
	 * Method to add day heat grid to map
	 * 
	 * @param day
	 * @param dayGrid
	 */
	public void addDayGrid(int day, DayHeatGrid dayGrid) {
		// The map is created on the first add, so getDayGrids returns null until then.
		if (dayGrids == null)
			dayGrids = new HashMap<Integer, DayHeatGrid>();
		// A second grid for the same day replaces the first.
		dayGrids.put(day, dayGrid);
	}

	/**
	 * Method to get day heat grid
	 * 
	 * @param day
	 * @return day grid
	 */
	public DayHeatGrid getDay(int day) {
		// Null means either no grid was ever added or none exists for this day.
		DayHeatGrid dayGrid = null;
		if (dayGrids != null)
			dayGrid = dayGrids.get(day);
		return dayGrid;
	}

}
