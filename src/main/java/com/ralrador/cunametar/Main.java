/*
 * Home screen that hosts a banner ad, opens the Recorder and HelpText screens, and toggles a
 * stored "useUs" flag from the options menu. The banner stays hidden until an ad loads. The menu
 * label is rebuilt from the stored flag each time the menu is prepared, and selecting the item
 * flips that flag.
 */
package com.ralrador.cunametar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Main extends Activity {
	
	private AdView adView;
	public final static int MENU_CHANGE_METRICS = Menu.FIRST;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Create the adView.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.SMART_BANNER);
        // Kept GONE until the listener below reports a loaded ad, so no empty banner space is laid
        // out.
        adView.setVisibility(View.GONE);
        
        LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
        layout.addView(adView);
        
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest); 
        
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        
		Button scanButton = (Button)findViewById(R.id.btnScan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentScanner = new Intent(Main.this, Recorder.class);
				startActivity(intentScanner);
			}
		});
		
		Button helpButton = (Button)findViewById(R.id.btnHelp);
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentHelp = new Intent(Main.this, HelpText.class);
				startActivity(intentHelp);	
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Releases the ad view before the activity itself is torn down.
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Back sends the whole task to the background and returns true so the default finish
	        // is skipped, leaving this activity alive.
	        moveTaskToBack(true);
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		boolean useUS = myPrefs.getBoolean("useUs", false);
		
		String menuText = getResources().getString(R.string.menu_use_us_metric);
		
		// With useUs false the menu_use_us_metric label is shown; with true,
		// menu_use_metric_standard.
		if(useUS) {
			menuText = getResources().getString(R.string.menu_use_metric_standard);
		}
		
		// Removing first keeps a single item with this id, since this runs every time the menu is
		// prepared.
		menu.removeItem(MENU_CHANGE_METRICS);
		menu.add(Menu.NONE, MENU_CHANGE_METRICS, Menu.NONE, menuText);
		
		return true;
	}
	
	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case MENU_CHANGE_METRICS:
			SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
			boolean useUS = myPrefs.getBoolean("useUs", false);
			// Flips the stored flag; an absent key reads as false, so the first selection stores
			// true.
			useUS = useUS ? false : true;
			
			SharedPreferences.Editor e = myPrefs.edit();
			e.putBoolean("useUs", useUS);
			// commit writes synchronously, so the next onPrepareOptionsMenu reads the new value
			// for its label.
			e.commit();
			return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
