package com.pelmerex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AsyncCallbackListener implements ICallbackListener {


	private List<CallbackParameter> parameters;
	
	
	/**
	 * Creates a new AsyncCallbackListener without parameters
	 */
	public AsyncCallbackListener() {
		parameters = null;
	}
	
	public AsyncCallbackListener(CallbackParameter p_parameter) {
		parameters = null;
		this.addCallbackParameter(p_parameter);
	}
	
	public AsyncCallbackListener(List<CallbackParameter> p_parameters) {
		this.parameters = p_parameters;
	}
	
	
	
	/**
	 * Returns the AsyncCallbackListener parameter with the given name or null if it has not been setup previously
	 * @return CallbackParameter The AsyncCallbackListener parameter 
	 */
	public CallbackParameter getCallbackParameter(String p_parameterName) {
		CallbackParameter result = null;
		
		if(parameters != null) {
			Iterator<CallbackParameter> iterator = parameters.iterator();			
			boolean stop = false;
			
			while(iterator.hasNext() && !stop) {
				CallbackParameter parameter = iterator.next();
				
				if(parameter.getName().equals(p_parameterName)) {
					result = parameter;
					stop = true;
				}
			}
		}		
		
		return result;
	}


	/**
	 * Stores a parameter into this AsyncCallbackListener object for future exchanges
	 * The parameter must be inserted with a <CallbackParameter> object.
	 * @param p_parameter The callback parameter to be stored into the AsyncCallbackListener object
	 */
	public AsyncCallbackListener addCallbackParameter(CallbackParameter p_parameter) {
		if(parameters == null) {
			parameters = new ArrayList<CallbackParameter>();					
		}
		
		parameters.add(p_parameter);
		
		return this;
	}

	
	/**
	 * {@inheritDoc}
	 * @see com.pelmerex.ICallbackListener
	 */
	public abstract void onSuccess(Object res);

	/**
	 * {@inheritDoc}
	 * @see com.pelmerex.ICallbackListener
	 */
	public void onWarning(Object res) {
	}

	
	/**
	 * {@inheritDoc}
	 * @see com.pelmerex.ICallbackListener
	 */
	public abstract void onError(Error error);

}
