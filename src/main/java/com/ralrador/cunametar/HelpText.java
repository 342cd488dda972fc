/*
 * Shows the help screen; a true "firstRun" extra first shows a long toast explaining the automatic
 * redirect, and the next button opens the Help activity.
 */
package com.ralrador.cunametar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class HelpText extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_help_text);
		
		// Get the message from the intent
		Intent intent = getIntent();
		// A missing extra defaults to false, so ordinary launches from the main screen show no
		// toast.
		Boolean firstUse = intent.getBooleanExtra("firstRun", false);
		
		if(firstUse)
			Toast.makeText(this, "You have been automatically redirected to help since this is first use of the app", Toast.LENGTH_LONG).show();
		
		Button helpButton = (Button)findViewById(R.id.nextHelpButton);
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentHelp = new Intent(HelpText.this, Help.class);
				startActivity(intentHelp);	
			}
		});
	}
}
