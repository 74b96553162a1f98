/*
 * Shows a simple screen whose description text depends on the "Type" extra and whose button closes
 * it.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ModalActivity extends Activity {


    private String  type;
    private Button btnClose;
    private TextView lblDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal);

        setTitle("Physical Posters");

        btnClose = (Button)findViewById(R.id.btnClose);
        lblDesc=(TextView)findViewById(R.id.lblDesc);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, type stays null, and the constant-first equals below just returns
            // false instead of throwing.
            type = extras.getString("Type");
        }

        // Only type "PP" sets lblDesc; any other value leaves the text defined by the layout.
        if("PP".equals(type))
        {
            lblDesc.setText("-20 categories.  Approx 20 posters selected in each category.\n\n-For the first time, an award has been instituted for each category in the form of - Free registration for AIOC 2018 and travel grant for the same.\n\n-The best of the e-poster shall win the coveted A.B.Sample Award.\n\n-Encourage members and delegates to submit physical posters in the forthcoming AIOC.");
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to the activity that started this one.
                finish();
            }
        });

    }


}
