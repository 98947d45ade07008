/*
 * Holds one speaker's profile: contact details, function and company, up to three document names,
 * a VIP flag and the ids from a "confs" list. Instances come from a parsed JSON node, from a short
 * constructor that fills id, name, VIP flag, icon and a details caption, or back from an Android
 * Parcel. The Parcel constructor and writeToParcel list the same fields in the same order, and the
 * class also implements Serializable, so it can go through either mechanism. Helper methods build
 * a function/company caption and report whether optional contact data, documents or events are
 * present.
 */
package com.alsadex.models.speaker;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jackson.JsonNode;

public class Speaker implements Serializable, Parcelable
{

    private int id;
    private int note5;
    private String icon;
    private String name;
    private String noteM;
    private String noteA;
    private String bio;
    private String phone;
    private String faxe;
    private String mail;
    private String address;
    private String function;
    private String company;
    private String webSite;
    private String doc1, doc2, doc3;
    private boolean vip;
    private int checked;
    private int favorite = 0;
    private static final long serialVersionUID = -9028468377556062158L;


    /**
     * Android looks up this static field by the name CREATOR to rebuild Speaker objects and arrays
     * from a Parcel; createFromParcel hands the parcel to the Parcel constructor below.
     */
    public static final Parcelable.Creator<Speaker> CREATOR = new Parcelable.Creator<Speaker>()
    {
        @Override
        public Speaker createFromParcel(Parcel source)
        {
            return new Speaker(source);
        }

        @Override
        public Speaker[] newArray(int size)
        {
            return new Speaker[size];
        }
    };



    /**
     * Holds the ids parsed from the comma-separated "confs" value; it starts empty so hasEvents
     * works when a constructor never assigns it.
     */
    private ArrayList<Integer> eventsScheduller = new ArrayList<Integer>();
    
    /**
     * Set only by the five-argument constructor; when it is non-null, getFunctionCompagny returns
     * it instead of building a caption from function and company.
     */
    private String details;
    
    public Speaker()
    {

    }
    

