/*
 * Drives a route dialog for choosing a start booth and an end booth. initDialog shows an
 * AlertDialog with two panes: a selection pane with start, end, cancel and validate buttons, and a
 * search pane listing exhibitor booths from the database. Only one pane is visible at a time.
 * Tapping start or end opens the search pane through initSearch. Picking a row stores the booth
 * and fires the matching change listener, then either returns to the selection pane or dismisses
 * the dialog. Validation hands both booths and the dialog to ValidateAction.
 */
package com.alsadex.library.widgets.tilemap.vector.pathfinding.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.widgets.tilemap.vector.VectorCase;
import com.alsadex.modules.exhibitor.adapters.ExhibitorsDialogSearchAdapter;
import com.alsadex.orthotec.R;

public class DialogPF
{
	private LinearLayout dialogLayout;
	private LinearLayout selectLayout,searchLayout;
	private Context mContext;
	private AlertDialog dialog;
	private StartChangedAction startAction;
	private EndChangedAction endAction;
	/**
	 * Current picks; the validate button shows only when both are set.
	 */
	private VectorCase startCase,endCase;
	private ValidateAction validateAction;
	private CloseAction closeAction;
	
	/**
	 * Receives the dialog too, since validating does not dismiss it here.
	 */
	public interface ValidateAction
	{
		public void onValidate(VectorCase start,VectorCase end,AlertDialog dialog);
	}
	
	public interface CloseAction
	{
		public void onClose();
	}
	
	/**
	 * Change listeners fire after each start or end change, including resets to null by
	 * reinitDialog.
	 */
	public interface StartChangedAction
	{
		public void onStartChangedAction();
	}
	
	public interface EndChangedAction
	{
		public void onEndChangedAction();
	}
	
	public DialogPF()
	{
		System.out.println("new dialog");
	}

	/**
	 * Must run before initSearch, which uses the dialog and both panes set up here.
	 */
	public void initDialog(Context ctx)
	{
		mContext=ctx;
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		dialogLayout=(LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.dialog_navigation_search, null);
		selectLayout = (LinearLayout) dialogLayout.findViewById(R.id.select_start_end);
		searchLayout = (LinearLayout) dialogLayout.findViewById(R.id.search_start_end);

		selectLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);

		builder.setTitle(mContext.getString(R.string.route));
		builder.setView(dialogLayout);
		// Not cancelable, so the back key and touches outside the dialog do not dismiss it.
		builder.setCancelable(false);
		
		this.dialog=builder.show();

