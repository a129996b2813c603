package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import soa.api.common.services.ResourceId;

/**
 * A {@link GeoGridAccount} bean.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoGridAccount extends ResourceId {
	/**
	 * The year
	 */
	private String year = null;
	/**
	 * The day grids
	 */
	private Map<Integer, DayGrid> dayGrids = null;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public Map<Integer, DayGrid> getDayGrids() {
		return dayGrids;
	}

	public void setDayGrids(Map<Integer, DayGrid> dayGrids) {
		this.dayGrids = dayGrids;
	}

	/**
	 * Method to add day grid to map
	 * 
	 * @param day
	 * @param dayGrid
	 */
	public void addDayGrid(int day, DayGrid dayGrid) {
		// The map is created on the first add, so getDayGrids returns null until then.
		if (dayGrids == null)
			dayGrids = new HashMap<Integer, DayGrid>();
		// A second grid for the same day replaces the first.
		dayGrids.put(day, dayGrid);
	}

	/**
	 * Method to get day grid
	 * 
	 * @param day
	 * @return day grid
	 */
	public DayGrid getDay(int day) {
		// Null means either no grid was ever added or none exists for this day.
		DayGrid dayGrid = null;
		if (dayGrids != null)
			dayGrid = dayGrids.get(day);
		return dayGrid;
	}

}
