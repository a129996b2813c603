package soa.api.profiler.heat;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link HeatGeohashes} bean.
 *
 */
public class HeatGeohashes {
	/**
	 * Morning geohashs
	 */
	private List<String> morningHeats = null;
	/**
	 * Afternoon geohashs
	 */
	private List<String> afternoonHeats = null;
	/**
	 * Night geohashs
	 */
	private List<String> nightHeats = null;

	/**
	 * Constructor
	 */
	public HeatGeohashes() {
		super();
	}

	/**
	 * Constructor
	 */
	public HeatGeohashes(List<String> morningHeats, List<String> afternoonHeats, List<String> nightHeats) {
		this.morningHeats = morningHeats;
		this.afternoonHeats = afternoonHeats;
		this.nightHeats = nightHeats;
	}

	public List<String> getMorningHeats() {
		return morningHeats;
	}

	public void setMorningHeats(List<String> morningHeats) {
		this.morningHeats = morningHeats;
	}

	public List<String> getAfternoonHeats() {
		return afternoonHeats;
	}

	public void setAfternoonHeats(List<String> afternoonHeats) {
		this.afternoonHeats = afternoonHeats;
	}

	public List<String> getNightHeats() {
		return nightHeats;
	}

	public void setNightHeats(List<String> nightHeats) {
		this.nightHeats = nightHeats;
	}

	/**
	 * Method to format HeatGeohashes to record
	 * 
	 * @return String array of hash geo instance
	 */
	public String[] formatToRecord() {
		// Three columns in the same order as formatHeader. A null list becomes an empty string.
		List<String> list = new ArrayList<String>();
		list.add(getMorningHeats() == null ? "" : getAsList(getMorningHeats()));
		list.add(getAfternoonHeats() == null ? "" : getAsList(getAfternoonHeats()));
		list.add(getNightHeats() == null ? "" : getAsList(getNightHeats()));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Method to get a list of string separate with comma
	 * 
	 * @return string
	 */
	public String getAsList(List<String> list) {
		String res = "";
		// Items are joined with commas and no trailing separator, so ["a","b"] gives "a,b" and an
		// empty list gives "".
		for (String string : list) {
			// The check is on the text built so far, not on the position. Leading empty items
			// therefore add no comma, so ["", "b"] gives "b".
			if (!"".equals(res))
				res += ("," + string);
			else
				res += (string);
		}
		return res;
	}

	/**
	 * Method to format HeatGeohashes header
	 * 
	 * @return String array of header record
	 */
	public static String[] formatHeader() {
		// The order must stay in step with formatToRecord.
		return new String[] { "MorningHeats", "AfternoonHeats", "NightHeats" };
	}

}
