/*
 * Lets the signed-in user write a query about one session and saves it to the local Database.
 * onCreate copies the stored user into MyApplication and reads the "AutoId" extra to load the
 * matching Abstract. On submit it saves the trimmed query with the user's id and name and the
 * abstract's Type and Id. A dialog then confirms the save, and the screen closes when the dialog
 * does.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NewQueryActivity extends Activity {
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	private TextView textView2;
	private EditText txtQuery;
	private Button submitButton;
	/**
	 * Stays null when the Intent has no extras. Otherwise it is taken from "AutoId" and selects
	 * the Abstract that the query is attached to.
	 */
	Integer autoId = null;
	AlertDialog alertDialog;
	Abstract abs;
	Database db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_query);
		setTitle("Query");
		alertDialog = new AlertDialog.Builder(NewQueryActivity.this).create();
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();
		// Runs before submit can be pressed, so MyApplication.UserId and Name are filled in for
		// the saveQuery call.
		loadDataFromLocal();
		submitButton = (Button) this.findViewById(R.id.submitButton);
		txtQuery = (EditText) this.findViewById(R.id.txtQuery);
		textView2 = (TextView) this.findViewById(R.id.textView2);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// With extras present but no "AutoId" key, getInt returns 0 instead of null.
			autoId = extras.getInt("AutoId");
		}
		db = new Database(getApplicationContext());
		// The shared DatabaseManager is set up with its own Database instance, separate from db,
		// which this screen uses directly.
		DatabaseManager.initializeInstance(new Database(
				getApplicationContext()));
		// abs must be non-null for submit to work, because saveQuery reads abs.Type and abs.Id.
		abs = db.getAbstract(autoId);
		textView2
				.setText("Got doubts / need clarification / want to know more about this topic ? Raise your query here and we will post them to the speakers of this session. The app intimate you if the speaker responds to your query. The response can be read from the \"Queries\" section which can be accessed from the menu.");
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the trimmed text is checked and saved, so a query of only spaces is refused
				// and outer whitespace is never stored.
				if (txtQuery.getText().toString().trim().isEmpty()) {
					Toast.makeText(getApplicationContext(), "Please enter query", Toast.LENGTH_LONG).show();
				} else {
					db.saveQuery(null, MyApplication.UserId, MyApplication.Name,
							txtQuery.getText().toString().trim(), abs.Type, abs.Id,
							null, null, null);
					alertDialog
							.setIcon(android.R.drawable.ic_dialog_alert);
					// Tapping outside cannot close the dialog. It closes through OK or Back, and
					// both end in finish().
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog
							.setMessage("Your query has been submitted to the speaker(s) of this session. You will get an in-app alert if the speaker responds your query. To view the response, visit the 'Queries' section which can be accessed from the menu.");
					alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});

					// The dismiss listener also catches Back, so every way of closing the
					// confirmation closes the screen too.
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					alertDialog.show();
				}
			}
		});
	}

	private void loadDataFromLocal() {
		// A non-empty stored "email" marks a signed-in user. Without it MyApplication is left as
		// it is, and otherwise missing keys give UserId 0 and Name "".
		if (!pref.getString("email", "").isEmpty()) {
			try {
				MyApplication.UserId = Integer.valueOf(pref.getInt("UserId", 0));
				MyApplication.Name = pref.getString("Name", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
