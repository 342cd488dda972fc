/*
 * Shows the result sent in the extras "QUADRANT", "FILEPATH", "SIZE" and "RESULTTEXT". With a file
 * path it hides the text view and shows the saved image. With an empty path it shows the number
 * with a cm or inch suffix per "useUs" (or a fixed message for zone 0) and hides sharing. An
 * interstitial ad starts loading in onCreate and is shown by its listener once loaded.
 */
package com.ralrador.cunametar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class Result extends Activity
{ 
	private InterstitialAd interstitial;
	private AdView adView;
	String filePath = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	 
		setContentView(R.layout.activity_result);
		
		// Create the interstitial
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Create ad request
		AdRequest adRequestInt = new AdRequest.Builder().build();

		// Begin loading your interstitial
		interstitial.loadAd(adRequestInt);

		// Show the interstitial as soon as it has loaded
		interstitial.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				displayInterstitial();
			}
		});	
		
		Intent intent = getIntent();
		
		int quadrant = intent.getIntExtra("QUADRANT", 0);
		filePath = intent.getStringExtra("FILEPATH");
		String result = "No male found...";
		String resultDescription = intent.getStringExtra("RESULTTEXT");
		
		// Zone 0 keeps the fixed message; any other zone shows the SIZE extra.
		if(quadrant != 0)
			result = intent.getStringExtra("SIZE");
		
		TextView resultTV = (TextView) findViewById(R.id.sizeValue);		

		if(quadrant == 0)
		{
			resultTV.setText(result);
		}
		else
		{
			SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
			boolean useUs = myPrefs.getBoolean("useUs", false);
			if(useUs){
				resultTV.setText(result + "\"");
			}else{
				resultTV.setText(result + " cm");
			}	
		}
				
		Button share = (Button) findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{   				
	    		Intent share = new Intent(Intent.ACTION_SEND);
	    		share.setType("image/jpeg");
	    		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ filePath));
	    		startActivity(Intent.createChooser(share, "Share with"));
			}
		});
		
		// An empty path means no image was saved, so the share button and image are hidden and
		// only the text stays visible.
		if(filePath.equals(""))
		{
			Toast.makeText(this, "Not enough memory for enabling share...", Toast.LENGTH_SHORT).show();
			
			share.setVisibility(View.GONE);
			ImageView resultImage =  (ImageView) findViewById(R.id.resultImage);
			resultImage.setVisibility(View.GONE);			
		}
		else
		{
			TextView textForHide = (TextView) findViewById(R.id.sizeValue);
			textForHide.setVisibility(View.GONE);

			ImageView resultImage =  (ImageView) findViewById(R.id.resultImage);				

			resultImage.setVisibility(View.VISIBLE);
			
			File f = new File(filePath);
			// If the file is missing, the image view stays visible without a drawable.
			if(f.exists()){
				Drawable d=Drawable.createFromPath(filePath);
				resultImage.setImageDrawable(d);	
			}
		}
	}
	
	public void displayInterstitial()
	{
		// isLoaded guards calls that come before loading has finished.
		if (interstitial.isLoaded())
			interstitial.show();		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Opens Recorder for a new shot, then passes the key on to the default handling.
				Intent goToScan = new Intent(this, Recorder.class);				
				startActivity(goToScan);
				
				break;

			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	} 

}
