package com.zenrivik.apos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AsyncTaskPSResultLoader.
 */
public class AsyncTaskPSResultLoader extends
		AsyncTask<CustomAbstractListAdapter, Void, CustomAbstractListAdapter> {

	/** The selected_dt. */
	String selected_dt, type, pType, nameInGrid;
	
	/** The abstract list. */
	List<Abstract_v1> abstractList, abstractListTemp;
	
	/** The alert dialog. */
	AlertDialog alertDialog;
	
	/** The activity. */
	Activity activity;
	
	/** The db. */
	Database_v1 db;
	
	/** The list view. */
	ListView listView;
	
	/** The section_id. */
	Integer section_id;
	
	/** The delegate. */
	private TaskDelegate delegate;
	
	/** The progress. */
	ProgressDialog progress;

	/**
	 * Instantiates a new async task ps result loader.
	 *
	 * @param activity the activity
	 * @param listView the list view
	 * @param type the type
	 * @param db the db
	 * @param pType the p type
	 * @param selected_dt the selected_dt
	 * @param section_id the section_id
	 * @param nameInGrid the name in grid
	 */
	public AsyncTaskPSResultLoader(Activity activity, ListView listView,
			String type, Database_v1 db, String pType, String selected_dt,
			Integer section_id, String nameInGrid) {
		this.activity = activity;
		this.listView = listView;
		this.type = type;
		this.db = db;
		this.pType = pType;
		this.selected_dt = selected_dt;
		// The dialog is built here so onPreExecute only configures and shows it, and onPostExecute
		// always dismisses it.
		progress = new ProgressDialog(this.activity);
		this.section_id = section_id;
		this.nameInGrid = nameInGrid;// if this condition comes means its FP
										// only.
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// Created before the background work so onPostExecute can configure it; it is shown only
		// for an empty "WN" result.
		alertDialog = new AlertDialog.Builder(activity).create();
		progress.setMessage("Please wait...");
		// Not cancelable, so the wait dialog stays up until onPostExecute dismisses it.
		progress.setCancelable(false);
		progress.show();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected CustomAbstractListAdapter doInBackground(
			CustomAbstractListAdapter... params) {
		try {
			abstractList = new ArrayList<Abstract_v1>();
			abstractListTemp = new ArrayList<Abstract_v1>();
			// pType picks the type filter and last argument for getAbstracts. "FP", "EP" and "PP"
			// all query "FP" and differ only in that argument (2, 3, 4). Any other pType, such as
			// "WN", leaves the list empty.
			if (pType.equals("PS")) {
				abstractListTemp = db.getAbstracts("",
						MyApplication.Abstracts_type.ListProgramSheet, true,
						selected_dt, section_id, 0);
			} else if (pType.equals("IC")) {
				abstractListTemp = db.getAbstracts("IC",
						MyApplication.Abstracts_type.ListProgramSheet, true,
						selected_dt, section_id, 0);
			} else if (pType.equals("FP")) {
				abstractListTemp = db.getAbstracts("FP",
						MyApplication.Abstracts_type.ListProgramSheet, true,
						selected_dt, section_id, 2);
			} else if (pType.equals("EP")) {
				abstractListTemp = db.getAbstracts("FP",
						MyApplication.Abstracts_type.ListProgramSheet, true,
						selected_dt, section_id, 3);
			} else if (pType.equals("PP")) {
				abstractListTemp = db.getAbstracts("FP",
						MyApplication.Abstracts_type.ListProgramSheet, true,
						selected_dt, section_id, 4);
			} else if (pType.equals("VT")) {
				abstractListTemp = db.getAbstracts("VT",
						MyApplication.Abstracts_type.ListProgramSheet, true,
						selected_dt, section_id, 0);
			} else if (pType.equals("GP")) {
				abstractListTemp = db.getAbstracts("GP",
						MyApplication.Abstracts_type.ListProgramSheet, true,
						selected_dt, section_id, 0);
			}

			ArrayList<String> nameInGridArr = new ArrayList<String>();
			// FP rows are grouped by name_in_grid, PS rows are kept only when their start date
			// equals selected_dt, and all other types are kept as they are.
			for (Abstract_v1 item : abstractListTemp) {
				if (pType.equals("FP")) {
					// With nameInGrid set, only rows of that group are kept; otherwise each group
					// collapses into one header row. nameInGrid must not be null here.
					if (!nameInGrid.isEmpty()) {
						if (nameInGrid.equals(item.name_in_grid)) {
							abstractList.add(item);
						}
					}
					else if (item.name_in_grid == null
							|| item.name_in_grid.isEmpty()
							|| item.name_in_grid.equals("null")) {
						abstractList.add(item);
					} else if (!isExistsNameInGrid(item.name_in_grid, nameInGridArr)) {

						// abs_id -1 marks a synthetic group row. It takes its title from the group
						// name and its times, hall and category from the first row of that group.
						Abstract_v1 itm = new Abstract_v1();
						itm.abs_id = -1;
						itm.title = item.name_in_grid;
						itm.start_by = item.start_by;
						itm.end_by = item.end_by;
						itm.hall = item.hall;
						itm.parent_category = item.parent_category;
						itm.name_in_grid = item.name_in_grid;
						abstractList.add(itm);

						// Recording the name makes later rows of the same group add nothing.
						nameInGridArr.add(item.name_in_grid);
					}
				} else if (pType.equals("PS")) {
					// The time of day is dropped so only the date part is compared with
					// selected_dt.
					String dt = new Helper().stringToStringDate(
							item.start_by, "yyyy-MM-dd HH:mm:ss",
							"yyyy-MM-dd");
					if (selected_dt.equals(dt)) {
						abstractList.add(item);
					}
				} else {
					abstractList.add(item);
				}
			}
			// create adapter
			return new CustomAbstractListAdapter(
					activity, abstractList,
					"AGENDA");
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Checks if is exists name in grid.
	 *
	 * @param nameInGrid the name in grid
	 * @param nameInGridArr the name in grid arr
	 * @return true, if is exists name in grid
	 */
	public boolean isExistsNameInGrid(String nameInGrid,
			ArrayList<String> nameInGridArr) {
		// Linear scan over one entry per group already emitted.
		for (String item : nameInGridArr) {
			if (item.equals(nameInGrid)) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(CustomAbstractListAdapter result) {
		progress.dismiss();
		// Emptiness is judged from abstractList as filled in doInBackground.
		if (abstractList.size() > 0) {
			listView.setAdapter(result);
		} else {
			// An empty list shows an alert only for "WN"; other types leave the list view
			// unchanged. Since "WN" matches no query above, it always reaches this alert.
			if (pType.equals("WN")) {
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setCanceledOnTouchOutside(false);
				// Setting Dialog Message
				alertDialog
						.setMessage("Works only during conference. Ensure that you have set mobile date and time to IST for precise results.");

				// Setting OK Button
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						});
				// Both the OK button and any other dismissal finish the activity.
				alertDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								activity.finish();
							}
						});

				// Showing Alert Message
				alertDialog.show();
			}
		}
	}

}
