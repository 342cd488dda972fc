// Stand-in for the preview surface, for Robolectric: as on a device, the holder reports
// surfaceCreated when the view is attached to a window and surfaceDestroyed when it is detached.
package com.ralrador.cunametar.device;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		// Only created and destroyed are reported here; a device's SurfaceView also calls
		// surfaceChanged after surfaceCreated.
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
	}
}
