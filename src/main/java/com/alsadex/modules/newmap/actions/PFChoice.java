/*
 * Menu action that lets the user pick one booth as the start point (type 0) or the end point (any
 * other type) and records it on TestActivity.dialog. onClick decides whether a choice dialog is
 * needed, and checkBooth applies the choice. Once both a start and an end case are set, it adds
 * one menu entry that reopens TestActivity with the start case's map id and calculPF set to true.
 */
package com.alsadex.modules.newmap.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.library.widgets.tilemap.vector.VectorCase;
import com.alsadex.library.widgets.tilemap.vector.adaptor.DialogListBoothsAdapter;
import com.alsadex.modules.newmap.TestActivity;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

/**
 * Choix du stand de départ (type 0) ou d'arrivée du PF
 */
public class PFChoice extends SlideElement.SlideElementAction{

	
	private Context mContext;
	/**
	 * 0 selects the start booth; every other value selects the end booth.
	 */
	private int type;
	private ArrayList<VectorCase> booths;  
	/**
	 * Prefix for the chosen booth's print text: name "X" with booth "B3" gives "X  (B3)", with two
	 * spaces.
	 */
	private String name;
	private SlideMenu menu;
	
	public PFChoice(int type, ArrayList<VectorCase> booths, String name, SlideMenu menu, Context context){
		this.type = type;
		this.booths = booths;
		this.mContext = context;
		this.name = name;
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		
		// Two or more booths open a list dialog, exactly one booth is applied directly, and an
		// empty list does nothing.
		if(booths.size()>1){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final DialogListBoothsAdapter adapter = new DialogListBoothsAdapter(mContext,booths);
			builder.setTitle(mContext.getString(R.string.map_select_stand));
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					checkBooth(adapter.getItem(which));
				}
			});
			builder.show();
		}else if (booths.size()==1){
			checkBooth(booths.get(0));
		}
	}
	
	private void checkBooth(VectorCase booth) {
		// A null booth is ignored and nothing is set or shown.
		if(booth!=null){
			booth.setPrintPF(name+"  ("+booth.getName()+")");
			
			if(type==0){
				TestActivity.dialog.setStartBooth(booth);
				Toast.makeText(mContext,mContext.getString(R.string.map_start_point_ok), Toast.LENGTH_SHORT).show();
			}else{
				TestActivity.dialog.setEndBooth(booth);
				Toast.makeText(mContext,mContext.getString(R.string.map_end_point_ok), Toast.LENGTH_SHORT).show();
			}
			
			// The route entry is added only when both ends are set and no element with that title
			// exists yet, so choosing booths again does not duplicate it; invalidate then redraws
			// the menu with the new entry.
			if(TestActivity.dialog.getEndCase()!=null
					&&TestActivity.dialog.getStartCase()!=null
					&&!menu.hasElementWithTitle(mContext.getString(R.string.map_show_route))
					){
				menu.addElement(R.drawable.ic_menu_slide_eye, mContext.getString(R.string.map_show_route), new SlideElement.SlideElementAction() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(mContext,TestActivity.class);
						// The map id is read from the start case when the entry is clicked, not
						// when it was added, so a start chosen later is still used.
						i.putExtra("mapId", TestActivity.dialog.getStartCase().getMapId());
						i.putExtra("calculPF",true);
						mContext.startActivity(i);													
					}
				});
				menu.invalidate();
			}
			
		}
	}

}
