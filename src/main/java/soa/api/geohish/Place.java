/*
 * Models a map place with name, description, WKT geometry, geohash, coordinates, extras, layer,
 * country, source, events and an optional daily schedule. addExtra and addEvent create their lists
 * on first use. isActive combines event date ranges, the day list and the hour window in checkTime
 * to say whether the place is active now. Null fields are left out of the JSON.
 */
package soa.api.geohish;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import soa.api.common.Event;
import soa.api.common.Extra;
import soa.api.common.services.ResourceId;
import soa.api.util.DateFormater;

/**
 * Jackson annotations
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Place extends ResourceId{
	
	private String OSMType = null;
	private String name = null;
	private String description = null;
	private String wkt = null;
	private String geohash = null;
	private String tag = null;
	private String latitude = null;
	private String longitude = null;
	private List<Extra> extra = null; 
	private String layerId = null;
	private String country = null;
	private String source = null;
	private List<Event> events = null;
	private String timeFrom = null;
	private String timeTo = null;
	private String days = null;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getWkt() {
		return wkt;
	}
	public void setWkt(String wkt) {
		this.wkt = wkt;
	}
	public String getGeohash() {
		return geohash;
	}
	public void setGeohash(String geohash) {
		this.geohash = geohash;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public List<Extra> getExtra() {
		return extra;
	}
	public void setExtra(List<Extra> extra) {
		this.extra = extra;
	}
	public String getLayerId() {
		return layerId;
	}
	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getOSMType() {
		return OSMType;
	}
	public void setOSMType(String oSMType) {
		OSMType = oSMType;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public List<Event> getEvents() {
		return events;
	}
	public void setEvents(List<Event> events) {
		this.events = events;
	}
	public String getTimeFrom() {
		return timeFrom;
	}
	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}
	public String getTimeTo() {
		return timeTo;
	}
	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	/**
	 * The list is created on the first call, so a place that never gets an extra keeps extra null
	 * and drops it from the JSON.
	 */
	public void addExtra(Extra extraValue){
		if(this.getExtra()==null){
			this.extra = new ArrayList<Extra>();
		}
		this.extra.add(extraValue);
	}
	
	/**
	 * Once addEvent has run, events is non-null, so isActive then needs a current event instead of
	 * treating the place as active by default.
	 */
	public void addEvent (Event eventValue){
		if(this.getEvents()==null){
			this.events = new ArrayList<Event>();
		}
		this.events.add(eventValue);
	}
	
	/**
	 * Controla si el lugar está activo o no
	 * @param timezone
	 * @return
	 */
	public boolean isActive(String timezone){
		boolean isActive = false;
		// A null event list means no date limit and starts from active; an empty list starts from
		// inactive.
		if(this.getEvents()!=null){
			for (Event event : this.getEvents()) {
				Calendar calendarFrom = Calendar.getInstance();
				calendarFrom.setTimeZone(TimeZone.getTimeZone("UTC"));
				calendarFrom.setTime(DateFormater.getFechaTimezone(event.getFrom(), "yyyy-MM-dd HH:mm:ss", "UTC"));
				
				long lDateFrom = calendarFrom.getTimeInMillis();
				
				Calendar calendarTo = Calendar.getInstance();
				calendarTo.setTimeZone(TimeZone.getTimeZone("UTC"));
				calendarTo.setTime(DateFormater.getFechaTimezone(event.getTo(), "yyyy-MM-dd HH:mm:ss", "UTC"));
				
				long lDateTo = calendarTo.getTimeInMillis();
				
				long lDateNow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
				
				// Ends are inclusive and the first matching event ends the search; if none
				// matches, the day and hour checks are skipped and the result is false.
				if(lDateFrom<=lDateNow && lDateNow<=lDateTo){
					isActive=true;
					break;
				}
			}
		}else{
			isActive = true;
		}
		
		if(isActive){
			
			// The English locale gives names like FRIDAY whatever the default locale. The day
			// comes from timezone, the same zone the hours are checked in.
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE",Locale.ENGLISH);
			if(timezone!=null){
				formatter.setTimeZone(TimeZone.getTimeZone(timezone));
			}
			String currentDay = formatter.format(Calendar.getInstance().getTime()).toUpperCase();
			
			// Hours count only when both bounds are set; otherwise only the day list can make the
			// place inactive.
			if(this.getTimeFrom()!=null && this.getTimeTo()!=null){
				if(this.getDays()!=null){
					// The day test is a substring match on the uppercased list, so "friday" or
					// "MON,FRIDAY" both pass on a Friday.
					if(this.getDays().toUpperCase().contains(currentDay)){
						isActive = checkTime(timezone, isActive);
					}else{
						isActive=false;
					}
				}else{
					isActive = checkTime(timezone, isActive);
				}
				
			}else{
				//Si no vienen horarios
				if(this.getDays()!=null){
					if(!this.getDays().toUpperCase().contains(currentDay)){
						isActive = false;
					}
				}
			}
		}
		return isActive;
	}
	
	private boolean checkTime(String timezone, boolean isActive) {
		Calendar calendarNow = Calendar.getInstance();
		// Now is formatted with timezone and parsed back with the same pattern, and the window
		// bounds below are built from that result.
		calendarNow.setTime(DateFormater.getFecha(DateFormater.getFechaTimezone(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss", timezone), "yyyy-MM-dd HH:mm:ss"));
		long lTimestampNow = calendarNow.getTimeInMillis();
		
		Calendar calendarFrom = (Calendar) calendarNow.clone();
		// timeFrom must be HH:mm, with characters 0-1 giving the hour and 3-4 the minute, so
		// "18:45" sets 18 and 45; a shorter or non-numeric value throws.
		calendarFrom.set(Calendar.HOUR_OF_DAY,Integer.parseInt(this.getTimeFrom().substring(0, 2)));
		calendarFrom.set(Calendar.MINUTE,Integer.parseInt(this.getTimeFrom().substring(3, 5)));
		long lTimestampFrom = calendarFrom.getTimeInMillis();
		
		// The clones keep now's date, seconds and milliseconds, with only hour and minute changed,
		// so both bounds fall on the same day as now.
		Calendar calendarTo = (Calendar) calendarNow.clone();
		calendarTo.set(Calendar.HOUR_OF_DAY,Integer.parseInt(this.getTimeTo().substring(0, 2)));
		calendarTo.set(Calendar.MINUTE,Integer.parseInt(this.getTimeTo().substring(3, 5)));
		long lTimestampTo = calendarTo.getTimeInMillis();
		// Bounds are inclusive; with a window of 09:00 to 17:30, any moment in minute 17:30 still
		// passes because the end takes now's seconds, while 17:31 fails.
		if(lTimestampNow<lTimestampFrom || lTimestampNow>lTimestampTo){
			isActive=false;
		}
		return isActive;
	}

}
