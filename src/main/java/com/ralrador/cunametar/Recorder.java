/*
 * Opens the camera into a portrait preview and, when a finger is lifted, takes a JPEG and maps the
 * touch point to one of eight screen zones. The JPEG callback turns that zone into a random number
 * from a range set for the zone, plus a text picked from a string resource, in centimetres or
 * inches per the "useUs" preference. An AsyncTask draws the rotated photo, a frame image and the
 * number into a 500x250 JPEG on external storage. It then starts Processing with the zone, file
 * path, number and text as extras. The previewing flag links these steps: it gates starting the
 * preview, accepting taps and stopScan.
 */
package com.ralrador.cunametar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public class Recorder extends Activity implements SurfaceHolder.Callback
{
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	/**
	 * Guards against opening the camera twice. It is cleared as soon as a picture is requested, so
	 * further taps are ignored, and when the preview stops, so it starts again with a new surface.
	 */
	boolean previewing = false; 
	Bitmap bmpFrame;
	/**
	 * Zone from getQuadrant for the last tap, 0 to 7; the JPEG callback reads it and it is passed
	 * on as the "QUADRANT" extra.
	 */
	int result;
	 
	Camera camera;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recorder);
		
		getWindow().setFormat(PixelFormat.UNKNOWN);
		surfaceView = (SurfaceView)findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer type is the surface type the Camera preview needed on older Android
		// releases; newer releases set it on their own.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		Drawable blankDrawable = getResources().getDrawable(R.drawable.result_frame);
		bmpFrame = ((BitmapDrawable) blankDrawable).getBitmap();
	}
	
	@SuppressLint("NewApi")
	private void startScan()
	{
		// Returns at once while a preview is running, so a second surfaceCreated cannot open the
		// camera twice.
		if (!previewing) 
		{ 
			try
			{
				camera = Camera.open();
			} catch (RuntimeException e)
			{
				// Another app holds the camera: no preview, and taps are ignored.
				camera = null;
				e.printStackTrace();
			}
			
			if (camera != null)
			{
				// Turns the landscape sensor image by 90 degrees so it shows upright on a portrait
				// screen.
				camera.setDisplayOrientation(90);
				try
				{
					android.hardware.Camera.Parameters parameters = camera.getParameters();

					List<Size> sizes = parameters.getSupportedPreviewSizes();
					
					DisplayMetrics metrics = new DisplayMetrics();		
				    getWindowManager().getDefaultDisplay().getMetrics(metrics);
					
					// The display is passed as width x height; getCorrectSize compares this with
					// each size's height/width, since preview sizes are listed in landscape.
					Size newSize = getCorrectSize(sizes, metrics.widthPixels, metrics.heightPixels);
					
					parameters.setPreviewSize(newSize.width, newSize.height);
					List<String> flashModes = parameters.getSupportedFlashModes();
					// Auto flash is set only when listed; getSupportedFlashModes returns null on
					// devices without flash.
					if(flashModes != null && flashModes.contains("auto")){
						parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_AUTO);
					}
					camera.setParameters(parameters);
					
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
					// Set only after startPreview succeeds; on IOException previewing stays false
					// and taps are ignored.
					previewing = true;
					
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Prefers a size whose height/width equals the display's width/height exactly, then the widest
	 * such size whose width is at most the display height. With no match it falls back to the
	 * widest size within the display height. Example: a 1080x1920 display gives 0.5625; sizes
	 * 1280x720 and 1920x1080 both give 0.5625, and 1920x1080 wins because 1920 > 1280 and 1920 <=
	 * 1920.
	 */
	private Size getCorrectSize(List<Size> sizes, int width, int height)
	{
		Size result = null;
		Size largest = null;
		Double odnos = (double)width/height;
		
		for (Size size : sizes)
	    {	       
			Double odnosKamere = (double)size.height / size.width;
			
			// Double.equals compares exact values, so a ratio that differs in the last bit counts
			// as no match.
			if(odnos.equals(odnosKamere)){
				// && binds tighter than ||, so the first matching size is taken even if its width
				// exceeds the height; later matches replace it only when wider and within the
				// height.
				if (result == null || (size.width > result.width) && size.width <= height)
		        {
		            result = size;
		        }
			}
	         
	        // The first listed size is the fallback start whatever its width, so it is returned
	        // when every size is wider than the display height.
	        if (largest == null)
	        	largest = size;
	        	        	
			if(size.width > largest.width && size.width <= height)	        	
	        	largest = size;
	    }
		
		if(result == null)
			result = largest;
		
		return result;
	}
	
	private void stopScan()
	{
		// After a tap previewing is already false, so this does nothing then; the JPEG callback
		// releases the camera itself.
		if (camera != null && previewing)
		{			
			camera.stopPreview();
			camera.release();
			camera = null;			
			previewing = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();

		// Only a lifted finger during a preview takes a picture, so there is one shot per preview;
		// every event is still consumed by returning true.
		if (action == MotionEvent.ACTION_UP && previewing)
		{
			if (camera != null && previewing)
			{				
				camera.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
				previewing = false;					
				// Camera callbacks arrive through the looper of the thread that opened the camera,
				// here the UI thread, so the JPEG callback runs after this handler returns and
				// sees the new zone.
				result = getQuadrant(event.getX(), event.getY(), surfaceView);
			}
			
		}

		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Reopens the camera whenever a new surface is created, such as on return to the activity.
		if(!previewing)
			startScan();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		stopScan();
	}

	/**
	 * Shows a progress dialog, builds and saves the result image off the UI thread, then dismisses
	 * the dialog and starts Processing. fileName stays empty when the folder cannot be made or
	 * when building fails before the name is set, and that empty string is sent as "FILEPATH".
	 */
	private class OpenResult extends AsyncTask <Void, Void, Integer>
	{
		private Context context;
		public String fileName = "";
		private ProgressDialog Dialog;
		private int Result;
		
		public byte[] pictureData;
		public Camera pictureCamera;
		public String size;
		public String resultDescription;
					
		public OpenResult(Context context, int Result, byte[] pictureData, Camera pictureCamera, String size, String resultDescription)
		{
			this.context = context;
			this.Dialog = new ProgressDialog(context);
			this.Result = Result;
			this.pictureData = pictureData;
			this.pictureCamera = pictureCamera;
			this.size = size;
			this.resultDescription = resultDescription;
		}
		
		@Override
		protected void onPreExecute()
		{		
			Dialog.setMessage("Measuring penis ...");
			Dialog.show();
		}
	
		@Override
		protected Integer doInBackground(Void... params)
		{
			if(ensureSDCardAccess())
			{
				try
				{
					Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);		
					// 250x180 ignores the photo's aspect; the 90-degree turn below makes it
					// 180x250, the full height of the canvas.
					bitmap = Bitmap.createScaledBitmap(bitmap, 250, 180, false);				
					
					Options options = new Options();
					options.inScaled = false;
					options.inDensity = bitmap.getDensity();
					// inScaled false keeps the resource at its pixel size instead of density
					// scaling it before it is stretched to cover the whole 500x250 canvas.
					Bitmap scaledFrame = BitmapFactory.decodeResource(getResources(), R.drawable.result_frame, options);
					scaledFrame = Bitmap.createScaledBitmap(scaledFrame, 500, 250, false);					

					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					
					Bitmap correctBmp = Bitmap.createBitmap(500, 250, Config.ARGB_8888);		
			        correctBmp = Bitmap.createScaledBitmap(correctBmp, 500, 250, false);
					// Canvas needs a mutable bitmap, which copy with true provides.
					Bitmap fixedBitmap = correctBmp.copy(Bitmap.Config.ARGB_8888, true);
					  
					Canvas c = new Canvas(fixedBitmap);
					 
					Paint paint = new Paint();
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.WHITE);
					paint.setTextSize(45f);
					paint.setTypeface(Typeface.DEFAULT_BOLD);
					paint.setAntiAlias(true);

					// Drawing order puts the frame over the photo and the text over both.
					c.drawBitmap(bitmap, 0, 0, null);
					c.drawBitmap(scaledFrame, 0, 0, null);		

					// Text baseline sits at (190, 148) in the 500x250 image, to the right of the
					// 180-wide photo.
					int textX = 190;
					
					SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
					boolean useUs = myPrefs.getBoolean("useUs", false);
					if(useUs){
						c.drawText(size + "\"", textX, 148, paint);
					}else{
						c.drawText(size + " cm", textX, 148, paint);
					}
					
					// The millisecond timestamp gives each saved picture its own name in the
					// folder.
					fileName = mScreenshotPath + "/" + (System.currentTimeMillis()) + ".jpg";

					File file = new File(fileName);
					
					FileOutputStream out;
					try
					{
						out = new FileOutputStream(file);
						fixedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);					 
						out.close();
					} catch (FileNotFoundException e)
					{
						Log.e("Panel", "FileNotFoundException", e);
					} catch (IOException e)
					{
						Log.e("Panel", "IOEception", e);
					}

				} catch (Exception e)
				{
					
				}				
			} 
			
			// The value is not used; onPostExecute reads fileName instead.
			return 0;
		}
	
		@Override
		protected void onPostExecute(Integer result)
		{					
			Dialog.dismiss();
			
			// Extras carry the tap zone, the saved path (empty if nothing was saved), the number
			// string and the chosen text.
			Intent goToResultIntent = new Intent(Recorder.this, Processing.class);				
			goToResultIntent.putExtra("QUADRANT", Recorder.this.result);		
			goToResultIntent.putExtra("FILEPATH", fileName);
			goToResultIntent.putExtra("SIZE", size);	
			goToResultIntent.putExtra("RESULTTEXT", resultDescription);	
			startActivity(goToResultIntent); 
		}	 	
	}
	
	ShutterCallback myShutterCallback = new ShutterCallback()
	{
		public void onShutter()
		{
		}
	};
	
	PictureCallback myPictureCallback_RAW = new PictureCallback()
	{
		public void onPictureTaken(byte[] bArray, Camera c)
		{
			
		}
	};
	
	PictureCallback myPictureCallback_JPG = new PictureCallback()
	{
		@SuppressWarnings("deprecation")
		public void onPictureTaken(byte[] bArray, Camera c)
		{		
			// previewing was cleared on the tap, so stopScan skips its release; the camera is
			// released on the next line.
			stopScan();
			camera.release();

			// Stays "0" for zone 0, the default branch, which covers the top-left zone and taps
			// that fell on no segment.
			String size = "0";
			String resultDescription = "";
			
			SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
			boolean useUs = myPrefs.getBoolean("useUs", false);
			
			// Zones 1 to 7 map to rising ranges with two decimals; for example, zone 3 in
			// centimetres draws from 11 up to but not including 14.
			if(useUs)
			{
				switch (result)
				{
					case 1:
						size = getRandomValue(new Random(), 2, 3, 2);
						resultDescription = getDesription(R.string.result_q_1);
						break;							
					case 2:
						size = getRandomValue(new Random(), 3, 4, 2);
						resultDescription = getDesription(R.string.result_q_2);
						break;							
					case 3:
						size = getRandomValue(new Random(), 4, 5, 2);
						resultDescription = getDesription(R.string.result_q_3);
						break;							
					case 4:
						size = getRandomValue(new Random(), 5, 6, 2);
						resultDescription = getDesription(R.string.result_q_4);
						break;							
					case 5:
						size = getRandomValue(new Random(), 6, 7, 2);
						resultDescription = getDesription(R.string.result_q_5);
						break;							
					case 6:
						size = getRandomValue(new Random(), 7, 8, 2);
						resultDescription = getDesription(R.string.result_q_6);
						break;							
					case 7:
						size = getRandomValue(new Random(), 8, 10, 2);
						resultDescription = getDesription(R.string.result_q_7);
						break;
						
					default:
						resultDescription = getDesription(R.string.result_q_0);						
						break;
				}
			}
			else
			{
				switch (result)
				{
					case 1:
						size = getRandomValue(new Random(), 5, 8, 2);
						resultDescription = getDesription(R.string.result_q_1);
						break;							
					case 2:
						size = getRandomValue(new Random(), 8, 11, 2);
						resultDescription = getDesription(R.string.result_q_2);
						break;							
					case 3:
						size = getRandomValue(new Random(), 11, 14, 2);
						resultDescription = getDesription(R.string.result_q_3);
						break;							
					case 4:
						size = getRandomValue(new Random(), 14, 16, 2);
						resultDescription = getDesription(R.string.result_q_4);
						break;							
					case 5:
						size = getRandomValue(new Random(), 16, 18, 2);
						resultDescription = getDesription(R.string.result_q_5);
						break;							
					case 6:
						size = getRandomValue(new Random(), 18, 20, 2);
						resultDescription = getDesription(R.string.result_q_6);
						break;							
					case 7:
						size = getRandomValue(new Random(), 20, 24, 2);
						resultDescription = getDesription(R.string.result_q_7);
						break;
						
					default:
						resultDescription = getDesription(R.string.result_q_0);						
						break;
				}
			}
			
			// The JPEG bytes go to the task, so decoding and saving happen off the UI thread.
			OpenResult task = new OpenResult(Recorder.this, result, bArray, c, size, resultDescription);    
			task.execute();		
		}
	};
		
	/**
	 * Splits the resource string on ';' and returns one piece at random; "a;b;c" gives three
	 * pieces and getRandomInt(0, 2), and a string without ';' comes back whole.
	 */
	public String getDesription(int sifra)
	{
		String tekst = getString(sifra);	
		String[] tekstNiz = tekst.split(";");		
		int randomVal = getRandomInt(0, tekstNiz.length-1);
			
		return tekstNiz[randomVal];
	}
	
	/**
	 * The surface is taken to fill the bottom of the screen, so addHeight is the strip above it,
	 * and the surface is cut into four horizontal bands. Example: screen 1080x1920, surface 1600
	 * high: addHeight 320, bands 320-720, 720-1120, 1120-1520, 1520-1920; a tap at (700, 800) is
	 * right of 540 and in band 1, giving 1 + 2 = 3.
	 */
	public int getQuadrant(float x, float y, SurfaceView view)
	{
		DisplayMetrics metrics = new DisplayMetrics();		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		int cameraHeight = surfaceView.getMeasuredHeight();
		
		Boolean rightSideClick = false;
		
		if(x > screenWidth / 2)
			rightSideClick = true;
		
		int addHeight = screenHeight - cameraHeight;
		int highSegment = 0;
		
		for (int i = 0; i < 4; i++)
		{
			int min = addHeight + (cameraHeight / 4) * i;
			int max = addHeight + (i + 1)  * (cameraHeight / 4);			
			
			// Bounds are strict, so a tap exactly on a boundary or above the surface leaves
			// highSegment at 0.
			if(min < y && y < max)
				highSegment = i;
		}
		
		return (rightSideClick ? 1 : 0) + (highSegment) * 2;
	}

	/**
	 * Returns a value from Start up to but not including End, formatted to precision decimals;
	 * with nextDouble 0.5, Start 5 and End 8 it gives 6.50. String.format uses the default locale,
	 * so the decimal separator may be a comma. A null Random is replaced.
	 */
	public static String getRandomValue(Random r, int Start, int End, int precision){
        if (Start < 0 || End <= Start || precision < 0) throw new 
        IllegalArgumentException("Put error message here");

        if (r==null) r=new Random();

        double range = End-Start;

        double scaled = r.nextDouble() * range;
        double shifted = scaled + Start;

        String retValue = String.format("%." + precision + "f", shifted);

        return retValue;
	}
	/**
	 * Both bounds are inclusive: nextInt(max - min + 1) yields 0 to max - min, and min is then
	 * added.
	 */
	private int getRandomInt(int min, int max)
	{
	    Random rand = new Random();
	 
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	 
	    return randomNum;
	}
	
	/**
	 * Evaluated when the activity object is constructed, before onCreate.
	 */
	private String mScreenshotPath = Environment.getExternalStorageDirectory() + "/MeasurePenis";	
	
	/**
	 * True if the folder already exists or mkdirs creates it; on false doInBackground skips
	 * straight to its return with fileName empty.
	 */
	private boolean ensureSDCardAccess()
	{
		boolean rc;
		File file = new File(mScreenshotPath);
		
		if(file.exists())
		{
			rc = true;
		}
		else
		{
			rc = file.mkdirs();
		}

		return rc;
	}	
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Opens Main, then passes the key on to the default Back handling.
				Intent goToScan = new Intent(this, Main.class);				
				startActivity(goToScan);
				
				break;

			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	} 
}
