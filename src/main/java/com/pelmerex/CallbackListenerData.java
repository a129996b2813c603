package com.pelmerex;

import java.util.HashMap;
import java.util.Map;

public class CallbackListenerData {

	
	private Map<String, Object> mParameters;		
	
	private CallbackListenerData() {
		mParameters = null;
	}

	public static CallbackListenerData getInstance() {
		CallbackListenerData result = new CallbackListenerData();
		
		return result;
	}
	
	
	/**
	 * Adds a parameter to this object
	 * @param p_strKey String - The key of the parameter
	 * @param p_oValue Object - The value of the parameter
	 * 
	 */
	public CallbackListenerData addParameter(String p_strKey, Object p_oValue) {		
		if(mParameters == null) {
			mParameters = new HashMap<String, Object>();
		}
		
		mParameters.put(p_strKey, p_oValue);

		return this;
	}
	
	
	/**
	 * Gets the value of a parameter
	 * @param p_strKey String - The key of the parameter's value which the user would to get
	 * @return Object - The parameter's value.
	 */	
	public Object getParameter(String p_strKey) {
		Object result = null;
		
		if(mParameters != null) {
			result = mParameters.get(p_strKey);
		}
		
		return result;
	}	
}
