/*
 * Represents one schedule event, built from positional values, an org.json object or a Jackson
 * node, and passed between Android components as a Parcelable. The constructors that read
 * timestamps turn epoch-second strings into Date objects and into preformatted day and hour
 * strings in the event's time zone. They also set that zone as the process default. Both JSON
 * paths read map coordinates, and the Jackson path also reads a password, a feedback flag, speaker
 * ids and attached files. writeToParcel and the Parcel constructor must keep the same field order,
 * because the parcel carries no field names.
 */
package com.alsadex.models.scheduler;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.models.Geoloc;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.codehaus.jackson.JsonNode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedule event object
 *
 */
public class EventScheduler implements Parcelable{
	private int mId;
	private String mName;
	private String mDescription;
	private String mDateBegin;
	private String mHourBegin;
	/**
	 * mDate starts equal to mStart but can be replaced through setDate. It is the value that
	 * getDescriptionListe formats and the parcel carries.
	 */
	private Date mDate;
	/**
	 * mStart and mEnd are set only by constructors and are not written to the parcel, so they are
	 * null on objects rebuilt from one.
	 */
	private Date mStart;
	private String mDateEnd;
	private String mHourEnd;
	private Date mEnd;
	private String mPlace;
	private int mCategory;
	private int favorite = 0;
	/**
	 * Keyed by map id. Each value is an ArrayList of Geoloc points parsed from an "x,y;x,y"
	 * string, held as Object.
	 */
	private SparseArray<Object> mGeolocs = new SparseArray<Object>();
	private ArrayList<Integer> mSpeakers = new ArrayList<Integer>();
	/**
	 * Each entry has "name" and "src" keys, and src holds the file path prefixed with the current
	 * host.
	 */
	private ArrayList<HashMap<String, String>> mFiles = new ArrayList<HashMap<String, String>>();
	/**
	 * A null value means no password; see hasPassword and the "{#}" parcel marker.
	 */
	private String mPassword;
	private boolean mHasFeedback;
	
	private int mPlaceId; 
	
	private int checked;
	
	private int note5;
	private String noteM;
	private String noteA;
	
	/**
	 * Required by Parcelable to rebuild events, and arrays of events, from a Parcel.
	 */
	public static final Parcelable.Creator<EventScheduler> CREATOR = new Parcelable.Creator<EventScheduler>() {
        public EventScheduler createFromParcel(Parcel in) {
            return new EventScheduler(in);
        }

        public EventScheduler[] newArray(int size) {
            return new EventScheduler[size];
        }
    };

	public EventScheduler(int id, String name, String description,String dateBegin, String dateEnd, String place, int category) {
		SimpleDateFormat newFormat = new SimpleDateFormat("EEEE dd MMM");
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        // This changes the process-wide default zone, not just these two formatters, so other date
        // code running afterwards is affected too.
        TimeZone.setDefault(TimeZone.getTimeZone(ModuleContainer.getEvt().getTimeZone()));
		newFormat.setTimeZone(TimeZone.getTimeZone(ModuleContainer.getEvt().getTimeZone()));
		hourFormat.setTimeZone(TimeZone.getTimeZone(ModuleContainer.getEvt().getTimeZone()));
		
		// Non-positive ids and categories and empty or null strings are skipped, leaving the field
		// defaults.
		if(id>0)									this.mId = id;
		if(name!=null && name.length()>0)			this.mName = name;
		if(description!=null && description.length()>0)		this.mDescription = description;
		if(dateBegin!=null && dateBegin.length()>0){
			// Dates arrive as epoch seconds in text form. "3600" becomes a Date one hour after the
			// epoch, which is then formatted as day text and as an "HH:mm" hour in the event zone.
			Date dateDebComp = new Date(Long.parseLong(dateBegin) * 1000);
			this.mDateBegin = newFormat.format(dateDebComp);
			this.mHourBegin = hourFormat.format(dateDebComp);
			// mDate and mStart end up sharing the same Date instance.
			this.mDate = dateDebComp;
			this.mStart = dateDebComp;
		}
		if(dateEnd!=null && dateEnd.length()>0){
			Date dateDebComp = new Date(Long.parseLong(dateEnd) * 1000);
			this.mDateEnd = newFormat.format(dateDebComp);
			this.mHourEnd = hourFormat.format(dateDebComp);
			this.mEnd = dateDebComp;
		}
		if(place!=null && place.length()>0)			this.mPlace = place;
		if(category>0)								this.mCategory = category;
		
		// This path starts with no password and no feedback. The Jackson constructor may set both
		// after delegating here.
		this.mPassword = null;
		this.mHasFeedback = false;
	}
	
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
	 * needs the same change in both places. mStart, mEnd and the time-zone side effect are not
	 * restored.
	 */
	public EventScheduler(Parcel in){
		mId = in.readInt(); 
        mName = in.readString();
        mDescription = in.readString();
        mDateBegin = in.readString();
        mDateEnd   = in.readString();
        mHourBegin = in.readString();
        mHourEnd   = in.readString();
        mCategory  = in.readInt();
        mDate = (Date) in.readSerializable();
        mPlace   = in.readString();
        mPlaceId = in.readInt();
        mGeolocs = in.readSparseArray(Geoloc.CREATOR.getClass().getClassLoader());
        mSpeakers= in.readArrayList(Integer.class.getClassLoader());
        checked = in.readInt();
		favorite = in.readInt();
		note5 = in.readInt();
		noteM = in.readString();
		noteA = in.readString();
        mFiles = in.readArrayList(HashMap.class.getClassLoader());
        mPassword = in.readString();
        mHasFeedback = in.readInt() > 0;
        
        // Reverses the marker written for a null password. A password literally equal to "{#}"
        // therefore also comes back as null.
        if(mPassword.equals("{#}"))
        	mPassword = null;
	}
	
