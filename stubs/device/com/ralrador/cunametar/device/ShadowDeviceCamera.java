// Stand-in for the camera device, for Robolectric: takePicture behaves like a device's, calling
// back later on the main thread, and the JPEG callback gets a plain picture of the picture size.
package com.ralrador.cunametar.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
	@RealObject private Camera camera;

	/**
	 * Unlike Camera.takePicture on a device, this needs no running preview and leaves the preview
	 * running afterwards.
	 */
	@Implementation
	@Override
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (shutter != null)
					shutter.onShutter();
				if (raw != null)
					raw.onPictureTaken(null, camera);
				if (jpeg != null)
					jpeg.onPictureTaken(plainPicture(), camera);
			}
		});
	}

	private byte[] plainPicture() {
		Camera.Size size = getParameters().getPictureSize();
		Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.DKGRAY);
		ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpegBytes);
		return jpegBytes.toByteArray();
	}
}
