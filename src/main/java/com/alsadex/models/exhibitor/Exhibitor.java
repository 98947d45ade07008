/*
 * Holds one event exhibitor's details and builds them from a compact JSON node with short keys,
 * from a Parcel, or field by field. The JSON constructor hands every key's text to the long
 * constructor, which stores only non-empty strings, turns the icon file name into a URL, and wraps
 * the category list in commas. It then parses the "mps" entries into Geoloc lists keyed by map id.
 * majExhibitor merges a later JSON node into an existing object in the same way. writeToParcel and
 * the Parcel constructor must move fields in the same order, and the remaining helpers read the
 * null-or-set fields to decide what to show and how to join it.
 */
package com.alsadex.models.exhibitor;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.Geoloc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

/**
 * A null field means the value is absent, because the has* and formatting methods only test for
 * null. For that reason the constructors and majExhibitor never store an empty string and leave
 * the field null instead.
 */
public class Exhibitor implements Parcelable {
    
    /** Id exhibitor. */
    protected int id         = 0;
    
    /** Name exhibitor. */
    protected String name    = null;
    
    /** Company exhibitor. */
    protected String company  = null;
    
    /** Is this exhibitor is VIP ? (defaut OFF). */
    protected int vip    = 0;
    
    /** Logo exhibitor. */
    protected String icon           = null;
    
    /** Hall where exhibitor is. */
    protected String hall           = null;
    
    /** Stand where exhibitor is. */
    protected String stand          = null;
    
    /** Description exhibitor. */
    protected String description     = null;
    
    /** Address of exhibitor. */
    protected String address        = null;
    
    /** ZipCode of exhibitor. */
    protected String zipCode           = null;
    
    /** City of exhibitor. */
    protected String city           = null;
    
    /** Country of exhibitor. */
    protected String country        = null;
    
    /** Website of exhibitor. */
    protected String webSite        = null;
    
    /** Phone number of exhibitor. */
    protected String phoneNo      = null;
    
    /** Fax number of exhibitor. */
    protected String faxNo        = null;

    /** Email of exhibitor. */
    protected String email      = null;
    
    /** Contact name of exhibitor. */
    protected String cName        = null;
    
    /** Contact function of exhibitor. */
    protected String cFunction       = null;
    
    /** Contact email of exhibitor. */
    protected String cEmail        = null;
    
    /** Contact phone number of exhibitor. */
    protected String cPhoneNo      = null;

    /** Extra 1. */
    protected String xtra1             = null;

    /** Extra 2. */
    protected String xtra2             = null;

    /** Extra 3. */
    protected String xtra3             = null;

    /** Doc 1. */
    protected String doc1             = null;

    /** Doc 2. */
    protected String doc2             = null;

    /** Doc 3. */
    protected String doc3             = null;
    
    /** List of exhibitor's categorie's id. */
    protected List<Integer> categoriesId  = new ArrayList<Integer>();

    /** List of exhibitor's categorie's names. */
    protected List<String> categoriesNames  = new ArrayList<String>();
    
    /** Exhibitor's geoloc lists, keyed by map id. */
    protected SparseArray<Object> geolocs = new SparseArray<Object>();

    /** categories value **/
    private String categories;

    /** checked exibitor or not **/
    private int checked;

    /** Favorite or not **/
    private int favorite = 0;

    /** note 5 **/
    private int note5;

    /** note message **/
    private String noteM;

    /** note answer **/
    private String noteA;
    /**
     * Constructor by default
     */
    public Exhibitor() {}
    
    /**
     * Keeps the field defaults for any id that is not positive and for any string that is null or
     * empty, so an empty name stays null. The logo argument goes into vip unchanged. The icon is
     * stored as given, unlike the long constructor, which builds a URL from a file name.
     */
    public Exhibitor(int id, String name, int logo, String icon, String xtra1, String xtra2, String xtra3) {
        if (id > 0) {
            this.id = id;
        }
        if (name != null && name.length() > 0) {
            this.name = name;
        }
        this.vip = logo;
        if (icon != null && icon.length() > 0) {
            this.icon = icon;
        }
        if (xtra1 != null && xtra1.length() > 0) {
            this.xtra1 = xtra1;
        }
        if (xtra2 != null && xtra2.length() > 0) {
            this.xtra2 = xtra2;
        }
        if (xtra3 != null && xtra3.length() > 0) {
            this.xtra3 = xtra3;
        }
    }

