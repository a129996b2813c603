/*
 * Describes a geohash cell tied to a place, with tag, metadata, events and an optional daily
 * schedule, and decides through isActive whether the cell is active now. isActive first checks
 * event date ranges, then the day list, then the hour window through checkTime; after the event
 * stage, each later stage can only turn the result off. Null fields are left out of the JSON.
 */
package soa.api.geohish;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.text.SimpleDateFormat;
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
public class GeohashCell extends ResourceId{
	private String placeId = null;
	private String placeOSMType = null;
	private String tag = null;
	private List<Extra> metadata = null;
	private List<Event> events = null;
	private String timeFrom = null;
	private String timeTo = null;
	/**
	 * days is matched by substring against the uppercased English day name, so "Monday,Friday"
	 * matches on Mondays and Fridays in any letter case.
	 */
	private String days = null;
	
	public String getPlaceId() {
		return placeId;
	}
	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public List<Extra> getMetadata() {
		return metadata;
	}
	public void setMetadata(List<Extra> metadata) {
		this.metadata = metadata;
	}
	public String getPlaceOSMType() {
		return placeOSMType;
	}
	public void setPlaceOSMType(String placeOSMType) {
		this.placeOSMType = placeOSMType;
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
	 * Controla si la celda está activa o no
	 * @param timezone
	 * @return
	 */
	public boolean isActive(String timezone){
		boolean isActive = false;
		// With no event list the cell starts as active; an empty list leaves it inactive because
		// the loop never runs.
		if(this.getEvents()!=null){
			for (Event event : this.getEvents()) {
				Calendar calendarFrom = Calendar.getInstance();
				calendarFrom.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Each event's from and to strings go through DateFormater with pattern yyyy-MM-dd
				// HH:mm:ss and zone UTC, and are compared with the current instant in
				// milliseconds.
				calendarFrom.setTime(DateFormater.getFechaTimezone(event.getFrom(), "yyyy-MM-dd HH:mm:ss", "UTC"));
				
				long lDateFrom = calendarFrom.getTimeInMillis();
				
				Calendar calendarTo = Calendar.getInstance();
				calendarTo.setTimeZone(TimeZone.getTimeZone("UTC"));
				calendarTo.setTime(DateFormater.getFechaTimezone(event.getTo(), "yyyy-MM-dd HH:mm:ss", "UTC"));
				
				long lDateTo = calendarTo.getTimeInMillis();
				
				long lDateNow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
				
				// Both ends are inclusive; the first event containing now settles the result and
				// stops the loop.
				if(lDateFrom<=lDateNow && lDateNow<=lDateTo){
					isActive=true;
					break;
				}
			}
		}else{
			isActive = true;
		}
		
		if(isActive){
			
			// The English locale makes day names like MONDAY whatever the default locale. The day
			// comes from timezone when one is given.
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE",Locale.ENGLISH);
			if(timezone!=null) formatter.setTimeZone(TimeZone.getTimeZone(timezone));
			String currentDay = formatter.format(Calendar.getInstance().getTime()).toUpperCase();
			
			// The hour window applies only when both timeFrom and timeTo are set; with just one of
			// them, the hours are ignored and only days can switch the cell off.
			if(this.getTimeFrom()!=null && this.getTimeTo()!=null){
				if(this.getDays()!=null){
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
		calendarNow.setTime(DateFormater.getFecha(DateFormater.getFechaTimezone(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss", timezone), "yyyy-MM-dd HH:mm:ss"));
		long lTimestampNow = calendarNow.getTimeInMillis();
		
		Calendar calendarFrom = (Calendar) calendarNow.clone();
		// Only hour and minute are replaced, so now's seconds carry over; with timeFrom "09:30"
		// and now at 09:30:15, the start is 09:30:15 as well and now still counts as inside.
		calendarFrom.set(Calendar.HOUR_OF_DAY,Integer.parseInt(this.getTimeFrom().substring(0, 2)));
		calendarFrom.set(Calendar.MINUTE,Integer.parseInt(this.getTimeFrom().substring(3, 5)));
		long lTimestampFrom = calendarFrom.getTimeInMillis();
		
		Calendar calendarTo = (Calendar) calendarNow.clone();
		calendarTo.set(Calendar.HOUR_OF_DAY,Integer.parseInt(this.getTimeTo().substring(0, 2)));
		calendarTo.set(Calendar.MINUTE,Integer.parseInt(this.getTimeTo().substring(3, 5)));
		long lTimestampTo = calendarTo.getTimeInMillis();
		// Both bounds are inclusive; a time string shorter than five characters or holding
		// non-digits throws from substring or parseInt.
		if(lTimestampNow<lTimestampFrom || lTimestampNow>lTimestampTo){
			isActive=false;
		}
		return isActive;
	}
}
