package com.zenrivik.apos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AsyncTaskResultLoader.
 */
public class AsyncTaskResultLoader extends
		AsyncTask<CustomAbstractListAdapter, Void, CustomAbstractListAdapter> {

	/** The is agenda. */
	boolean isList, isAgenda;
	
	/** The abstracts. */
	List<Abstract_v1> abstracts, abstractListTemp;
	
	/** The db. */
	Database_v1 db;
	
	/** The pType. */
	String list_type, pType;
	
	/** The abstracts_type. */
	Enum abstracts_type;
	
	/** The activity. */
	Activity activity;
	
	/** The list view. */
	ListView listView;
	
	/** The progress. */
	ProgressDialog progress;
	
	/** The is name in grid. */
	boolean isNameInGrid;
	
	/** The name in grid. */
	String nameInGrid;
	
	/** The is clear order by. */
	Boolean isClearOrderBy;

	/**
	 * Instantiates a new async task result loader.
	 *
	 * @param activity
	 *            the activity
	 * @param listView
	 *            the list view
	 * @param list_type
	 *            the type
	 * @param abstracts
	 *            the abstracts
	 * @param db
	 *            the db
	 * @param abstracts_type
	 *            the abstracts_type
	 * @param pType
	 *            the pType
	 * @param isClearOrderBy
	 *            the is clear order by
	 */
	public AsyncTaskResultLoader(Activity activity, ListView listView,
			String list_type, List<Abstract_v1> abstracts, Database_v1 db,
			Enum abstracts_type, String pType, Boolean isClearOrderBy) {
		// This constructor leaves isNameInGrid false, so all rows are listed without grouping.
		this.activity = activity;
		this.listView = listView;
		this.list_type = list_type;
		this.abstracts = abstracts;
		this.db = db;
		this.abstracts_type = abstracts_type;
		this.pType = pType;
		this.isClearOrderBy = isClearOrderBy;
		progress = new ProgressDialog(this.activity);
	}

	/**
	 * Instantiates a new async task result loader.
	 *
	 * @param activity
	 *            the activity
	 * @param listView
	 *            the list view
	 * @param list_type
	 *            the list_type
	 * @param abstracts
	 *            the abstracts
	 * @param db
	 *            the db
	 * @param abstracts_type
	 *            the abstracts_type
	 * @param pType
	 *            the p type
	 * @param isClearOrderBy
	 *            the is clear order by
	 * @param isNameInGrid
	 *            the is name in grid
	 * @param nameInGrid
	 *            the name in grid
	 */
	public AsyncTaskResultLoader(Activity activity, ListView listView,
			String list_type, List<Abstract_v1> abstracts, Database_v1 db,
			Enum abstracts_type, String pType, Boolean isClearOrderBy,
			boolean isNameInGrid, String nameInGrid) {
		this.activity = activity;
		this.listView = listView;
		this.list_type = list_type;
		this.abstracts = abstracts;
		this.db = db;
		this.abstracts_type = abstracts_type;
		this.pType = pType;
		this.isClearOrderBy = isClearOrderBy;
		progress = new ProgressDialog(this.activity);
		// isNameInGrid turns on grouping; nameInGrid must then be non-null.
		this.isNameInGrid = isNameInGrid;
		this.nameInGrid = nameInGrid;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		progress.setMessage("Please wait...");
		progress.setCancelable(false);
		progress.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected CustomAbstractListAdapter doInBackground(
			CustomAbstractListAdapter... params) {
		try {
			// The list passed to the constructor is replaced; rows always come from the database.
			abstracts = new ArrayList<Abstract_v1>();
			abstractListTemp = new ArrayList<Abstract_v1>();

			// isClearOrderBy must not be null, since unboxing it throws and the task then returns
			// null.
			abstractListTemp = db.getAbstracts(pType, abstracts_type,
					isClearOrderBy.booleanValue());

			if (isNameInGrid) {
				ArrayList<String> nameInGridArr = new ArrayList<String>();
				for (Abstract_v1 item : abstractListTemp) {
					// A set nameInGrid keeps only that group's rows, whatever their abs_type.
					if (!nameInGrid.isEmpty()) {
						if (nameInGrid.equals(item.name_in_grid)) {
							abstracts.add(item);
						}
					} else {
						// Only FP rows are grouped; other types pass through unchanged. abs_type
						// must not be null.
						if (item.abs_type.equals("FP")) {
							if (item.name_in_grid == null
									|| item.name_in_grid.isEmpty()
									|| item.name_in_grid.equals("null")) {
								abstracts.add(item);
							} else if (!isExistsNameInGrid(item.name_in_grid,
									nameInGridArr)) {
								// abs_id -1 marks a synthetic group row, titled by the group name,
								// with times, hall and category from the first row of the group.
								Abstract_v1 itm = new Abstract_v1();
								itm.abs_id = -1;
								itm.title = item.name_in_grid;
								itm.start_by = item.start_by;
								itm.end_by = item.end_by;
								itm.hall = item.hall;
								itm.parent_category = item.parent_category;
								itm.name_in_grid = item.name_in_grid;
								abstracts.add(itm);

								// Recording the name makes later rows of the same group add
								// nothing.
								nameInGridArr.add(item.name_in_grid);
							}
						} else {
							abstracts.add(item);
						}
					}

				}
			} else {
				// Without grouping the database list is used directly.
				abstracts = abstractListTemp;
			}

			// create adapter
			return new CustomAbstractListAdapter(
					activity, abstracts, list_type);
		} catch (Exception ex) {
			// Any exception yields a null adapter, which onPostExecute still sets, leaving the
			// list empty.
			return null;
		}
	}

	/**
	 * Checks if is exists name in grid.
	 *
	 * @param nameInGrid
	 *            the name in grid
	 * @param nameInGridArr
	 *            the name in grid arr
	 * @return true, if is exists name in grid
	 */
	public boolean isExistsNameInGrid(String nameInGrid,
			ArrayList<String> nameInGridArr) {
		for (String item : nameInGridArr) {
			if (item.equals(nameInGrid)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(CustomAbstractListAdapter result) {
		listView.setAdapter(result);
		if (progress.isShowing()) {
			progress.dismiss();
		}
	}

}
