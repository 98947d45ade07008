/*
 * Holds one notification, parsed from a Jackson node or built directly, with its text, a type, a
 * numeric target id and a date. The JSON constructor splits the "tg" value on "|" into the type
 * and the target id. When the id part is missing or is not an integer, the target id falls back to
 * 0.
 */
package com.alsadex.models.poll;

import java.io.Serializable;

import org.codehaus.jackson.JsonNode;

/**
 * Notification object
 *
 */
public class NotificationItem implements Serializable {
	private static final long serialVersionUID = 1080319424825409405L;
	private String description;
	private String type;
	private int targerId;
	private long date;
	
	public NotificationItem(JsonNode c) {
		System.out.println(c);
		this.description = c.get("ct").getTextValue();
		// A "tg" value of "a|12" gives type "a" and targerId 12. A value of "a" alone has no
		// second element, so targerId stays 0.
		String type[] = c.get("tg").getTextValue().split("\\|");
		this.type = type[0];
		try{
			this.targerId = Integer.parseInt(type[1].trim());
		} catch(NumberFormatException e){
			System.out.println(type[1].trim() + " error");
			this.targerId = 0;
		} catch(ArrayIndexOutOfBoundsException e){
			this.targerId = 0;
		}
		
		// "d" must hold a long as text. Unlike the target id, non-numeric text here throws
		// NumberFormatException.
		this.date = Long.parseLong(c.get("d").getTextValue());
		
	}

	/**
	 * The date is left at 0 by this constructor.
	 */
	public NotificationItem(String description, String type, int targerId) {
		super();
		this.description = description;
		this.type = type;
		this.targerId = targerId;
	}
	
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getTargerId() {
		return targerId;
	}
	public void setTargerId(int targerId) {
		this.targerId = targerId;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}

}