	/**
	 * Only the name is set. Dates, hour strings and the password stay null, and the speaker, file
	 * and map collections stay empty.
	 */
	public EventScheduler(String name){
		this.mName = name;
	}
	
	/**
	 * Uses the event's zone and also sets it as the JVM default; the
	 * password, feedback flag, speakers and files stay at their defaults.
	 */
	public EventScheduler(JSONObject obj) throws JSONException{
		SimpleDateFormat newFormat = new SimpleDateFormat("EEEE dd MMM");
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        TimeZone.setDefault(TimeZone.getTimeZone(ModuleContainer.getEvt().getTimeZone()));
		newFormat.setTimeZone(TimeZone.getTimeZone(ModuleContainer.getEvt().getTimeZone()));
		hourFormat.setTimeZone(TimeZone.getTimeZone(ModuleContainer.getEvt().getTimeZone()));

		// A field is set only when its key is present and non-empty, and, for "id" and "tt",
		// positive. A non-numeric "id" or "tt" throws NumberFormatException.
		if(obj.has("id") && Integer.parseInt(obj.getString("id")) > 0){
			mId = Integer.parseInt(obj.getString("id"));
		}
		
		if(obj.has("n") && obj.getString("n").length() > 0){
			mName = obj.getString("n");
		}
		
		if(obj.has("d") && obj.getString("d").length() > 0){
			mDescription = obj.getString("d");
		}
		
		if(obj.has("tt") && obj.getString("tt").length() > 0){
			if(Integer.parseInt(obj.getString("tt")) > 0 )
				mCategory = Integer.parseInt(obj.getString("tt"));
		}
		
		if(obj.has("sd") && obj.getString("sd").length() > 0){
			Date dateDebComp = new Date(Long.parseLong(obj.getString("sd")) * 1000);
			mDateBegin = newFormat.format(dateDebComp);
			mHourBegin = hourFormat.format(dateDebComp);
			// Goes through setDate, so mDate and mStart again hold the same instance.
			setDate(dateDebComp);
			this.mStart = dateDebComp;
		}
		
		if(obj.has("ed") && obj.getString("ed").length() > 0){
			Date dateFinComp = new Date(Long.parseLong(obj.getString("ed")) * 1000);
			mDateEnd = newFormat.format(dateFinComp);
			mHourEnd = hourFormat.format(dateFinComp);
			this.mEnd = dateFinComp;
		}
		
		
		if(obj.has("loc") && obj.getString("loc").length() > 0){
			mPlace = obj.getString("loc");
		}

		// Each "mps" entry has a map "id" and an "xy" string. "10,20;30,40" yields two Geoloc
		// points, (10,20) and (30,40). A pair with no comma or with non-integers throws, and a
		// repeated map id replaces the earlier list.
		if(obj.has("mps") && obj.getJSONArray("mps").length() > 0){
			JSONArray array = obj.getJSONArray("mps");
			
			for(int i = 0; i < array.length(); i++){
				JSONObject ligne = array.getJSONObject(i);
				
				int id = Integer.parseInt(ligne.getString("id"));
				String coords = ligne.getString("xy");

				String[] coordsA = coords.split(";");
				ArrayList<Geoloc> listCoords = new ArrayList<Geoloc>();
				for(int j = 0; j < coordsA.length; j++){
					String xy = coordsA[j];
					String[] xyS = xy.split(",");

					Geoloc geo = new Geoloc(Integer.parseInt(xyS[0]), Integer.parseInt(xyS[1]));
					listCoords.add(geo);
				}
				
				mGeolocs.put(id, listCoords);
			}
		}
		
	}
	
	
	/**
	 * Expects "id", "n", "d", "sd", "ed", "loc", "tt" and "sp" as text nodes. An empty "tt"
	 * becomes category 0 before the positional constructor applies its checks.
	 */
	public EventScheduler(JsonNode c){
		this(Integer.parseInt(c.get("id").getTextValue()),c.get("n").getTextValue(),c.get("d").getTextValue(), c.get("sd").getTextValue(),c.get("ed").getTextValue(),c.get("loc").getTextValue(),"".equals(c.get("tt").getTextValue()) ? 0 : Integer.parseInt(c.get("tt").getTextValue()));
		
		if(c.has("itv")){
			mPassword = c.get("itv").getTextValue();
		}
		
		// The mere presence of "fd" turns feedback on, whatever its value.
		if(c.has("fd")){
			mHasFeedback = true;
		}

		
		// Uses the same "x,y;x,y" parsing as the org.json constructor, but each point also takes
		// the event name as its title. That relies on mName having already been set by the
		// delegated constructor.
		if(c.has("mps")){
			Iterator<JsonNode> maps = c.get("mps").getElements();
			
			while(maps.hasNext()){
				JsonNode map = maps.next();
				
				int id = Integer.parseInt(map.get("id").getTextValue());
				String[] aCoords = map.get("xy").getTextValue().split(";");
				ArrayList<Geoloc> listCoords = new ArrayList<Geoloc>();
				for(int j = 0; j < aCoords.length; j++){
					String xy = aCoords[j];
					String[] aXy = xy.split(",");
					Geoloc geo = new Geoloc(Integer.parseInt(aXy[0]), Integer.parseInt(aXy[1]));
					geo.setTitle(this.getName());
					listCoords.add(geo);
				}
				
				mGeolocs.put(id, listCoords);
			}
			
		}
		
		// An empty "sp" keeps the empty speaker list. Otherwise, the comma-separated ids are
		// converted and replace that list.
		if(c.get("sp").getTextValue().length() > 0){
			String str = c.get("sp").getTextValue();
			String[] strSpeaks = str.split(",");
			Integer[] listSpeaks = Tools.convertStringArraytoIntegerArray(strSpeaks);
			setmSpeakers(new ArrayList<Integer>(Arrays.asList(listSpeaks)));
		}
		
		if(c.has("fls")){
			Iterator<JsonNode> fichiers = c.get("fls").getElements();
			
			while(fichiers.hasNext()){
				JsonNode fichier = fichiers.next();
				
				HashMap<String, String> file = new HashMap<String, String>();
				file.put("name", fichier.get("name").getTextValue());
				// src becomes the current host, then /data/, the event id, /schedule/files/ and
				// finally the node's "src" text.
				file.put("src", GoomeoApp.getCurrentHost()+"/data/"+GoomeoApp.getEventId()+"/schedule/files/"+fichier.get("src").getTextValue());
				
				mFiles.add(file);
			}
		}
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

    public Date getStart() {
		return mStart;
	}
    
    public Date getEnd() {
		return mEnd;
	}

	public String getDateBegin() {
		return mDateBegin;
	}

	public void setDateBegin(String dateBegin) {
		this.mDateBegin = dateBegin;
	}

	public String getDateEnd() {
		return mDateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.mDateEnd = dateEnd;
	}


	public String getHourBegin() {
		return mHourBegin;
	}


	public void setHourBegin(String hourBegin) {
		this.mHourBegin = hourBegin;
	}


	public String getHourEnd() {
		return mHourEnd;
	}


	public void setHourEnd(String hourEnd) {
		this.mHourEnd = hourEnd;
	}

	public void setCategory(int category) {
		this.mCategory = category;
	}

	public int getCategory() {
		return mCategory;
	}
	
	public void setDate(Date date) {
		this.mDate = date;
	}

	public Date getDate() {
		return mDate;
	}

	public SparseArray<Object> getGeolocs() {
		return mGeolocs;
	}

	public void setGeolocs(SparseArray<Object> geolocs) {
		this.mGeolocs = geolocs;
	}

	public String getPlace() {
		return mPlace;
	}

	public void setPlace(String place) {
		this.mPlace = place;
	}


	public void setmSpeakers(ArrayList<Integer> mSpeakers) {
		this.mSpeakers = mSpeakers;
	}


	public ArrayList<Integer> getmSpeakers() {
		return mSpeakers;
	}


	public void setChecked(int checked) {
		this.checked = checked;
	}


	public int getChecked() {
		return checked;
	}


	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}


