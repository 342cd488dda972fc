/*
 * Shows a help picture drawn for centimetres or for inches, picked from the useUs flag in the
 * private myPrefs preferences, and its Scan button starts Recorder.
 */
package com.ralrador.cunametar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Help extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_help);
		
		// The help picture follows the unit chosen in Main's menu.
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		// An unset flag reads as false, so the centimetre picture shows until a unit has been
		// chosen.
		boolean useUs = myPrefs.getBoolean("useUs", false);
		
		ImageView helpImage = (ImageView)findViewById(R.id.imageView1);
		if(useUs)
			helpImage.setImageResource(R.drawable.help_screen_inch);
		else
			helpImage.setImageResource(R.drawable.help_screen_cm);
		
		Button scanButton = (Button)findViewById(R.id.buttonScan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentScanner = new Intent(Help.this, Recorder.class);
				startActivity(intentScanner);
			}
		});
	}
}
