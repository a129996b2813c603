/*
 * Tracks the state kept for one device: its account, the time of its last update, its last geohash
 * and location, and two maps from a place or trigger id to a Long timestamp. The add, remove and
 * has methods create the maps lazily and treat a missing map as empty, so callers need not check
 * for null first.
 */
package soa.api.user;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.HashMap;

import soa.api.common.Location;

@JsonInclude( JsonInclude.Include.NON_NULL )
public class Device implements Serializable {
	
	private Account account 					= null;
	private long lastUpdateTimestamp 			= 0;
	private String lastGeohash					= null;
	private Location location 					= null;	
	private HashMap<String, Long> hmPlaceList 	= null;
	private HashMap<String, Long> hmTriggerList	= null;
	
	public Device(){}
	/**
	 * Leaves location and geohash null. It stores the given maps themselves, so later changes the
	 * caller makes to them show up here.
	 */
	public Device( Account account, long lastUpdate, HashMap<String, Long> hmPlaceList, HashMap<String, Long> hmTriggerList ){
		
		this.account 			= account;
		this.lastUpdateTimestamp= lastUpdate;
		this.hmPlaceList		= hmPlaceList;
		this.hmTriggerList		= hmTriggerList;
	}

	public long getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}

	public void setLastUpdate(long lastUpdateTimestamp) {
		this.lastUpdateTimestamp = lastUpdateTimestamp;
	}

	public Account getAccount() {
		return account;
	}

	public HashMap<String, Long> getPlaceList() {
		return hmPlaceList;
	}

	public void setPlaceList(HashMap<String, Long> hmPlaceList) {
		this.hmPlaceList = hmPlaceList;
	}

	/**
	 * Creates the map on first use. For an id already present, ts replaces its timestamp, and a
	 * null ts is still stored.
	 */
	public void addPlace( String id, Long ts ) {
		if( hmPlaceList==null	)
			hmPlaceList 		= new HashMap<String, Long>();
		
		hmPlaceList.put( id, ts);			
	}

	public void removePlace( String id ){

		if( hmPlaceList!=null )
			hmPlaceList.remove( id );
	}
		
	/**
	 * Returns false when no map exists yet. Only the key is checked, so an id stored with a null
	 * timestamp still returns true.
	 */
	public boolean hasPlace( String id) {
		
		boolean res = false;
		
		if( hmPlaceList!=null  )
			if( hmPlaceList.containsKey( id ) )
				res = true;
		
		return res;
	}

	public HashMap<String, Long> getTriggerList() {
		return hmTriggerList;
	}

	public void setTriggerList(HashMap<String, Long> hmTriggerList) {
		this.hmTriggerList = hmTriggerList;
	}
	
	/**
	 * Uses the same lazy creation and replace-on-duplicate rule as addPlace, applied to the
	 * trigger map.
	 */
	public void addTrigger( String id, Long ts ) {
		if( hmTriggerList==null	)
			hmTriggerList 		= new HashMap<String, Long>();
		
		hmTriggerList.put( id, ts);			
	}

	public void removeTrigger( String id ){

		if( hmTriggerList!=null )
			hmTriggerList.remove( id );
	}
		
	/**
	 * Returns false without a map; otherwise it answers by key presence alone.
	 */
	public boolean hasTrigger( String id) {
		
		boolean res = false;
		
		if( hmTriggerList!=null  )
			if( hmTriggerList.containsKey( id ) )
				res = true;
		
		return res;
	}
	
	public void setAccount(Account account) {
		this.account = account;
	}
	
	public Location getLocation() {
		return location;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}

	public String getLastGeohash() {
		return lastGeohash;
	}

	public void setLastGeohash(String lastGeohash) {
		this.lastGeohash = lastGeohash;
	}
}
