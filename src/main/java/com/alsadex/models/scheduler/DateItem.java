/*
 * Groups schedule categories under one day, holding the day as a Date, a display title and an
 * element count. Items sort chronologically through compareTo, which compares the held Dates.
 */
package com.alsadex.models.scheduler;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;

/**
 * Schedule date object
 *
 */
public class DateItem implements Comparable<DateItem>
{
    private String mTitle;
    private Date mDate;
    private int mNbElem;
    private ArrayList<CategoryScheduler> mCategories;

    @SuppressWarnings("deprecation")
    public DateItem(long date, int nbElem)
    {
        // The argument is in seconds, and multiplying by 1000 gives the milliseconds that Date
        // expects. For example, 90 becomes 90000.
        this.mDate = new Date(1000*date);
        
        this.mNbElem = nbElem;
        this.mCategories = new ArrayList<CategoryScheduler>();
        
        // The title uses the device's default locale and shows the weekday name, the day number
        // and the full month name.
        this.mTitle = (String) DateFormat.format("EEEE dd MMMM", this.mDate);
    }
    
    public String getTitle()
    {
        return this.mTitle;
    }
    
    public void setTitle(String title)
    {
        this.mTitle = title;
    }
    
    public void setDate(Date date)
    {
        this.mDate = date;
    }
    
    public Date getDate()
    {
        return this.mDate;
    }
    
    public int compareTo(DateItem another)
    {
        return this.mDate.compareTo(another.getDate());
    }

	public void setNbElem(int nbElem) {
		this.mNbElem = nbElem;
	}

	public int getNbElem() {
		return mNbElem;
	}

	public void setCategories(ArrayList<CategoryScheduler> mCategories) {
		this.mCategories = mCategories;
	}

	public ArrayList<CategoryScheduler> getCategories() {
		return mCategories;
	}
	
	public void addCategory(CategoryScheduler cate){
		this.mCategories.add(cate);
	}
	
    /**
     * Converts back to seconds and drops any leftover milliseconds. Both 90000 ms and 90999 ms
     * give 90.
     */
    public long getDateEpoch() {
		return mDate.getTime()/1000;
	}
}
