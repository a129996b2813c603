package com.pelmerex;

public abstract class CallbackListener implements ICallbackListener {

	private CallbackListenerData parameters;
	
	
	/**
	 * Creates a new CallbackListener without parameters
	 */
	public CallbackListener() {
		parameters = null;		
	}
	
	
	
	/**
	 * Creates a new CallbackListener with the given parameters
	 * @param p_parameters The parameters to be stored into this CallbackListener
	 */
	public CallbackListener(CallbackListenerData p_parameters) {
		parameters = p_parameters;
	}

	
	/**
	 * Returns the CallbackListener parameters or null if they has not been setup previously
	 * @return The CallbackListener parameters 
	 */
	public CallbackListenerData getParameters() {
		return parameters;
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
