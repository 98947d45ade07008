package com.alsadex.models.live;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds an event's live settings: whether Twitter and the wall are enabled, wall moderation and
 * GPS values, the Twitter account and hashtags, and which sign-in ways the wall accepts.
 * Everything is parsed once in the constructor from raw strings that may carry double quotes, and
 * afterwards the fields are only read or replaced through getters and setters.
 */
public class Live implements Serializable{

	private static final long serialVersionUID = -5473943122334866013L;
	private boolean					twitter;
	private boolean					wall;
	private int						wallGps;
	private String					twitterAccount;
	private ArrayList<String>		twitterTag;
	private String					wallTwitterTag;
	private boolean					moderation					= false;
	private boolean					twitterConnect				= false;
	private boolean					facebookConnect				= false;
	private boolean					nameConnect					= false;
	private boolean					pseudoConnect				= false;
	
	
	/**
	 * Constructor of the Live object
	 * 
	 * @param twitter
	 * @param twitterAccount
	 * @param twitterTag
	 * @param wall
	 * @param connect
	 * @param wallTwitterTag
	 * @param wallModeration
	 * @param wallGps
	 */
	public Live(String twitter, String twitterAccount, String twitterTag, String wall,
			String connect, String wallTwitterTag, String wallModeration, String wallGps) {
		
		// Each numeric argument is trimmed and stripped of every double-quote character before
		// parsing, so a quoted 1 becomes 1; anything left that is not an integer makes the
		// constructor throw NumberFormatException.
		int tmpTwitter = Integer.valueOf(twitter.trim().replaceAll("\\\"", ""));
		int tmpWall = Integer.valueOf(wall.trim().replaceAll("\\\"", ""));
		int tmpWallModeration = Integer.valueOf(wallModeration.trim().replaceAll("\\\"", ""));
		
		// Only the value 1 turns a flag on; 0, 2 or any other integer leaves it off.
		this.twitter = ((tmpTwitter == 1) ? true : false);
		this.wall = ((tmpWall == 1) ? true : false);
		this.moderation = (tmpWallModeration == 1) ? true : false;
		
		this.wallGps = Integer.valueOf(wallGps.trim().replaceAll("\\\"", ""));
		
		// The account keeps any surrounding whitespace, since only quotes are removed.
		this.twitterAccount = twitterAccount.replaceAll("\\\"", "");
		
		String[] tab_twitterTag = twitterTag.replaceAll("\\\"", "").split(",");
		
		// Récupere tous les hastags pour ajouter le compte.
		
		this.twitterTag = new ArrayList<String>();
		// The account, when non-empty, goes first in the list as a mention, followed by the
		// hashtags; for account "acme" and tags "news,0,,live" the list becomes @acme, #news,
		// #live.
		if (this.twitterAccount.length() > 0) {
			this.twitterTag.add("@" + this.twitterAccount);
		}
		
		for (int i = 0; i < tab_twitterTag.length; i++) {
			// Empty pieces and pieces equal to "0" are skipped.
			if (tab_twitterTag[i].length() > 0 && !tab_twitterTag[i].equals("0")) {
				this.twitterTag.add("#" + tab_twitterTag[i]);
			}
		}
		
		// Pieces are compared exactly, so a space after a comma or a different letter case keeps
		// that sign-in way off, and a piece matching none of the four names is ignored.
		String[] connectionWall = connect.trim().replaceAll("\\\"", "").split(",");
		for (int i = 0; i < connectionWall.length; i++) {
			
			if(connectionWall[i].equals("pseudo")) {
				this.pseudoConnect = true;
			}
			
			if(connectionWall[i].equals("name")) {
				this.nameConnect = true;
			}
			
			if(connectionWall[i].equals("facebook")) {
				this.facebookConnect = true;
			}
			
			if(connectionWall[i].equals("twitter")) {
				this.twitterConnect = true;
			}
			
		}
		
		// Only quotes are removed here; the wall tag is stored without adding a # prefix.
		this.setWallTwitterTag(wallTwitterTag.replaceAll("\\\"", ""));
		
	}

	/**
	 * @return the twitter
	 */
	public boolean isTwitterEnabled() {
		return twitter;
	}

	/**
	 * @param twitter the twitter to set
	 */
	public void setTwitter(boolean twitter) {
		this.twitter = twitter;
	}

	/**
	 * @return the wall
	 */
	public boolean isWallEnabled() {
		return wall;
	}

	/**
	 * @param wall the wall to set
	 */
	public void setWall(boolean wall) {
		this.wall = wall;
	}

	/**
	 * @return the wallGps
	 */
	public int getWallGps() {
		return wallGps;
	}

	/**
	 * @param wallGps the wallGps to set
	 */
	public void setWallGps(int wallGps) {
		this.wallGps = wallGps;
	}

	/**
	 * @return the twitterAccount
	 */
	public String getTwitterAccount() {
		return twitterAccount;
	}

	/**
	 * @param twitterAccount the twitterAccount to set
	 */
	public void setTwitterAccount(String twitterAccount) {
		this.twitterAccount = twitterAccount;
	}

	/**
	 * @return the twitterTag
	 */
	public ArrayList<String> getTwitterTag() {
		// Returns the internal list itself, so changes made by the caller change this object.
		return twitterTag;
	}

	/**
	 * @param twitterTag the twitterTag to set
	 */
	public void setTwitterTag(ArrayList<String> twitterTag) {
		this.twitterTag = twitterTag;
	}

	public boolean isModeration() {
		return moderation;
	}

	public void setModeration(boolean moderation) {
		this.moderation = moderation;
	}

	public boolean isTwitterConnect() {
		return twitterConnect;
	}

	public void setTwitterConnect(boolean twitterConnect) {
		this.twitterConnect = twitterConnect;
	}

	public boolean isFacebookConnect() {
		return facebookConnect;
	}

	public void setFacebookConnect(boolean facebookConnect) {
		this.facebookConnect = facebookConnect;
	}

	public boolean isNameConnect() {
		return nameConnect;
	}

	public void setNameConnect(boolean nameConnect) {
		this.nameConnect = nameConnect;
	}

	public boolean isPseudoConnect() {
		return pseudoConnect;
	}

	public void setPseudoConnect(boolean pseudoConnect) {
		this.pseudoConnect = pseudoConnect;
	}
	
	public void setWallTwitterTag(String wallTwitterTag) {
		this.wallTwitterTag = wallTwitterTag;
	}
	
	public String getWallTwitterTag() {
		return wallTwitterTag;
	}
}
