package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * A {@link MonthGrid} bean.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MonthGrid extends ResourceId {
	/**
	 * The month
	 */
	private int month = 0;
	/**
	 * The geohabits
	 */
	private List<Integer> geohabits = null;
	/**
	 * The geoabits with level
	 */
	private Map<Integer, String> levels = null;
	/**
	 * The metadata
	 */
	private Map<Integer, List<Extra>> metadata = null;

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public List<Integer> getGeohabits() {
		return geohabits;
	}

	public void setGeohabits(List<Integer> geohabits) {
		this.geohabits = geohabits;
	}

	public Map<Integer, String> getLevels() {
		return levels;
	}

	public void setLevels(Map<Integer, String> levels) {
		this.levels = levels;
	}

	/**
	 * Method to add geohabit with level
	 * 
	 * @param geohabit
	 * @param level
	 */
	public void addGeohabit(int geohabit, String level, List<Extra> extras) {
		if (geohabits == null)
			geohabits = new ArrayList<Integer>();
		if (levels == null)
			levels = new HashMap<Integer, String>();
		if (metadata == null)
			metadata = new HashMap<Integer, List<Extra>>();
		// Each geohabit appears once in the list. A repeat can only raise its level and never adds
		// a second entry.
		if (!containsGeogabit(geohabit)) {
			geohabits.add(geohabit);
			levels.put(geohabit, level);
		} else if (isGreater(level, levels.get(geohabit))) {
			levels.put(geohabit, level);
		}
		// Extras are replaced even when the level does not change.
		if (extras != null) {
			metadata.put(geohabit, extras);
		}
	}

	/**
	 * Method to check if a level is greater respect other
	 * 
	 * @param firstLevel
	 * @param secondLevel
	 * @return true if <code>firstLevel</code> is greater than
	 *         <code>secondLevel</code> otherwise false
	 */
	private boolean isGreater(String firstLevel, String secondLevel) {
		// "high" beats anything, and "medium" beats anything but "high". Any other value, "low"
		// included, never wins.
		boolean bRes = false;
		if ("high".equals(firstLevel))
			bRes = true;
		else if ("medium".equals(firstLevel)) {
			// If the first is medium the second must be low otherwise the first level not 
			// could be the maximum
			if (!"high".equals(secondLevel))
				bRes = true;			
		}
		return bRes;
	}

	public Map<Integer, List<Extra>> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<Integer, List<Extra>> metadata) {
		this.metadata = metadata;
	}

	/**
	 * Method to check if a geohabit exists inside a list
	 * 
	 * @param geohabitId
	 */
	private boolean containsGeogabit(int geohabitId) {
		// The whole list is scanned with no early exit, so each add costs time linear in the list
		// size.
		boolean bRes = false;
		if (geohabits != null) {
			for (Integer innerGeohabitId : geohabits) {
				if (innerGeohabitId.intValue() == geohabitId)
					bRes = true;
			}
		}
		return bRes;
	}
}
