package com.ralrador.cunametar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

public class Processing extends Activity {
	// quadrant yang menjadi tempat sampai indikator.
	int quadrant;
	String result, resultDescription;
	String filePath;
	FakeStatusesTask task;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_processing);
		
		// cek image frame animation otomatis
		
		// Get data from intent: quadrant section, filePath untuk nama file-nya, size untuk ukuran temperamennya. nanti bakal terus di-pass.. sampe hasil akhir.
		Intent intent = getIntent();
		// 0 is both the default for a missing extra and the invalid marker. It skips reading the
		// result extras and sends the task down the failure path.
		quadrant = intent.getIntExtra("QUADRANT", 0);
		filePath = intent.getStringExtra("FILEPATH");
		
		ImageView animImageView = (ImageView)findViewById(R.id.img_measure_check_1);
		animImageView.setBackgroundResource(R.drawable.loading);
		// The start is posted so it runs after the view is attached. An AnimationDrawable started
		// directly in onCreate may not play.
		animImageView.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) animImageView.getBackground();
				frameAnimation.start();
			}
		});
		
		ImageView animImageView2 = (ImageView)findViewById(R.id.img_measure_check_2);
		animImageView2.setBackgroundResource(R.drawable.loading);
		animImageView2.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) animImageView2.getBackground();
				frameAnimation.start();
			}
		});
		
		ImageView animImageView3 = (ImageView)findViewById(R.id.img_measure_check_3);
		animImageView3.setBackgroundResource(R.drawable.loading);
		animImageView3.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) animImageView3.getBackground();
				frameAnimation.start();
			}
		});
		
		ImageView animImageView4 = (ImageView)findViewById(R.id.img_measure_check_4);
		animImageView4.setBackgroundResource(R.drawable.loading);
		animImageView4.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) animImageView4.getBackground();
				frameAnimation.start();
			}
		});
		
		ImageView animImageView5 = (ImageView)findViewById(R.id.img_measure_check_5);
		animImageView5.setBackgroundResource(R.drawable.loading);
		animImageView5.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) animImageView5.getBackground();
				frameAnimation.start();
			}
		});
		
		// Kalau quadrant != 0 (0 = invalid), maka ada nilai quadrantnya... maka di-pass juga intent tersebut
		if(quadrant != 0) {
			// Only read for a valid quadrant. Otherwise both stay null and are passed on to Result
			// as null.
			result = intent.getStringExtra("SIZE");
			resultDescription = intent.getStringExtra("RESULTTEXT");
		}
			
		// Must come after setContentView, because the constructor looks up the five check views.
		task = new FakeStatusesTask(this);
		task.execute();
	}
	
	// Destroyed, as on rotation: the new screen runs its own task, so this one must not open Result.
	@Override
	protected void onDestroy() {
		task.cancel(true);
		super.onDestroy();
	}
	
	// Back button pasti di-handle untuk tombol back, walaupun tidak ada di layarnya...
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // cancel(true) interrupts the sleeping thread, so onPostExecute is skipped and Result
	        // never opens. super then handles Back as usual.
	        task.cancel(true);
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	class FakeStatusesTask extends AsyncTask<Void, ImageView, Integer> {
		ImageView checkView1, checkView2, checkView3, checkView4, checkView5;
		Activity activity;
		/**
		 * Set before the first publishProgress and read on the UI thread to choose a checkmark or
		 * an X.
		 */
		private boolean success = true;
		
		public FakeStatusesTask(Activity context) {
            this.activity = context;
            // Assign all view to a variable
            checkView1 = (ImageView)activity.findViewById(R.id.img_measure_check_1);
            checkView2 = (ImageView)activity.findViewById(R.id.img_measure_check_2);
            checkView3 = (ImageView)activity.findViewById(R.id.img_measure_check_3);
            checkView4 = (ImageView)activity.findViewById(R.id.img_measure_check_4);
            checkView5 = (ImageView)activity.findViewById(R.id.img_measure_check_5);
        }
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// With an invalid quadrant, only the first row gets an X after 2 s. The other four
				// keep their loading animation, then Result opens.
				if(quadrant == 0){
					success = false;
					Thread.sleep(2000);
					publishProgress(checkView1);
					return 0;
				}else{
					// sleep for a while to show text for loading
					// Sleep for a while
					Thread.sleep(2000);
					
					// Set the fake statuses as success one by one
					publishProgress(checkView1);
					// Staggered delays: 2000+700+600+800+900+700 = 5700 ms from start until Result
					// opens.
					Thread.sleep(700);
					publishProgress(checkView2);
					Thread.sleep(600);
					publishProgress(checkView3);
					Thread.sleep(800);
					publishProgress(checkView4);
					Thread.sleep(900);
					publishProgress(checkView5);
					Thread.sleep(700);
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return 0;
		}
		
		@Override
		protected void onProgressUpdate(ImageView... item) {
			// Set the imageView to success/checkmark
   		    if(item[0] != null)
   		    {
   		    	if(success)
   		    		item[0].setBackgroundResource(R.drawable.measuring_checkmark);
   		    	else
   		    		item[0].setBackgroundResource(R.drawable.measuring_xmark);
   		    }
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        	// Return result with Intent and relevant param
        	Intent goToResultIntent = new Intent(Processing.this, Result.class);
			goToResultIntent.putExtra("QUADRANT", quadrant);
			goToResultIntent.putExtra("FILEPATH", filePath);
			// Qualified because the parameter named result shadows the field.
			goToResultIntent.putExtra("SIZE", Processing.this.result);
			goToResultIntent.putExtra("RESULTTEXT", Processing.this.resultDescription);
			startActivity(goToResultIntent);
            return;
		}
    }
}