		// The parent is read after show(), once the layout sits in the dialog, and its padding is
		// cleared so the panes fill the frame.
		ViewGroup parent = (ViewGroup) this.dialogLayout.getParent();
		parent.setPadding(0,0,0,0);
		initSelectScreen();
	}
	
	/**
	 * Stores the start and notifies the listener without redrawing the buttons; initSelectScreen
	 * refreshes them the next time it runs.
	 */
	public void setStartBooth(VectorCase start)
	{
		this.startCase=start;
		
		if(startAction!=null)
		{
			startAction.onStartChangedAction();
		}
	}
	
	public void setEndBooth(VectorCase end)
	{
		this.endCase=end;
		
		if(endAction!=null)
		{
			endAction.onEndChangedAction();
		}
	}

	public void setValidateAction(ValidateAction validateAction)
	{
		this.validateAction = validateAction;
	}

	public ValidateAction getValidateAction()
	{
		return validateAction;
	}

	public void  setCloseAction(CloseAction closeAction)
	{
		this.closeAction = closeAction;
	}

	public CloseAction getCloseAction()
	{
		return closeAction;
	}

	/**
	 * Clears both picks and fires both listeners; the buttons keep their old state until
	 * initSelectScreen runs.
	 */
	public void reinitDialog()
	{
		this.startCase=null;
		this.endCase=null;
		
		if(this.startAction!=null)
		{
			this.startAction.onStartChangedAction();
		}
		
		if(this.endAction!=null)
		{
			this.endAction.onEndChangedAction();
		}
	}
	
	/**
	 * Redraws the selection pane from startCase and endCase and rebinds every button listener; it
	 * does nothing before initDialog has inflated the layout.
	 */
	private void initSelectScreen()
	{
		if(dialogLayout!=null)
		{
			selectLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);

			Button startButton = (Button) selectLayout.findViewById(R.id.button_start);
			Button endButton = (Button) selectLayout.findViewById(R.id.button_end);
			Button clearButton = (Button) selectLayout.findViewById(R.id.button_cancel);
			Button validateButton = (Button) selectLayout.findViewById(R.id.button_validate);

			if(dialog!=null)
			{
				dialog.setTitle(mContext.getString(R.string.route));
			}

			if (startCase != null)
			{
				startButton.setText(startCase.getPrintPF());
				// MULTIPLY tints the default background green for a set start; a null filter
				// restores the plain look.
				startButton.getBackground().setColorFilter(0xFF52D052, PorterDuff.Mode.MULTIPLY);
				startButton.setTextColor(Color.WHITE);
			}
			else
			{
				startButton.setText(mContext.getString(R.string.map_search_start));
				startButton.getBackground().setColorFilter(null);
				startButton.setTextColor(Color.BLACK);
			}

			if (endCase != null)
			{
				endButton.setText(endCase.getPrintPF());
				// Same tint scheme, red for the end.
				endButton.getBackground().setColorFilter(0xFFD11717, PorterDuff.Mode.MULTIPLY);
				endButton.setTextColor(Color.WHITE);
			}
			else
			{
				endButton.setText(mContext.getString(R.string.map_search_end));
				endButton.getBackground().setColorFilter(null);
				endButton.setTextColor(Color.BLACK);
			}

			startButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Type 0 is the start and 1 is the end; actionEnd false returns here after a
					// pick.
					initSearch(0, false);
				}
			});

			endButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					initSearch(1, false);
				}
			});

			clearButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The close callback runs before the dialog is dismissed.
					if (closeAction != null)
					{
						closeAction.onClose();
					}
					dialog.dismiss();
				}
			});

			if ((startCase != null) && (endCase != null))
			{
				validateButton.setVisibility(View.VISIBLE);
			}
			else
			{
				validateButton.setVisibility(View.GONE);
			}

			validateButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Passes the current picks and leaves dismissing to the callback.
					if (validateAction != null)
					{
						validateAction.onValidate(startCase, endCase, dialog);
					}
				}
			});
		}
	}
	
	/**
	 * Shows the search pane for the start (type 0) or the end (any other type). With actionEnd
	 * true, a pick or back dismisses the whole dialog instead of returning to the selection pane.
	 * Booths are read for the current event id.
	 */
	public void initSearch(final int type,final boolean actionEnd)
	{
		selectLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		final EditText search=(EditText)searchLayout.findViewById(R.id.searchPF);
		final ListView listItems=(ListView)searchLayout.findViewById(R.id.listResult);
		final LinearLayout emptyList=(LinearLayout)searchLayout.findViewById(R.id.empty_list);
		final SQLiteDatabase database=DatabaseManager.getDB(mContext);
		Button back=(Button)searchLayout.findViewById(R.id.button_back);
		final DBExhibitorCacheAdapter exhDB=new DBExhibitorCacheAdapter(database);
		final Cursor request=exhDB.getExhibitorsBooths(GoomeoApp.getEventId());

		if(type==0)
		{
			this.dialog.setTitle(mContext.getString(R.string.map_search_start));
			search.setHint(mContext.getString(R.string.map_search_start));
		}
		else
		{
			this.dialog.setTitle(mContext.getString(R.string.map_search_end));
			search.setHint(mContext.getString(R.string.map_search_end));
		}
		
		// With no booths the empty view is shown; the back listener is set in both cases.
		if(request!=null && request.getCount()>0)
		{
			ExhibitorsDialogSearchAdapter adapter = new ExhibitorsDialogSearchAdapter(mContext,request, true);
			
			// Typed text re-queries the booths by partial name; a null constraint passes a null
			// name to the search.
			adapter.setFilterQueryProvider(new FilterQueryProvider() 
			{
				@Override
				public Cursor runQuery(CharSequence constraint) 
				{
					String partialItemName = null; 
					
					if (constraint != null) 
					{
						partialItemName = constraint.toString();
					}
					
					Cursor c = exhDB.getExhibitorsBoothSearch(GoomeoApp.getEventId(),partialItemName);
					
					return c;
				}
			});
			
			listItems.setAdapter(adapter);
			
			// Each text change filters the adapter through FilterText.
			search.addTextChangedListener(new FilterText(adapter));
			
			listItems.setOnItemClickListener(new OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3)
				{
					ExhibitorsDialogSearchAdapter adapter = (ExhibitorsDialogSearchAdapter)listItems.getAdapter();
					// The adapter maps the row position to its booth.
					VectorCase booth=adapter.getBooth(pos);
					
					if(type==0)
					{
						setStartBooth(booth);
					}
					else
					{
						setEndBooth(booth);
					}

					// In actionEnd mode a pick ends the dialog; otherwise the redrawn selection
					// pane shows the new choice.
					if(actionEnd)
					{
						dialog.dismiss();
					}
					else
					{
						initSelectScreen();
					}
				}
			});
		}
		else
		{
			listItems.setVisibility(View.GONE);
			emptyList.setVisibility(View.VISIBLE);
		}
		
		// Back keeps the current picks and leaves the search pane the same way a pick does.
		back.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(actionEnd)
				{
					dialog.dismiss();
				}
				else
				{
					initSelectScreen();
				}
			}
		});
	}
	
	/**
	 * Only onTextChanged acts, filtering on every edit.
	 */
	private class FilterText implements TextWatcher
	{
		private ExhibitorsDialogSearchAdapter adapter;

		public FilterText(ExhibitorsDialogSearchAdapter adapter)
		{
			this.adapter     = adapter;
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			adapter.getFilter().filter(s);
		}

	}
	
	public VectorCase getStartCase()
	{
		return startCase;
	}
	
	public VectorCase getEndCase()
	{
		return this.endCase;
	}

	/**
	 * Holds a single listener; a new call replaces the previous one.
	 */
	public void setStartChange (StartChangedAction start)
	{
		this.startAction=start;
	}
	
	public void setEndChange(EndChangedAction end)
	{
		this.endAction=end;
	}

	/**
	 * Runs the validate callback with the current picks without using the validate button, so
	 * either pick may still be null.
	 */
	public void launchRoute()
	{
		if(this.validateAction!=null)
		{
			this.validateAction.onValidate(this.startCase,this.endCase,this.dialog);
		}
	}
}
