/*
 * Shows the feedback form, a rating radio group and suggestion text, for the abstract found by the
 * AutoId extra. When the stored abstract already has a rating, the form shows it read-only and
 * hides submit. Otherwise submit saves the checked button's label and the text through Database,
 * and a thank-you dialog then closes the activity.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class FeedbackActivity extends Activity 
{
	AlertDialog alertDialog;
	private Button submitButton = null;
	Integer autoId = null;
	
	RadioGroup radioGroup= null;
	Database db  ;
	
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        
        alertDialog = new AlertDialog.Builder(FeedbackActivity.this).create();

        submitButton = (Button)findViewById(R.id.submitFeedbackButton);
       
		Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
        	// getInt gives 0 when the key is absent; with no extras at all autoId stays null and
        	// is passed as is to getAbstract.
        	autoId = extras.getInt("AutoId");
        }
		
		db = new Database(getApplicationContext());
        DatabaseManager.initializeInstance(new Database(getApplicationContext()));
		Abstract ab = db.getAbstract(autoId);
        
        //radio button for rating
        radioGroup = (RadioGroup)findViewById(R.id.groupRatingRadio);
        
        //editText box for suggestions
        final EditText txtTemp = (EditText) findViewById(R.id.suggestionText);
        
        // A non-empty stored rating means feedback was already given.
        if (ab.FBRate != null && !ab.FBRate.isEmpty())
        {
	        String selectedRate = ab.FBRate;
	        setRadioChecked(selectedRate);
	        
	        txtTemp.setText(ab.FBComment);
	
	        //disabled all controls for updating the feedback
	        txtTemp.setEnabled(false);
	        // Disabling the group does not disable its child buttons, so setRadioChecked also
	        // disables each one.
	        radioGroup.setEnabled(false);
	
	        submitButton.setVisibility(View.GONE);
	
	        Toast.makeText(getApplicationContext(), "You have already submitted your feedback.", Toast.LENGTH_LONG).show();
        }
        
        
        submitButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// -1 is what RadioGroup returns when no button is checked.
				Integer selectId = radioGroup.getCheckedRadioButtonId();
				if(selectId==-1)
				{
					Toast.makeText(getApplicationContext(), "Choose your rating",Toast.LENGTH_LONG).show();
				}
				else
				{
					RadioButton radioButton = (RadioButton) findViewById(selectId);
					
					//save to database
					db.saveFeedback(autoId, radioButton.getText().toString(), txtTemp.getText().toString());
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);	
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setMessage("Thank you! for submitting your feedback.");
					
					alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	//close activity
					    	finish();
					    }
					});
					
					// Both the OK button and this dismiss listener call finish, so closing the
					// dialog in any way ends the screen.
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) 
						{
					    	finish();
						}
					});
					
					alertDialog.show();
				}
				
				
			}
		});

    }
    
    /**
     * Matches on displayed text, checks the button equal to rate and disables every button whether
     * it matched or not; if no label matches, none is checked.
     */
    private void setRadioChecked(String rate)
    {
    	for (int i = 0; i < radioGroup.getChildCount(); i++) 
    	{
    	    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);

    	    if (radioButton.getText().equals(rate))
    	    	radioButton.setChecked(true);

    	    radioButton.setEnabled(false);
    	}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) 
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
