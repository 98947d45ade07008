/*
 * Backs the news ListView with a list of News items plus, when a page came back full, a trailing
 * entry labelled as the way to older news. The constructor and addPreviousElements both apply that
 * rule: a trailing entry is appended only when the latest page held exactly the page size. getView
 * recycles row views through a ViewHolder and paints each row from the module design colours,
 * alternating by position, with a highlight when the row is selected or pressed. prevId records
 * the position of the last news before the most recently appended page, so the activity can scroll
 * there.
 */
package com.alsadex.modules.live.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsadex.models.live.News;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter{
	
	private ArrayList<News> mData;
	private int paginationElem;
	private Context mContext;
    private com.alsadex.models.Module mDesign;
    private LayoutInflater inflater;
    private int prevId = 0;
    
    public NewsAdapter(Context context, com.alsadex.models.Module design, ArrayList<News> data, int pagination){
		mContext = context;
		
		// a full page means older news may exist: append the "previous" entry
		if(data.size()>0)
			if(data.size() == pagination)
				data.add(new News(mContext.getString(R.string.live_news_previous)));
		
		mData = data;
		mDesign = design;
		
	    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    paginationElem = pagination;
	}
    
    @Override
    public int getCount() {
        return mData.size();
    }
 
    public News getItem(int position)
    {
        return mData.get(position); 
    }
 
    public long getItemId(int pos)
    {
        // Positions double as ids, so an item's id changes when entries are inserted or removed
        // before it.
        return pos;
    }
 
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	View newView = convertView;
        ViewHolder holder;
 
        //check to see if the reused view is null or not
        if (newView == null)
        {
            newView = inflater.inflate(R.layout.list_news, null);
            holder = new ViewHolder();
            holder.title = (TextView) newView.findViewById(R.id.title);
            holder.content = (TextView) newView.findViewById(R.id.content);
            holder.date = (TextView) newView.findViewById(R.id.date);
            newView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) newView.getTag();
        }
        
        /** SET THE COLOR OF THE LIST ACCORDING TO THE SETTINGS **/        
        float[] radius = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };  
        // RoundRectShape with rounded corners  
        
        RoundRectShape rr = new RoundRectShape(radius, null, null);  
        ShapeDrawable tmp = new ShapeDrawable(rr);
        ShapeDrawable tmp2 = new ShapeDrawable(rr);
        
        // The design supplies colours without the leading #. Color.parseColor throws
        // IllegalArgumentException if the resulting string is not a valid colour.
        tmp2.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));
        
        // Odd positions use getListPair and even ones use getListImpair, so position 0 gets the
        // getListImpair colour.
        if(position%2 == 1) // even or odd row
        	tmp.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
        else
        	tmp.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));

    	/** SET THE COLOR OF THE LIST ACCORDING TO THE SETTINGS **/
    	StateListDrawable states = new StateListDrawable();

    	states.addState(new int[] {android.R.attr.state_selected}, tmp2);
    	states.addState(new int[] {android.R.attr.state_pressed}, tmp2);
    	// StateListDrawable uses the first state set that matches, and the empty set matches every
    	// state. This default must therefore come after the selected and pressed entries.
    	states.addState(new int[] { }, tmp);
    	newView.setBackgroundDrawable(states);

        
        News news = mData.get(position);
        
        holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
        holder.content.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
        holder.content.setLinkTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
        holder.date.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
        
        holder.title.setText(news.getTitle());
        // Rows are recycled, so each field's visibility is set in both branches. Otherwise a view
        // hidden or shown for another row would carry over.
        if(news.getContent() != null){
        	holder.content.setVisibility(View.VISIBLE);
        	holder.content.setMovementMethod(LinkMovementMethod.getInstance());
        	// The content is HTML, and LinkMovementMethod makes its links tappable.
        	holder.content.setText(Html.fromHtml(news.getContent()));
        }else
        	holder.content.setVisibility(View.GONE);
        
        // The posted-by line appears only when both the author and the date are present.
        if(news.getAuthor() != null && news.getDate() != null){
        	holder.date.setVisibility(View.VISIBLE);
        	holder.date.setText(String.format(mContext.getString(R.string.live_news_posted_x_the_x), news.getAuthor(), news.getDate()));
        }else
        	holder.date.setVisibility(View.GONE);
        
        return newView;
    }
    
    public int getPrevId(){
    	return prevId;
    }
    
    public void addPreviousElements(ArrayList<News> newsArray){
    	// An empty page only drops the trailing older-news entry.
    	if(newsArray.size()==0)
    		this.mData.remove(this.mData.size()-1);
    	else{
    		// Example: with 16 entries (15 news plus the trailing entry), prevId becomes 14 and
    		// the trailing entry is removed. The new page is then appended from index 15, and if
    		// it holds exactly paginationElem news, a fresh trailing entry is added after it.
    		prevId = this.mData.size()-2;
    		this.mData.remove(this.mData.size()-1);
    		this.mData.addAll(this.mData.size(), newsArray);
    		if(newsArray.size() == paginationElem)
    			this.mData.add(new News(mContext.getString(R.string.live_news_previous)));
    	}
    }
    
    /** set an item from the adapter **/
    public void setItem(int position, News elem){
    	mData.set(position, elem);
    }
    
    private class ViewHolder{
         public TextView title;
         public TextView content;
         public TextView date;

     }

}
