/*
 * Extends the Bean result fields with what a request carries: a type string, authentication data,
 * a process, a ticket, paging and the Java class of the resource, all null until set.
 */
package soa.api.common.services;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Message extends Bean{
	/**
	 * Type labels for the type field, shared as static values across all instances.
	 */
	public static String MESSAGE_TYPE_AUTHENTICATE = "AUTHENTICATION";
	public static String MESSAGE_TYPE_EXECUTE = "EXECUTION";
	public static String MESSAGE_TYPE_BATCH_EXECUTE = "BATCH_EXECUTION";
	public static String MESSAGE_TYPE_TRANSACTION = "TRANSACTION";
	
	private String type = null;
	private Authenticate authenticate = null;
	private Process process = null;
	private String ticket = null;
	private Paging paging = null;
	
	/**
	 * Class representing the base type of the resource
	 */
	private Class baseType = null;
	

	/**
	 * baseType is a raw Class, so callers get no compile-time check on the type they store or read
	 * back.
	 */
	public Class getBaseType() {
		return baseType;
	}
	public void setBaseType(Class baseType) {
		this.baseType = baseType;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Authenticate getAuthenticate() {
		return authenticate;
	}
	public void setAuthenticate(Authenticate authenticate) {
		this.authenticate = authenticate;
	}
	public Process getProcess() {
		return process;
	}
	public void setProcess(Process process) {
		this.process = process;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public Paging getPaging() {
		return paging;
	}
	public void setPaging(Paging paging) {
		this.paging = paging;
	}
	
}
