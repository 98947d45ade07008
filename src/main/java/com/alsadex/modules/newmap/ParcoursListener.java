/*
 * Handles taps on map stands: for a non-null stand it shows a dialog listing the exhibitors stored
 * for that booth and offering start and end buttons that pass the stand to a DialogPF as a route
 * endpoint. The last tapped stand is kept in mCase, and the button listeners read it later, so
 * clickAction must run before either button is pressed. startPF marks both stands on the map and
 * runs a PathFindingTask; when the task finishes, start and end markers are placed and the view is
 * centred on them. removePF clears the selections, the computed path and both markers.
 */
package com.alsadex.modules.newmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.widgets.tilemap.TileMapView;
import com.alsadex.library.widgets.tilemap.vector.PathFindingTask;
import com.alsadex.library.widgets.tilemap.vector.VectorCase;
import com.alsadex.library.widgets.tilemap.vector.adaptor.VectorAction;
import com.alsadex.library.widgets.tilemap.vector.pathfinding.tools.DialogPF;
import com.alsadex.models.Geoloc;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.exhibitor.FicheExhibitor;
import com.alsadex.modules.exhibitor.adapters.ExhibDialogListAdapter;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class ParcoursListener extends VectorAction{

	/**
	 * Last stand passed to clickAction, overwritten on every tap (including with null); shared by
	 * createBox and both button listeners.
	 */
	private VectorCase mCase;
	/**
	 * Dialog shown by createBox, kept so the exhibitor item click can dismiss it.
	 */
	private AlertDialog dialog;
	private DialogPF dialogPF;

	@Override
	public void clickAction(VectorCase stand) {
		mCase = stand;
		// A null stand only clears mCase; no dialog is built, which keeps createBox's non-null
		// precondition.
		if(stand != null){
			createBox();
		}
	}

	public void setDialogPF(DialogPF dialog){
		this.dialogPF = dialog;
	}
	
	public DialogPF getDialogPF(){
		return this.dialogPF;
	}
	
	/**
	 * Dismisses the choice dialog, then records mCase as the route start and reopens the DialogPF;
	 * nothing happens to the route when no DialogPF was set.
	 */
	private DialogInterface.OnClickListener startListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			if(dialog!=null){
				dialog.dismiss();
				dialog.cancel();
			}
			if(dialogPF!=null){
				dialogPF.setStartBooth(mCase);
				dialogPF.initDialog(mView.getContext());
			}
		}
	};

	/**
	 * Same as startListener, but records mCase as the route end.
	 */
	private DialogInterface.OnClickListener endListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			if(dialog!=null){
				dialog.dismiss();
				dialog.cancel();
			}
			if(dialogPF!=null){
				dialogPF.setEndBooth(mCase);
				dialogPF.initDialog(mView.getContext());
			}
		}
	};
	
	/**
	 * Requires mCase to be non-null; also sets the stand's route label through setPrintPF as a
	 * side effect.
	 */
	private void createBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
		builder.setTitle(mCase.getName());
		builder.setPositiveButton(
				mView.getContext().getString(R.string.map_choice_start), startListener);

		builder.setNeutralButton(
				mView.getContext().getString(R.string.map_choice_end), endListener);

		// LAYOUT
		LayoutInflater inflater = LayoutInflater.from(mView.getContext());
		final LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_navigation_map, null);
		
		final ListView listItems = (ListView) dialogView
				.findViewById(R.id.listDialogNav);
		
		TextView titleList = (TextView) dialogView
				.findViewById(R.id.titleFicheList);
		final LinearLayout emptyList = (LinearLayout) dialogView
				.findViewById(R.id.empty_list);

		titleList.setText(ModuleContainer.getMenu().getTitleModule(9));
		
		// Two fallbacks lead to the empty placeholder with the bare stand name as label: a stand
		// with no exhibitors, or a query returning a null or empty cursor.
		if (mCase.getExhibs().size() > 0) {
			
	        SQLiteDatabase db = DatabaseManager.getDB(mView.getContext());
	        DBExhibitorCacheAdapter exhibDB = new DBExhibitorCacheAdapter(db);
					
			Cursor c = exhibDB.getExhibitorsInBooth(GoomeoApp.getEventId(), mCase.getId());
			if (c != null && c.getCount() > 0) {
				listItems.setAdapter(new ExhibDialogListAdapter(mView.getContext(), c, true));

				listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// Resolves the tapped row to an Exhibitor and opens its detail screen with
						// it as an extra.
						Exhibitor exhib = ((ExhibDialogListAdapter) listItems.getAdapter())
								.getExhib(pos);

						Intent ficheExhib = new Intent(mView.getContext()
								, FicheExhibitor.class);
						ficheExhib.putExtra("com.alsadex.models.Exhibitor",
								exhib);
						mView.getContext().startActivity(ficheExhib);
						// The dialog field is assigned at show time before any item can be tapped,
						// so it refers to the dialog on screen.
						dialog.dismiss();
					}
				});
				// Column 1 of the first cursor row is used as the exhibitor name in the route
				// label.
				Cursor ligne = ((ExhibDialogListAdapter) listItems
						.getAdapter()).getItem(0);
				String nameExhib = ligne.getString(1);

				// Names over 11 characters keep 8 plus "...", e.g. "Abcdefghijkl" becomes
				// "Abcdefgh..." and the label "Abcdefgh...  (A12)" for a stand named A12.
				if (nameExhib.length() > 11)
					nameExhib = nameExhib.substring(0, 8) + "...";

				mCase.setPrintPF(nameExhib + "  (" + mCase.getName() + ")");
			} else {
				listItems.setVisibility(View.GONE);
				emptyList.setVisibility(View.VISIBLE);

				mCase.setPrintPF(mCase.getName());
			}
		} else {
			listItems.setVisibility(View.GONE);
			emptyList.setVisibility(View.VISIBLE);

			mCase.setPrintPF(mCase.getName());
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(dialog!=null){
					dialog.dismiss();
					dialog.cancel();
				}
			}
		});
		builder.setView(dialogView);
		// The buttons exist only once the dialog is shown, so the styling below must come after
		// show().
		dialog = builder.show();

		Button positive = dialog.getButton( AlertDialog.BUTTON_POSITIVE);	
		
		// MULTIPLY tints the button background green for start; the neutral button gets red.
		positive.getBackground().setColorFilter(0xFF52D052, PorterDuff.Mode.MULTIPLY);
		positive.setTextColor(Color.WHITE);
		positive.setTextSize(11);
		Button neutre = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		
		neutre.getBackground().setColorFilter(0xFFD11717, PorterDuff.Mode.MULTIPLY);
		neutre.setTextColor(Color.WHITE);
		neutre.setTextSize(11);
		// Padding is cleared on the container the dialog put our layout in, so the list spans the
		// full width.
		ViewGroup parent = (ViewGroup)dialogView.getParent();
		parent.setPadding(0, 0, 0, 0);
		
	}
	
	/**
	 * Selections are set on the map before the task is built and run.
	 */
	public void startPF(final VectorCase start, final VectorCase end){
		mMap.setStartSelection(start);
		mMap.setEndSelection(end);
		
		PathFindingTask task = new PathFindingTask(mView.getContext(), mMap, mView);
		task.setEndAction(new PathFindingTask.EndAction() {

			@Override
			public void launchAction() {
				// Centres are truncated to int, e.g. a rect from 10 to 31 gives centreX 20.5,
				// stored as 20.
				Geoloc depart = new Geoloc((int)start.getRectF().centerX(), (int)start.getRectF().centerY());
				Geoloc fin = new Geoloc((int)end.getRectF().centerX(), (int)end.getRectF().centerY());
				depart.setTitle(mView.getContext().getString(R.string.map_start));
				depart.setType(Geoloc.Type.start);
				fin.setTitle(mView.getContext().getString(R.string.map_end));
				fin.setType(Geoloc.Type.end);
				ArrayList<Geoloc> startEnd = new ArrayList<Geoloc>();
				startEnd.add(depart);
				startEnd.add(fin);
				
				// Bounding box of both points, e.g. start (100,50) and end (40,80) give left 40,
				// right 100, top 50, bottom 80.
				RectF selection = new RectF();
				selection.left = Math.min(depart.getX(), fin.getX());
				selection.right = Math.max(depart.getX(), fin.getX());
				selection.top = Math.min(depart.getY(), fin.getY());
				selection.bottom = Math.max(depart.getY(), fin.getY());
				
				((TileMapView)mView).setGeoloc(startEnd);
				((TileMapView)mView).center(selection);
			}
		});
		task.setStartEndStands(start, end);
		task.execute();
	}
	
	public void removePF(){
		mMap.setStartSelection(null);
		mMap.setEndSelection(null);
		mMap.setPathFinding(null);
		
		((TileMapView)mView).removeStartPoint();
		((TileMapView)mView).removeEndPoint();
		
		// Forces a redraw so the removed path and markers disappear at once.
		mView.invalidate();
	}
}
