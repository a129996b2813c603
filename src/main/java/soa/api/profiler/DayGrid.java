package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * A {@link DayGrid} bean.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DayGrid extends ResourceId {
	/**
	 * The day
	 */
	private int day = 1;
	/**
	 * The geo habits
	 */
	private List<Integer> geohabits = null;
	/**
	 * The metadata
	 */
	private Map<Integer, List<Extra>> metadata = null;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public List<Integer> getGeohabits() {
		return geohabits;
	}

	public void setGeohabits(List<Integer> geohabits) {
		this.geohabits = geohabits;
	}

	/**
	 * Method to add geohabit
	 * 
	 * @param geohabit
	 * @return true if added, otherwise false
	 */
	public boolean addGeohabit(int geohabit, List<Extra> extras) {
		boolean added = false;
		int nCounterTimes = 0;
		if (geohabits == null)
			geohabits = new ArrayList<Integer>();
		if (metadata == null)
			metadata = new HashMap<Integer, List<Extra>>();
		// The list may hold duplicates, so every earlier occurrence of this geohabit is counted.
		for (Integer geohabitId : geohabits) {
			if (geohabitId.intValue() == geohabit)
				nCounterTimes++;
		}
		// The same geohabit is stored at most three times
		if (nCounterTimes <= 2) {
			// Up to two earlier copies lets the third in; the fourth call returns false and
			// neither the list nor the metadata changes.
			geohabits.add(geohabit);
			// Metadata has one entry per geohabit, so later extras replace earlier ones, and null
			// extras keep what is stored.
			if( extras != null )
				metadata.put(geohabit, extras);
			added = true;
		}
		return added;
	}

	public Map<Integer, List<Extra>> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<Integer, List<Extra>> metadata) {
		this.metadata = metadata;
	}

}
