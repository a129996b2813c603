package soa.api.profiler.heat;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soa.api.common.services.ResourceId;

/**
 * A {@link DayHeatGrid} bean.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DayHeatGrid extends ResourceId {
	/**
	 * The day
	 */
	private int day = 1;
	/**
	 * The morning geo habit
	 */
	private Map<String, Integer> geohashMorning = null;
	/**
	 * The morning geo habit timestamp
	 */
	private Map<String, Long> geohashMorningTimestamp = null;
	/**
	 * The afternoon geo habit
	 */
	private Map<String, Integer> geohashAfternoon = null;
	/**
	 * The afternoon geo habit timestamp
	 */
	private Map<String, Long> geohashAfternoonTimestamp = null;
	/**
	 * The night geo habit
	 */
	private Map<String, Integer> geohashNight = null;
	/**
	 * The night geo habit timestamp
	 */
	private Map<String, Long> geohashNightTimestamp = null;

	/**
	 * Each range keeps at most 10 distinct geohashes. The 11th evicts one before it is stored.
	 */
	private static final int MAX_LIST_SIZE = 10;

	/**
	 * Range codes. Any other value finds no map, createList does nothing, and the resulting
	 * exception reaches the caller as an IllegalStateException.
	 */
	public static final int MORNING = 1;
	public static final int AFTERNOON = 2;
	public static final int NIGHT = 3;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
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
	 * Method to add geohabit
	 * 
	 * @param range,
	 *            the range to add
	 * @param geohash
	 *            to add to list
	 */
	public void addHeatGeohash(int range, String geohash, long timestamp) {
		// A failed add is reported to the caller as an IllegalStateException.
		try {
			int count = 1;
			if (getList(range) == null || getListTimestamp(range) == null)
				createList(range);
			if (getList(range).containsKey(geohash)) {
				// A repeat raises the count by one and moves its timestamp to this call's value.
				count = getList(range).get(geohash).intValue() + 1;
				getList(range).put(geohash, count);
				getListTimestamp(range).put(geohash, timestamp);
			} else {
				// Eviction runs before the insert, so a map never exceeds MAX_LIST_SIZE. New
				// geohashes start with a count of 1.
				if (getList(range).size() == MAX_LIST_SIZE) {
					String geohashToRemove = findWorstGeohash(getList(range), getListTimestamp(range));
					getList(range).remove(geohashToRemove);
					getListTimestamp(range).remove(geohashToRemove);
				}
				getList(range).put(geohash, count);
				getListTimestamp(range).put(geohash, timestamp);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not add geohash to range " + range, e);
		}
	}

	/**
	 * Method to create list
	 * 
	 * @param range
	 */
	private void createList(int range) {
		// Whichever of the count map and the timestamp map of a range is missing is created
		// empty; an existing map is kept.
		switch (range) {
		case MORNING:
			if (geohashMorning == null)
				geohashMorning = new HashMap<String, Integer>();
			if (geohashMorningTimestamp == null)
				geohashMorningTimestamp = new HashMap<String, Long>();
			break;
		case AFTERNOON:
			if (geohashAfternoon == null)
				geohashAfternoon = new HashMap<String, Integer>();
			if (geohashAfternoonTimestamp == null)
				geohashAfternoonTimestamp = new HashMap<String, Long>();
			break;
		case NIGHT:
			if (geohashNight == null)
				geohashNight = new HashMap<String, Integer>();
			if (geohashNightTimestamp == null)
				geohashNightTimestamp = new HashMap<String, Long>();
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
	 * Method to get list timestamp depending a range
	 * 
	 * @param range
	 * @return list
	 */
	private Map<String, Long> getListTimestamp(int range) {
		Map<String, Long> list = null;
		switch (range) {
		case MORNING:
			list = geohashMorningTimestamp;
			break;
		case AFTERNOON:
			list = geohashAfternoonTimestamp;
			break;
		case NIGHT:
			list = geohashNightTimestamp;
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
		// Picks the lowest count and breaks ties by the oldest timestamp. For counts {a:1, b:3,
		// c:1} and timestamps a=500, c=200, c is chosen.
		String geohash = null;
		int nMinCounter = 0;
		long lMinCounter = 0;
		Set<String> keys = list.keySet();
		List<String> lMinusCounters = new ArrayList<String>();
		// First we search the lower counter
		for (String key : keys) {
			if (geohash == null) {
				geohash = key;
				// Only nMinCounter from this loop is used later; the key found here is replaced
				// below.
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
		// With one minimum the timestamps are not consulted at all.
		if (lMinusCounters.size() == 1) {
			geohash = lMinusCounters.get(0);
		} else {
			// We have more than one geohash with the same minimum counter so we search
			// geohash with lower timestamp
			geohash = null;
			// Equal timestamps keep the first key in HashMap iteration order, which is
			// unspecified.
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
