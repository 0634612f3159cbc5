/*
 * Creates a GL surface with 8-bit RGBA and no depth or stencil buffer, over the splash background,
 * so DemoRenderer can report texture compression support to the handler.
 */
package com.alterio.autoupdate;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

public class DemoGLSurfaceView extends GLSurfaceView{

	DemoRenderer mRenderer;
	
	public DemoGLSurfaceView(Context context, Handler mHandler, int nSplashID) {
		super(context);
		setEGLConfigChooser(8, 8, 8, 8, 0, 0); 
		mRenderer = new DemoRenderer(mHandler);
		setRenderer(mRenderer);
		setBackgroundResource(nSplashID);
	}

}
