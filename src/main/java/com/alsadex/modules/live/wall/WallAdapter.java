/*
 * Binds a list of Wall messages to rows of the list_wall layout and reuses rows through a
 * ViewHolder kept in each view's tag. On each bind it indents replies and paints a rounded
 * background. That background alternates between two design colors and switches to a highlight
 * color when the row is pressed or selected. It then fills in author, content and time, starts the
 * thumbnail load, and wires the comment button to open the message dialog in the hosting
 * WallActivity. Colors come from the Module design as hex strings without the leading '#'.
 */
package com.alsadex.modules.live.wall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.library.images.ImageLoader;
import com.alsadex.models.Module;
import com.alsadex.models.live.Wall;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class WallAdapter extends BaseAdapter {
	private Activity mContext;
	private ArrayList<Wall> mData;
	private LayoutInflater inflater;
	public ImageLoader imageLoader; 
	
	private int paginationElem;
	private Module mDesign;
	
	public WallAdapter(Activity context, Module mDesign, ArrayList<Wall> data, int paginationElem){
		this.mContext = context;
		this.mData = data;
		this.mDesign=mDesign;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.paginationElem=paginationElem;
		imageLoader = new ImageLoader(context.getApplicationContext());
		imageLoader.setStuId(R.drawable.ic_contact_picture_2);
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Row ids are just positions, so an id no longer points to the same message once mData
		// changes order or size.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// A null convertView means there is no row to reuse. Otherwise the holder stored by setTag
		// is taken back and the findViewById lookups are skipped.
		if (convertView == null) {
		    vi = inflater.inflate(R.layout.list_wall, null);
		    holder = new ViewHolder();
		    holder.title = (TextView) vi.findViewById(R.id.title);
			holder.content = (TextView) vi.findViewById(R.id.content);
			holder.date = (TextView) vi.findViewById(R.id.date);
			holder.icon = (ImageView) vi.findViewById(R.id.icon);
			holder.button = (ImageButton) vi.findViewById(R.id.btn_add_comment);
			vi.setTag(holder);
		}else{
		    holder = (ViewHolder) vi.getTag();
		}
		
		final Wall msg = mData.get(position);
		
		// A positive parent id marks a reply, which is indented by 30dp converted to pixels for
		// the screen density. The else branch resets padding to zero because a reused row may
		// still carry a reply's indent.
		if(msg.getIdPere() > 0){
			// esthetique
			float dp30 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics());
			vi.setPadding((int)dp30, 0, 0, 0);
		}else{
			vi.setPadding(0, 0, 0, 0);
		}
		
		float[] outer_r = new float[] {8, 8, 8, 8, 8, 8, 8, 8};
		
		RoundRectShape rr = new RoundRectShape(outer_r, null,null);
        ShapeDrawable draw = new ShapeDrawable(rr);
        ShapeDrawable draw2 = new ShapeDrawable(rr);
        
        draw2.getPaint().setColor(Color.parseColor("#"+mDesign.getListHighlight()));
        
        // Odd positions use getListPair and even ones use getListImpair. For example, position 3
        // gets the pair color and position 4 the impair color.
        if(position%2 == 1){
			draw.getPaint().setColor(Color.parseColor("#"+mDesign.getListPair()));
        }else{
			draw.getPaint().setColor(Color.parseColor("#"+mDesign.getListImpair()));
        }
		
        
		// A StateListDrawable uses the first state set that matches. Selected and pressed must
		// therefore be added before the empty set, which matches any state and acts as the
		// default.
		StateListDrawable sld = new StateListDrawable(); 
		sld.addState(new int[] {android.R.attr.state_selected}, draw2);	
		sld.addState(new int[] {android.R.attr.state_pressed}, draw2);	
		sld.addState(new int[] {}, draw);	
		
		vi.setBackgroundDrawable(sld);
		
		holder.title.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
		holder.content.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
		holder.date.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
		
		holder.title.setText(msg.getAuthor());
		holder.content.setText(msg.getContent());
		holder.date.setText(msg.getDuring());
		
		// The tag is set on every bind, first to a per-position value and then to the thumb URL
		// when one exists, so a reused icon never keeps the previous row's tag.
		holder.icon.setTag("msg_null_"+position);
		if(msg.getThumb() != null){
			holder.icon.setTag(msg.getThumb());
			imageLoader.DisplayImage(msg.getThumb(), mContext, holder.icon);
		}else{
			imageLoader.DisplayImage(null, mContext, holder.icon);
		}
		
		// A new listener is set on each bind so it captures this row's message. Replies open the
		// thread of their parent id and top-level messages open their own id. The cast requires
		// the adapter's activity to be a WallActivity.
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(msg.getIdPere() > 0){
					((WallActivity) mContext).setAndWatchMsgDialog(msg.getIdPere());
				}else{
					((WallActivity) mContext).setAndWatchMsgDialog(msg.getId());
				}
			}
		});
				
		return vi;
	}
	
	private class ViewHolder{
		public TextView title, content, date;
		public ImageView icon;
		public ImageButton button;
	}
	
}