	public int getFavorite() {
		return favorite;
	}

	public int getNote5() {
		return note5;
	}

	public void setNote5(int note5) {
		this.note5 = note5;
	}

	public String getNoteM() {
		return noteM;
	}

	public void setNoteM(String noteM) {
		this.noteM = noteM;
	}

	public String getNoteA() {
		return noteA;
	}

	public void setNoteA(String noteA) {
		this.noteA = noteA;
	}
	
	public String getPassword(){
		return mPassword;
	}
	
	public void setPassword(String password){
		mPassword = password;
	}
	
	/**
	 * True only for a password that is both non-null and non-empty.
	 */
	public boolean hasPassword(){
		if(mPassword != null && !mPassword.equals(""))
			return true;
		
		return false;
	}
	
	public boolean hasFeedback(){
		return mHasFeedback;
	}
	
	public void setFeedback(boolean feedback){
		mHasFeedback = feedback;
	}


	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are carried in the parcel.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId); 
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mDateBegin);
        dest.writeString(mDateEnd);
        dest.writeString(mHourBegin);
        dest.writeString(mHourEnd);
        dest.writeInt(mCategory);
        dest.writeSerializable(mDate);
        dest.writeString(mPlace);
        dest.writeInt(mPlaceId);
        dest.writeSparseArray(mGeolocs);
        dest.writeList(mSpeakers);
        dest.writeInt(checked);
		dest.writeInt(favorite);
		dest.writeInt(note5);
		dest.writeString(noteM);
		dest.writeString(noteA);
        dest.writeList(mFiles);
        // A null password is stored as the "{#}" marker, which the Parcel constructor turns back
        // into null.
        dest.writeString(mPassword != null ? mPassword : "{#}");
        // Stored as 1 or 0; the reader treats any positive value as true.
        dest.writeInt(mHasFeedback ? 1 : 0);
	}
	
	
	/**
	 * Builds two lines. The first is the place, cut to its first 35 characters plus "..." when
	 * longer. The second is mDate in the dateFormat resource pattern followed by the begin and end
	 * hours. A 40-character place shows 35 characters and then "...", and a null place leaves the
	 * first line empty.
	 */
	public String getDescriptionListe(){
		String desc = "";
		// This formatter uses the process default zone, which the timestamp-reading constructors
		// set to the event zone.
		SimpleDateFormat newFormat = new SimpleDateFormat(GoomeoApp.getContext().getString(R.string.dateFormat));
		 
		if(mPlace != null){
			if(mPlace.length() > 35){
				desc += mPlace.substring(0, 35)+"...";
			} else {
				desc += mPlace;
			}
		}
		desc += "\n";
		desc += newFormat.format(this.mDate);
		desc += " " +this.mHourBegin+" - "+this.mHourEnd;
		
		return desc;
	}
	
	public boolean hasSpeakers(){
		if(mSpeakers.size() > 0)
			return true;
		
		return false;
	}


	public ArrayList<HashMap<String, String>> getmFiles() {
		return mFiles;
	}


	public void setmFiles(ArrayList<HashMap<String, String>> mFiles) {
		this.mFiles = mFiles;
	}
	
	public boolean hasFiles(){
		if(this.mFiles.size() > 0){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Lists the id, name, description, day strings, place, password and feedback flag. Hours,
	 * category, speakers, files and map points are left out.
	 */
	public String toString(){
		StringBuffer string = new StringBuffer();
		
		string.append("Schedule event(id=" + mId + ")\n");
		string.append("- Name=" + mName +"\n");
		string.append("- Description=" + mDescription +"\n");
		string.append("- Start=" + mDateBegin +"\n");
		string.append("- End=" + mDateEnd +"\n");
		string.append("- Place=" + mPlace +"\n");
		string.append("- Password=" + mPassword +"\n");
		string.append("- Has feedback=" + mHasFeedback +"\n");
		
		return string.toString();
	}
}