	public Speaker(int spkId, String spkName, int spkVip, String spkIcon, String details) {
		super();
		this.id = spkId;
		this.name = spkName;
		// Only 1 gives true; 0, 2 or any other value gives false.
		this.vip = spkVip == 1 ? true : false;
		this.icon = spkIcon;
		this.details = details;
	}


	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
	 * reordering one on either side shifts every later read. Fields not written there, such as
	 * details, checked, favorite and the note fields, keep their defaults.
	 */
	public Speaker(Parcel in)
    {
        this.id = in.readInt();
        this.icon = in.readString();
        this.name = in.readString();
        this.bio = in.readString();
        this.function = in.readString();
        this.company = in.readString();
        this.phone = in.readString();
        this.faxe = in.readString();
        this.mail = in.readString();
        this.address = in.readString();
        this.webSite = in.readString();
        this.doc1 = in.readString();
        this.doc2 = in.readString();
        this.doc3 = in.readString();
        // writeToParcel stores vip with writeValue, so it comes back as a Boolean and is unboxed
        // here.
        this.vip = (Boolean)in.readValue(Boolean.class.getClassLoader());

        this.eventsScheduller = in.readArrayList(Integer.class.getClassLoader());
    }
    
    
    /**
     * Every key read below except "docs" is dereferenced without a null check, so the node must
     * carry "id", "nm", "ic", "cpy", "func", "bio", "add", "web", "phone", "fax", "mail", "hgt"
     * and "confs" as text. An empty string leaves the matching field at its default, so empty
     * values count as absent in the has... methods.
     */
    public Speaker(JsonNode current)
    {
        if (current.get("id").getTextValue().length() > 0)
        {
            // The id arrives as text, so "42" becomes 42; non-numeric text makes parseInt throw.
            this.id = Integer.parseInt(current.get("id").getTextValue());
        }

        if (current.get("nm").getTextValue().length() > 0)
        {
            this.name = current.get("nm").getTextValue();
        }

        if (current.get("ic").getTextValue().length() > 0)
        {
            // The JSON gives only the icon's file name; the full URL is built from the current
            // host and event id with the "/data/" and "/icons/" path segments between them.
            this.icon = GoomeoApp.getCurrentHost() + "/data/" + GoomeoApp.getEventId() + "/icons/" + current.get("ic").getTextValue();
        }

        if (current.get("cpy").getTextValue().length() > 0)
        {
            this.company = current.get("cpy").getTextValue();
        }

        if (current.get("func").getTextValue().length() > 0)
        {
            this.function = current.get("func").getTextValue();
        }

        if (current.get("bio").getTextValue().length() > 0)
        {
            this.bio = current.get("bio").getTextValue();
        }

        if (current.get("add").getTextValue().length() > 0)
        {
            this.address = current.get("add").getTextValue();
        }

        if (current.get("web").getTextValue().length() > 0)
        {
            this.webSite = current.get("web").getTextValue();
        }

        if (current.get("phone").getTextValue().length() > 0)
        {
            this.phone = current.get("phone").getTextValue();
        }

        if (current.get("fax").getTextValue().length() > 0)
        {
            this.faxe = current.get("fax").getTextValue();
        }

        if (current.get("mail").getTextValue().length() > 0)
        {
            this.mail = current.get("mail").getTextValue();
        }
        // Unlike the keys above, "hgt" is parsed without a length check, so it must hold an
        // integer; 0 gives a non-VIP speaker and any other value, such as 1 or 3, a VIP.
        int hight = Integer.parseInt(current.get("hgt").getTextValue());
        if (hight == 0)
        {
            this.vip = false;
        }
        else
        {
            this.vip = true;
        }

        JsonNode docs = current.get("docs");

        if (docs != null)
        {


            // Works on the node's JSON text, so an array such as ["a.pdf","b.pdf"] becomes
            // a.pdf,b.pdf once quotes and the enclosing brackets are removed.
            String sDocs = docs.toString();
            String cDocs = "";

            // strip the quotes, then take up to three comma-separated documents
            for (int i = 0; i < sDocs.length(); i++)
            {
                // Quotes are dropped wherever they appear, while a bracket is dropped only as the
                // first or last character, so a bracket inside a name is kept.
                if (sDocs.charAt(i) != '"' && !(i == 0 && sDocs.charAt(i) == '[')
                        && !(i == sDocs.length() - 1 && sDocs.charAt(i) == ']'))
                    cDocs += sDocs.charAt(i);
            }

            String[] aDocs = cDocs.split(",");

            // Pieces past the third are ignored, and an empty piece skips its slot without
            // shifting later ones: "a,,c" sets doc1 to a, leaves doc2 null and sets doc3 to c.
            for (int i = 0; i < aDocs.length; i++)
            {
                if (aDocs[i] != null && aDocs[i].length() > 0)
                {
                    switch (i)
                    {
                        case 0:
                            this.doc1 = aDocs[i];
                            break;
                        case 1:
                            this.doc2 = aDocs[i];
                            break;
                        case 2:
                            this.doc3 = aDocs[i];
                            break;
                    }
                }
            }
        }

        // A value such as "1,4,9" is split into three strings and converted by Tools into the ids
        // 1, 4 and 9; an empty value keeps the empty initial list.
        if (current.get("confs").getTextValue().length() > 0)
        {
            Integer[] confs = Tools.convertStringArraytoIntegerArray(current.get("confs").getTextValue().split(","));

            // Arrays.asList gives a fixed-size view, so its contents are copied into a new
            // ArrayList that can grow.
            this.eventsScheduller = new ArrayList<Integer>(Arrays.asList(confs));
        }
    }


    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getBio()
    {
        return bio;
    }

    public void setBio(String bio)
    {
        this.bio = bio;
    }

    public String getFunction()
    {
        return function;
    }

    public void setFunction(String function)
    {
        this.function = function;
    }

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getFaxe()
    {
        return faxe;
    }