    /**
     * The xtra argument is an icon file name, not a URL, and cats is a comma-separated id list
     * that is wrapped before storage. Every string argument that is null or empty leaves its field
     * at null. An id of zero or below leaves id at 0.
     */
    public Exhibitor(int id, String name, String company, int logo, String xtra, String hall, String stand, String descrption,
                    String adr, String zipCode, String city, String country, String web,
                    String tel, String fax, String mail, String cName,
                    String cFunction, String cMail, String cTel,
                    String xtra1, String xtra2, String xtra3,
                    String doc1, String doc2, String doc3, String cats
                    ) {

        if (id > 0) {
            this.id = id;
        }
        if (name != null && name.length() > 0) {
            this.name = name;
        }
        if (company != null && company.length() > 0) {
            this.company = company;
        }
        // Copied without any check, so a 0 from the caller still overwrites the field.
        this.vip = logo;
        if (xtra != null && xtra.length() > 0) {
            // Builds the URL from the current host and event id. For example, host "h", event 7
            // and file "a.png" give "h/data/7/icons/a.png".
            String urlImage = GoomeoApp.getCurrentHost() + "/data/" + String.valueOf(GoomeoApp.getEventId()) + "/icons/" + xtra;
            this.icon = urlImage;
        }
        if (hall != null && hall.length() > 0) {
            this.hall = hall;
        }
        if (stand != null && stand.length() > 0) {
            this.stand = stand;
        }
        if (descrption != null && descrption.length() > 0) {
            this.description = descrption;
        }
        if (adr != null && adr.length() > 0) {
            this.address = adr;
        }
        if (zipCode != null && zipCode.length() > 0) {
            this.zipCode = zipCode;
        }
        if (city != null && city.length() > 0) {
            this.city = city;
        }
        if (country != null && country.length() > 0) {
            this.country = country;
        }
        if (web != null && web.length() > 0) {
            this.webSite = web;
        }
        if (tel != null && tel.length() > 0) {
            this.phoneNo = tel;
        }
        if (fax != null && fax.length() > 0) {
            this.faxNo = fax;
        }
        if (mail != null && mail.length() > 0) {
            this.email = mail;
        }
        if (cName != null && cName.length() > 0) {
            this.cName = cName;
        }
        if (cFunction != null && cFunction.length() > 0) {
            this.cFunction = cFunction;
        }
        if (cMail != null && cMail.length() > 0) {
            this.cEmail = cMail;
        }
        if (cTel != null && cTel.length() > 0) {
            this.cPhoneNo = cTel;
        }
        if (xtra1 != null && xtra1.length() > 0) {
            this.xtra1 = xtra1;
        }
        if (xtra2 != null && xtra2.length() > 0) {
            this.xtra2 = xtra2;
        }
        if (xtra3 != null && xtra3.length() > 0) {
            this.xtra3 = xtra3;
        }
        if (doc1 != null && doc1.length() > 0) {
            this.doc1 = doc1;
        }
        if (doc2 != null && doc2.length() > 0) {
            this.doc2 = doc2;
        }
        if (doc3 != null && doc3.length() > 0) {
            this.doc3 = doc3;
        }
        if (cats != null && cats.length() > 0) {
            // Wrapping "3,12" gives ",3,12,", so the first and last ids sit between commas like
            // the others.
            setCategories("," + cats +",");
        }
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. Adding, removing or moving a field in one method without the same change in the
     * other shifts every later value.
     */
    public Exhibitor(Parcel in) {
        id = in.readInt();
        name = in.readString();
        company = in.readString();
        vip = in.readInt();
        icon = in.readString();
        hall = in.readString();
        stand = in.readString();
        description = in.readString();
        address = in.readString();
        zipCode = in.readString();
        city = in.readString();
        country = in.readString();
        webSite = in.readString();
        phoneNo = in.readString();
        faxNo = in.readString();
        email = in.readString();
        cName = in.readString();
        cFunction = in.readString();
        cEmail = in.readString();
        cPhoneNo = in.readString();
        xtra1 = in.readString();
        xtra2 = in.readString();
        xtra3 = in.readString();
        doc1 = in.readString();
        doc2 = in.readString();
        doc3 = in.readString();
        // readList and readStringList append into the lists that the field initializers created
        // before this body runs, so the lists start empty here.
        in.readList(categoriesId, Integer.class.getClassLoader());
        in.readStringList(categoriesNames);
        // Replaces the initial SparseArray with the one read back. The class loader used is the
        // one of the class of Geoloc's creator object.
        geolocs = in.readSparseArray(Geoloc.CREATOR.getClass().getClassLoader());
        checked = in.readInt();
        favorite = in.readInt();
        note5 = in.readInt();
        noteM = in.readString();
        noteA = in.readString();
        categories = in.readString();
    }

    /**
     * Every listed key must be present, because a missing key makes get return null and
     * getTextValue then throws. "id" and "hg" must be text holding an integer, since
     * Integer.parseInt fails on null or non-numeric text. The other values may be null or empty
     * and then leave their fields unset.
     */
    public Exhibitor(JsonNode root) {
        this (
            Integer.parseInt(root.get("id").getTextValue()),
            root.get("nm").getTextValue(),
            root.get("cp").getTextValue(),
            Integer.parseInt(root.get("hg").getTextValue()),
            root.get("ic").getTextValue(),
            root.get("hl").getTextValue(),
            root.get("sd").getTextValue(),
            root.get("ds").getTextValue(),
            root.get("add").getTextValue(),
            root.get("zp").getTextValue(),
            root.get("ci").getTextValue(),
            root.get("co").getTextValue(),
            root.get("wb").getTextValue(),
            root.get("tel").getTextValue(),
            root.get("fax").getTextValue(),
            root.get("mel").getTextValue(),
            root.get("cnm").getTextValue(),
            root.get("cfc").getTextValue(),
            root.get("cmel").getTextValue(),
            root.get("ctel").getTextValue(),
            root.get("xt1").getTextValue(),
            root.get("xt2").getTextValue(),
            root.get("xt3").getTextValue(),
            root.get("dc1").getTextValue(),
            root.get("dc2").getTextValue(),
            root.get("dc3").getTextValue(),
            root.get("cats").getTextValue()
        );
        
        // "mps" is optional. Each element gives a map id and an "xy" string of "x,y" pairs
        // separated by semicolons. For example, "10,20;30,40" yields two Geolocs, (10,20) and
        // (30,40). put replaces any list already stored under the same map id, so for a repeated
        // map id the last element wins.
        if (root.has("mps")) {
            Iterator<JsonNode> maps = root.get("mps").getElements();
            while (maps.hasNext()) {
                JsonNode map = maps.next();
                // This local id is the map's id and hides the exhibitor id field inside the loop.
                int id = Integer.parseInt(map.get("id").getTextValue());
                String coords = map.get("xy").getTextValue();
                String[] aCoords = coords.split(";");
                ArrayList<Geoloc> listCoords = new ArrayList<Geoloc>();
                for (int j = 0; j < aCoords.length; j++) {
                    String xy = aCoords[j];
                    String[] aXy = xy.split(",");
                    // Each pair needs at least two integer parts, or the split or the parse
                    // throws. Any parts after the second are ignored.
                    Geoloc geo = new Geoloc(Integer.parseInt(aXy[0]), Integer.parseInt(aXy[1]));
                    geo.setType(Geoloc.Type.normal);
                    // The title comes from the raw "nm" text, so it can be empty even when name
                    // stayed null.
                    geo.setTitle(root.get("nm").getTextValue());
                    listCoords.add(geo);
                }
                geolocs.put(id, listCoords);
            }
        }
    }
    
    /**
     * For id 5 and name "X", this gives "Exposant : ID : 5\nName : X", with no newline after the
     * name.
     */
    @Override
    public String toString() {
        String output = "";
        output += "Exposant : ";
        output += "ID : " + id + "\n";
        output += "Name : " + name;
        return output;
    }
    
    /*
     * ============== Generic method ================================
     */
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getCompagny() {
        return company;
    }

    public void setCompagny(String compagny) {
        this.company = compagny;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHall() {
        return hall;
    }

    public void setHall(String hall) {
        this.hall = hall;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getWebStie() {
        return webSite;
    }

    public void setWebStie(String webStie) {
        this.webSite = webStie;
    }

    public String getPhoneNumber() {
        return phoneNo;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNo = phoneNumber;
    }

    public String getFaxNumber() {
        return faxNo;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNo = faxNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getcFunction() {
        return cFunction;
    }

    public void setcFunction(String cFunction) {
        this.cFunction = cFunction;
    }

    public String getcEmail() {
        return cEmail;
    }

    public void setcEmail(String cEmail) {
        this.cEmail = cEmail;
    }

    public String getcPhoneNumber() {
        return cPhoneNo;
    }

    public void setcPhoneNumber(String cPhoneNumber) {
        this.cPhoneNo = cPhoneNumber;
    }

    public String getXtra1() {
        return xtra1;
    }

    public void setXtra1(String xtra1) {
        this.xtra1 = xtra1;
    }

    public String getXtra2() {
        return xtra2;
    }

    public void setXtra2(String xtra2) {
        this.xtra2 = xtra2;
    }

    public String getXtra3() {
        return xtra3;
    }

    public void setXtra3(String xtra3) {
        this.xtra3 = xtra3;
    }

    public String getDoc1() {
        return doc1;
    }

    public void setDoc1(String doc1) {
        this.doc1 = doc1;
    }

    public String getDoc2() {
        return doc2;
    }

    public void setDoc2(String doc2) {
        this.doc2 = doc2;
    }

    public String getDoc3() {
        return doc3;
    }

    public void setDoc3(String doc3) {
        this.doc3 = doc3;
    }
    
    /**
     * Returns the field itself, so any change the caller makes through it alters this exhibitor.
     */
    public List<Integer> getCategoriesId() {
        return categoriesId;
    }

    public void setCategoriesId(List<Integer> categoriesId) {
        this.categoriesId = categoriesId;
    }

    public List<String> getCategoriesNames() {
        return categoriesNames;
    }

    public void setCategoriesNames(List<String> categoriesNames) {
        this.categoriesNames = categoriesNames;
    }

    /**
     * The values are typed as Object. Both JSON paths store an ArrayList of Geoloc under each map
     * id.
     */
    public SparseArray<Object> getGeolocs() {
        return geolocs;
    }

    public void setGeolocs(SparseArray<Object> geolocs) {
        this.geolocs = geolocs;
    }

    /**
     * Not set by either JSON path, so it stays 0 unless set here or read from a Parcel.
     */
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
        return this.favorite;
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

    
    /*
     * ========================== Specific methods ==========================
     */
    public void addCategorieId(int id) {
        // Appends without checking for duplicates, so adding the same id twice keeps both entries.
        categoriesId.add(id);
    }
    
    /**
     * Appends without checking for duplicates. The shown code does not keep this list aligned with
     * categoriesId, so callers must add to both in matching order if they rely on matching
     * positions.
     */
    public void addCategorieName(String name) {
        categoriesNames.add(name);
    }
    
    /*
     * ================== Parcelable methods ========================= 
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout read back by the Parcel constructor. The
        // two must change together.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(company);
        dest.writeInt(vip);
        dest.writeString(icon);
        dest.writeString(hall);
        dest.writeString(stand);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeString(zipCode);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(webSite);
        dest.writeString(phoneNo);
        dest.writeString(faxNo);
        dest.writeString(email);
        dest.writeString(cName);
        dest.writeString(cFunction);
        dest.writeString(cEmail);
        dest.writeString(cPhoneNo);
        dest.writeString(xtra1);
        dest.writeString(xtra2);
        dest.writeString(xtra3);
        dest.writeString(doc1);
        dest.writeString(doc2);
        dest.writeString(doc3);
        dest.writeList(categoriesId);
        dest.writeStringList(categoriesNames);
        // Each value goes through Parcel's generic value writing, so the stored lists and their
        // Geoloc entries must be of kinds that Parcel can write.
        dest.writeSparseArray(geolocs);
        dest.writeInt(checked);
        dest.writeInt(favorite);
        dest.writeInt(note5);
        dest.writeString(noteM);
        dest.writeString(noteA);
        dest.writeString(categories);
    }
    
    /**
     * Android needs this static field to rebuild an Exhibitor on the receiving side.
     * createFromParcel simply runs the Parcel constructor.
     */
    public static final Parcelable.Creator<Exhibitor> CREATOR = new Parcelable.Creator<Exhibitor>() {
        public Exhibitor createFromParcel(Parcel in) {
            return new Exhibitor(in);
        }

        public Exhibitor[] newArray(int size) {
            return new Exhibitor[size];
        }
    };

    /**
     * Returns 0, which tells Android the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * True if any one of address, website, phone, fax or email is set. Zip code, city and country
     * alone do not count, so an exhibitor with only a city returns false.
     */
    public boolean hasCompanyInfos() {
        boolean retour = false;
        if (address != null || webSite != null || phoneNo != null ||  faxNo != null || email != null) {
            retour = true;
        }
        return retour;
    }
    
    /**
     * True if any one of the four contact fields is non-null. Because the constructors never store
     * empty strings, this means at least one contact value was supplied.
     */
    public boolean hasContact(){
        boolean retour = false;
        if (cName != null || cEmail != null || cFunction != null ||  cPhoneNo != null) {
            retour = true;
        }
        return retour;
    }
    
    /**
     * True if at least one of the three doc fields is set.
     */
    public boolean hasDocumentations(){
        boolean retour = false;
        if (doc1 != null || doc2 != null ||  doc3 != null) {
            retour = true;
        }
        return retour;
    }

    /**
     * Builds up to three lines: address, then "zip city", then country. Zip code and city are
     * added only when both are set. For example, "1 Rue", "75000", "Paris", "France" gives "1
     * Rue\n75000 Paris\nFrance". With only zip code and city set, the result is "75000 Paris\n",
     * and with only the country it is "\nFrance".
     */
    public String getCompleteAdresse() {
        String retour = "";
        if (address != null) {
            retour += address;
        }
        boolean test = false;
        if (zipCode != null && city != null) {
            if (retour.length() > 0) {
                retour += "\n";
            }
            retour += zipCode +" "+ city;
            test = true;
        }
        // The newline depends only on whether the zip/city line was written or a country is
        // present, not on whether anything came before it.
        if (test || country != null) {
            retour += "\n";
        }
        if (country != null) {
            retour += country;
        }
        return retour;
    }

    /**
     * The first line is the company, and the second joins hall and stand with "/" when both are
     * set. For example, company "C", hall "H1" and stand "B12" give "C\nH1/B12". With only the
     * stand, the result is "C\nB12", and with nothing set it is an empty string.
     */
    public String getSubInfos() {
        String retour = "";
        if (company != null) {
            retour += company;
        }
        if (hall != null || stand != null) {
            if (retour.length() > 0) {
                retour += "\n";
            }
            boolean test = false;
            if (hall != null) {
                retour += hall;
                test = true;
            }
            // The slash goes in only when a hall was written and a stand follows, so a stand alone
            // gets no leading slash.
            if (test && stand != null) {
                retour += "/";
            }
            if (stand != null) {
                retour += stand;
            }
        }
        return retour;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getCategories() {
        return this.categories;
    }

    /**
     * Maps 1, 2 and 3 to the matching extra field. Any other number returns null.
     */
    public String getXtra(int number) {
        String retour = null;
        switch (number) {
            case 1:
                retour= this.getXtra1();
                break;
            case 2:
                retour= this.getXtra2();
                break;
            case 3:
                retour= this.getXtra3();
                break;
            default:
                break;
        }
        return retour;
    }

    /**
     * Merges a newer JSON node into this object using the same keys and rules as the JSON
     * constructor. An incoming value that is null or empty keeps the current one, so a field
     * cannot be cleared this way. categoriesId, categoriesNames, checked, favorite and the note
     * fields are never touched.
     */
    public void majExhibitor(JsonNode root) {
        // All keys are read and both integers are parsed before any field is assigned. A missing
        // key or non-numeric "id" or "hg" therefore throws while the object is still unchanged.
        int idexhibitor = Integer.parseInt(root.get("id").getTextValue());
        String nmExhib = root.get("nm").getTextValue();
        String cpExhib = root.get("cp").getTextValue();
        int hgExhib = Integer.parseInt(root.get("hg").getTextValue());
        String icExhib = root.get("ic").getTextValue();
        String hlExhib = root.get("hl").getTextValue();
        String sdExhib = root.get("sd").getTextValue();
        String dsExhib = root.get("ds").getTextValue();
        String addExhib = root.get("add").getTextValue();
        String zpExhib = root.get("zp").getTextValue();
        String ciExhib = root.get("ci").getTextValue();
        String coExhib = root.get("co").getTextValue();
        String wbExhib = root.get("wb").getTextValue();
        String telExhib = root.get("tel").getTextValue();
        String faxExhib = root.get("fax").getTextValue();
        String melExhib = root.get("mel").getTextValue();
        String cnmExhib = root.get("cnm").getTextValue();
        String cfcExhib = root.get("cfc").getTextValue();
        String cmelExhib = root.get("cmel").getTextValue();
        String ctelExhib = root.get("ctel").getTextValue();
        String xt1Exhib = root.get("xt1").getTextValue();
        String xt2Exhib = root.get("xt2").getTextValue();
        String xt3Exhib = root.get("xt3").getTextValue();
        String dc1Exhib = root.get("dc1").getTextValue();
        String dc2Exhib = root.get("dc2").getTextValue();
        String dc3Exhib = root.get("dc3").getTextValue();
        String catsExhib = root.get("cats").getTextValue();

        if (idexhibitor > 0) {
            this.id = idexhibitor;
        }
        if (nmExhib != null && nmExhib.length() > 0) {
            this.name = nmExhib;
        }
        if (cpExhib != null && cpExhib.length() > 0) {
            this.company = cpExhib;
        }
        // Unlike the string fields, vip is always overwritten, including with 0.
        this.vip = hgExhib;
        if (icExhib != null && icExhib.length() > 0) {
            // Uses the same URL pattern as the long constructor, built with the host and event id
            // current at the time of this call.
            String urlImage = GoomeoApp.getCurrentHost() + "/data/" + String.valueOf(GoomeoApp.getEventId()) + "/icons/" + icExhib;
            this.icon = urlImage;
        }
        if (hlExhib != null && hlExhib.length() > 0) {
            this.hall = hlExhib;
        }
        if (sdExhib != null && sdExhib.length() > 0) {
            this.stand = sdExhib;
        }
        if (dsExhib != null && dsExhib.length() > 0) {
            this.description = dsExhib;
        }
        if (addExhib != null && addExhib.length() > 0) {
            this.address = addExhib;
        }
        if (zpExhib != null && zpExhib.length() > 0) {
            this.zipCode = zpExhib;
        }
        if (ciExhib != null && ciExhib.length() > 0) {
            this.city = ciExhib;
        }
        if (coExhib != null && coExhib.length() > 0) {
            this.country = coExhib;
        }
        if (wbExhib != null && wbExhib.length() > 0) {
            this.webSite = wbExhib;
        }
        if (telExhib != null && telExhib.length() > 0) {
            this.phoneNo = telExhib;
        }
        if (faxExhib != null && faxExhib.length() > 0) {
            this.faxNo = faxExhib;
        }
        if (melExhib != null && melExhib.length() > 0) {
            this.email = melExhib;
        }
        if (cnmExhib != null && cnmExhib.length() > 0) {
            this.cName = cnmExhib;
        }
        if (cfcExhib != null && cfcExhib.length() > 0) {
            this.cFunction = cfcExhib;
        }
        if (cmelExhib != null && cmelExhib.length() > 0) {
            this.cEmail = cmelExhib;
        }
        if (ctelExhib != null && ctelExhib.length() > 0) {
            this.cPhoneNo = ctelExhib;
        }
        if (xt1Exhib != null && xt1Exhib.length() > 0) {
            this.xtra1 = xt1Exhib;
        }
        if (xt2Exhib != null && xt2Exhib.length() > 0) {
            this.xtra2 = xt2Exhib;
        }
        if (xt3Exhib != null && xt3Exhib.length() > 0) {
            this.xtra3 = xt3Exhib;
        }
        if (dc1Exhib != null && dc1Exhib.length() > 0) {
            this.doc1 = dc1Exhib;
        }
        if (dc2Exhib != null && dc2Exhib.length() > 0) {
            this.doc2 = dc2Exhib;
        }
        if (dc3Exhib != null && dc3Exhib.length() > 0) {
            this.doc3 = dc3Exhib;
        }
        if (catsExhib != null && catsExhib.length() > 0) {
            // The categories string is replaced only when the incoming list is non-empty. The
            // wrapping in commas matches the constructor.
            setCategories("," + catsExhib + ",");
        }

        // Replaces the list for each map id present in "mps" and keeps lists for map ids not
        // mentioned. If a coordinate fails to parse here, the scalar fields above and any maps
        // handled earlier in the loop are already updated.
        if (root.has("mps")) {
            Iterator<JsonNode> maps = root.get("mps").getElements();
            while (maps.hasNext()) {
                JsonNode map = maps.next();
                int id = Integer.parseInt(map.get("id").getTextValue());
                String coords = map.get("xy").getTextValue();
                String[] aCoords = coords.split(";");
                ArrayList<Geoloc> listCoords = new ArrayList<Geoloc>();
                for (int j = 0; j < aCoords.length; j++) {
                    String xy = aCoords[j];
                    String[] aXy = xy.split(",");
                    Geoloc geo = new Geoloc(Integer.parseInt(aXy[0]), Integer.parseInt(aXy[1]));
                    geo.setType(Geoloc.Type.normal);
                    geo.setTitle(root.get("nm").getTextValue());
                    listCoords.add(geo);
                }
                // The map id from "id" is the key, so a later entry for the same map replaces the
                // earlier list.
                geolocs.put(id, listCoords);
            }
        }
    }
}
