/*
 * Describes a usage quota: a type (unlimited, calendar or rolling), a time unit with an interval,
 * an allowed call count and a start time. setType and setTimeUnit each set a string field and a
 * derived number: intType for the type, and timeUnitInHours as interval times the unit's length in
 * days times 24. setTimeUnit reads the current interval, so the interval must be set before the
 * time unit.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Quota extends ApiElement {

	public static final int QUOTA_TYPE_UNLIMITED = 1;
	public static final String QUOTA_TYPE_UNLIMITED_STR = "unlimited";
	public static final int QUOTA_TYPE_CALENDAR = 2;
	public static final String QUOTA_TYPE_CALENDAR_STR = "calendar";
	public static final int QUOTA_TYPE_ROLLING = 3;
	public static final String QUOTA_TYPE_ROLLING_STR = "rolling";
	/**
	 * Unit codes are the unit's length in days (a month counts as 30); setTimeUnit multiplies them
	 * by 24 to get hours.
	 */
	public static final int QUOTA_TIME_UNIT_DAY = 1;
	public static final String QUOTA_TIME_UNIT_DAY_STR = "day";
	public static final int QUOTA_TIME_UNIT_WEEK = 7;
	public static final String QUOTA_TIME_UNIT_WEEK_STR = "week";
	public static final int QUOTA_TIME_UNIT_MONTH = 30;
	public static final String QUOTA_TIME_UNIT_MONTH_STR = "month";

	private String type = null;
	/**
	 * Starts at 1, the unlimited code, and keeps its old value when setType gets a string it does
	 * not recognise.
	 */
	private int intType = 1;
	private String timeUnit = null;
	private int interval = 1;
	private int timeUnitInHours = 1;
	private long allowCount = 0;
	private Date startTime = null;

	public Quota() {
	}

	public Quota(String name) {
		super(name);
	}

	public Quota(String name, String type, String timeUnit, int interval, long allowCount, Date startTime) {
		super(name);
		setType(type);
		// interval must be set first, setTimeUnit derives timeUnitInHours from it
		this.interval = interval;
		setTimeUnit(timeUnit);
		this.allowCount = allowCount;
		this.startTime = startTime;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
		// type must be non-null, since equals is called on it, and matching is case-sensitive.
		if (type.equals(Quota.QUOTA_TYPE_UNLIMITED_STR)) {
			intType = 1;
		} else if (type.equals(Quota.QUOTA_TYPE_CALENDAR_STR)) {
			intType = 2;
		} else if (type.equals(Quota.QUOTA_TYPE_ROLLING_STR)) {
			intType = 3;
		}
	}

	/**
	 * @return the timeUnit
	 */
	public String getTimeUnit() {
		return timeUnit;
	}

	/**
	 * @param timeUnit
	 *            the timeUnit to set
	 */
	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
		// For example, interval 2 with week gives 2 * 7 * 24 = 336 hours, and interval 1 with
		// month gives 720; an unknown unit leaves timeUnitInHours as it was.
		if (timeUnit.equals(Quota.QUOTA_TIME_UNIT_DAY_STR)) {
			timeUnitInHours = getInterval() * QUOTA_TIME_UNIT_DAY * 24;
		} else if (timeUnit.equals(Quota.QUOTA_TIME_UNIT_WEEK_STR)) {
			timeUnitInHours = getInterval() * QUOTA_TIME_UNIT_WEEK * 24;
		} else if (timeUnit.equals(Quota.QUOTA_TIME_UNIT_MONTH_STR)) {
			timeUnitInHours = getInterval() * QUOTA_TIME_UNIT_MONTH * 24;
		}
	}

	/**
	 * @return the interval
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * @param interval
	 *            the interval to set
	 */
	public void setInterval(int interval) {
		// Does not recompute timeUnitInHours; call setTimeUnit again after changing the interval.
		this.interval = interval;
	}

	/**
	 * @return the allowCount
	 */
	public long getAllowCount() {
		return allowCount;
	}

	/**
	 * @param allowCount
	 *            the allowCount to set
	 */
	public void setAllowCount(long allowCount) {
		this.allowCount = allowCount;
	}

	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the intType
	 */
	public int getIntType() {
		return intType;
	}

	/**
	 * @return the timeUnitInHours
	 */
	public int getTimeUnitInHours() {
		return timeUnitInHours;
	}

}