    public void setFaxe(String faxe)
    {
        this.faxe = faxe;
    }

    public String getMail()
    {
        return mail;
    }

    public void setMail(String mail)
    {
        this.mail = mail;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getWebSite()
    {
        return webSite;
    }

    public void setWebSite(String webSite)
    {
        this.webSite = webSite;
    }

    public String getDoc1()
    {
        return doc1;
    }

    public void setDoc1(String doc1)
    {
        this.doc1 = doc1;
    }

    public String getDoc2()
    {
        return doc2;
    }

    public void setDoc2(String doc2)
    {
        this.doc2 = doc2;
    }

    public String getDoc3()
    {
        return doc3;
    }

    public void setDoc3(String doc3)
    {
        this.doc3 = doc3;
    }

    public boolean isVip()
    {
        return vip;
    }

    public void setVip(boolean vip)
    {
        this.vip = vip;
    }


    public ArrayList<Integer> getEventsScheduller()
    {
        return eventsScheduller;
    }

    public void setEventsScheduller(ArrayList<Integer> eventsScheduller)
    {
        this.eventsScheduller = eventsScheduller;
    }
    
    /**
     * Returns details unchanged when it is set; otherwise joins function and company with " - "
     * only when both are present, and returns an empty string when neither is.
     */
    public String getFunctionCompagny() {
    	String desc = "";
    	if (this.details!=null) {
    		desc = this.details;
    	} else {
	        if (this.function != null)
	        {
	            desc += this.function;
	            // A function longer than 25 characters is cut to 18 plus "...", so a 30-character
	            // function becomes 21 characters.
	            if (desc.length() > 25){
	            	desc = desc.substring(0, 18);
	                desc += "...";
	            }

	        }
	
	        if (this.function != null && this.company != null)
	            desc += " - ";
	
	        if (this.company != null)
	        {
	            desc += (this.company);
	            // This limit applies to the whole caption so far, not just the company: a
	            // 21-character function, " - " and a 40-character company make 64 characters, cut
	            // to 45 plus "..." for 48. The check runs only when a company is present.
	            if (desc.length() > 60){
	            	desc = desc.substring(0, 45);
	                desc += "...";
	            }
	        }
    	}
        return desc;
    }


    /**
     * Builds the same "function - company" join but never truncates and ignores details.
     */
    public String getCompleteFunctionCompagny()
    {
        String desc = "";

        if (this.function != null)
        {
            desc += this.function;
        }

        if (this.function != null && this.company != null)
            desc += " - ";

        if (this.company != null)
        {
            desc += (this.company);
        }

        return desc;
    }

    /**
     * Only null counts as missing; fields filled from JSON stay null when their text was empty.
     */
    public boolean hasComplementaryInfos()
    {
        return this.phone != null || this.faxe != null || this.mail != null || this.address != null || this.webSite != null;
    }

    public boolean hasDocumentations()
    {
        return this.doc1 != null || this.doc2 != null || this.doc3 != null;
    }


    /**
     * Assumes the list is non-null; it starts as an empty list and the JSON constructor replaces
     * it only when "confs" has content.
     */
    public boolean hasEvents()
    {
        return this.eventsScheduller.size() > 0;
    }


    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * The write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeString(this.bio);
        dest.writeString(this.function);
        dest.writeString(this.company);
        dest.writeString(this.phone);
        dest.writeString(this.faxe);
        dest.writeString(this.mail);
        dest.writeString(this.address);
        dest.writeString(this.webSite);
        dest.writeString(this.doc1);
        dest.writeString(this.doc2);
        dest.writeString(this.doc3);
        dest.writeValue(this.vip);
        // The list is read back by readArrayList with the Integer class loader.
        dest.writeList(this.eventsScheduller);
    }

    public int getChecked()
    {
        return checked;
    }

    public void setChecked(int checked)
    {
        this.checked = checked;
    }

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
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

	public static Parcelable.Creator<Speaker> getCreator() {
		return CREATOR;
	}
}
