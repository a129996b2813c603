package soa.api.profiler.heat;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soa.api.common.services.ResourceId;

/**
 * A {@link MonthHeatGrid} bean.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MonthHeatGrid extends ResourceId {
	/**
	 * The month
	 */
	private int month = 1;
	/**
	 * The morning geo habit
	 */
	private Map<String, Integer> geohashMorning = null;
	/**
	 * The afternoon geo habit
	 */
	private Map<String, Integer> geohashAfternoon = null;
	/**
	 * The night geo habit
	 */
	private Map<String, Integer> geohashNight = null;

	/**
	 * Each range keeps at most 5 geohashes. Once it is full, new ones are dropped and nothing is
	 * evicted.
	 */
	private static final int MAX_LIST_SIZE = 5;

	/**
	 * Same range codes as DayHeatGrid.
	 */
	public static final int MORNING = 1;
	public static final int AFTERNOON = 2;
	public static final int NIGHT = 3;

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public Map<String, Integer> getGeohashMorning() {
		return geohashMorning;
	}

	public void setGeohashMorning(Map<String, Integer> geohashMorning) {
		this.geohashMorning = geohashMorning;
	}

	public Map<String, Integer> getGeohashAfternoon() {
		return geohashAfternoon;
	}

	public void setGeohashAfternoon(Map<String, Integer> geohashAfternoon) {
		this.geohashAfternoon = geohashAfternoon;
	}

	public Map<String, Integer> getGeohashNight() {
		return geohashNight;
	}

	public void setGeohashNight(Map<String, Integer> geohashNight) {
		this.geohashNight = geohashNight;
	}

	/**
	 * Method to add geohash
	 * 
	 * @param range,
	 *            the range to add
	 * @param geohash
	 *            to add to list
	 * @return the size of the list
	 */
	public int addHeatGeohash(int range, String geohash) {
		// Stored geohashes always get the value 0. This method never raises a counter.
		int count = 0;
		try {
			if (getList(range) == null)
				createList(range);
			// A geohash already present leaves the map unchanged and returns the current size.
			if (getList(range).containsKey(geohash))
				return getList(range).size();
			else if (getList(range).size() < MAX_LIST_SIZE) {
				getList(range).put(geohash, count);
			}
			// This returns the size after the call. With four stored, a new geohash returns 5.
			// Another new one also returns 5 and is not stored, so the return value cannot tell
			// whether the geohash was kept.
			count = getList(range).size();
		} catch (Exception e) {
		}
		// An unknown range throws before count is set, so the caller gets 0.
		return count;
	}

	/**
	 * Method to create list
	 * 
	 * @param range
	 */
	private void createList(int range) {
		switch (range) {
		case MORNING:
			geohashMorning = new HashMap<String, Integer>();
			break;
		case AFTERNOON:
			geohashAfternoon = new HashMap<String, Integer>();
			break;
		case NIGHT:
			geohashNight = new HashMap<String, Integer>();
			break;
		}
	}

	/**
	 * Method to get list depending a range
	 * 
	 * @param range
	 * @return list
	 */
	private Map<String, Integer> getList(int range) {
		Map<String, Integer> list = null;
		switch (range) {
		case MORNING:
			list = geohashMorning;
			break;
		case AFTERNOON:
			list = geohashAfternoon;
			break;
		case NIGHT:
			list = geohashNight;
			break;
		}
		return list;
	}

	/**
	 * Auxiliary method to find out the geohash that has lower counter
	 * 
	 * @param list
	 * @param listTimestamp
	 * @return worst geohash
	 */
	private String findWorstGeohash(Map<String, Integer> list, Map<String, Long> listTimestamp) {
		String geohash = null;
		int nMinCounter = 0;
		long lMinCounter = 0;
		Set<String> keys = list.keySet();
		List<String> lMinusCounters = new ArrayList<String>();
		// First we search the lower counter
		for (String key : keys) {
			if (geohash == null) {
				geohash = key;
				nMinCounter = list.get(key).intValue();
			} else if (list.get(key).intValue() < nMinCounter) {
				geohash = key;
				nMinCounter = list.get(key).intValue();
			}
		}
		// We save geohash related to lower counter
		for (String key : keys) {
			if (list.get(key).intValue() == nMinCounter)
				lMinusCounters.add(key);
		}
		if (lMinusCounters.size() == 1) {
			geohash = lMinusCounters.get(0);
		} else {
			// We have more than one geohash with the same minimum counter so we search
			// geohash with lower timestamp
			geohash = null;
			for (String key : lMinusCounters) {
				if (geohash == null) {
					geohash = key;
					lMinCounter = listTimestamp.get(key).longValue();
				} else if (listTimestamp.get(key).longValue() < lMinCounter) {
					geohash = key;
					lMinCounter = listTimestamp.get(key).longValue();
				}
			}
		}
		return geohash;
	}

}
