/*
 * Checked exception that always carries a message given at construction.
 */
package com.pelmerex.services;

public class ServiceExecutionException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public ServiceExecutionException(String message) {
		super(message);
	}

}
