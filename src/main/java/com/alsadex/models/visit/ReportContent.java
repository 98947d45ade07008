/*
 * Holds a mail text with an integer mailButton value, a help text, and two flags, repport and
 * networking, which the constructor converts from integer codes; the fixed serialVersionUID keeps
 * serialized forms readable while it stays unchanged.
 */
package com.alsadex.models.visit;

import java.io.Serializable;

public class ReportContent implements Serializable {

	private static final long serialVersionUID = 7979931596326672498L;
	private String mailText;
	private int mailButton;
	
	private String helpText;
	
	private boolean repport;
	private boolean networking;
	
	/**
	 * rp and nt count as true only when exactly 1; 0, 2 or -1 all give false.
	 */
	public ReportContent(String mt, int mb, String ht, int rp, int nt) {
		this.mailText = mt;
		this.mailButton = mb;
		this.helpText = ht;
		this.repport = rp == 1 ? true : false;
		this.setNetworking(nt == 1 ? true : false);
	}

	public String getMailText() {
		return mailText;
	}

	public void setMailText(String mailText) {
		this.mailText = mailText;
	}

	public int getMailButton() {
		return mailButton;
	}

	public void setMailButton(int mailButton) {
		this.mailButton = mailButton;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}
	
	public void setRepport(boolean repport) {
		this.repport = repport;
	}
	
	public boolean hasRepport(){
		return repport;
	}

	public void setNetworking(boolean networking) {
		this.networking = networking;
	}
	
	public boolean hasNetworking(){
		return networking;
	}
}
