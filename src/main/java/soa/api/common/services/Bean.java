/*
 * Holds the outcome of a service call as plain strings (response status, message code, message and
 * exit event) and turns the first three into a CSV row whose columns match formatHeader.
 */
package soa.api.common.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Bean implements Serializable{
	/**
	 * Status strings for the response field; being static, one copy is shared by every instance.
	 */
	public static String RESPONSE_OK = "OK";
	public static String RESPONSE_ERROR = "ERROR";
	public static String RESPONSE_WARNING = "WARNING";
	
	
	private String response = null;
	private String messageCode = null;
	private String message = null;
	private String exitEvent = null;
		
	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getExitEvent() {
		return exitEvent;
	}
	public void setExitEvent(String exitEvent) {
		this.exitEvent = exitEvent;
	}
	public String getMessageCode() {
		return messageCode;
	}
	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}
	
	/**
	 * Formatea los datos para escribir en un CSV
	 */
	public String[] formatToRecord(){
		
		// Null fields become empty strings so the row always has three cells, in the order
		// Response, MessageCode, Message; exitEvent is not written.
		List<String> list = new ArrayList<String>();
		list.add(this.getResponse()==null?"":this.getResponse());
		list.add(this.getMessageCode()==null?"":this.getMessageCode());
		list.add(this.getMessage()==null?"":this.getMessage());
		
		return list.toArray(new String[list.size()]);
		
	}
	
	/**
	 * Formatea la cabecera para escribir en un CSV
	 */
	public static String[] formatHeader(){
		
		String[] header = {"Response", "MessageCode", "Message"};
				
		return header;
		
	}

}
