/*
 * Reports once, when the GL surface is created, which compressed texture format the device offers,
 * by sending an empty message to the handler; nothing is drawn.
 */
package com.alterio.autoupdate;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer
{
	Handler mHandler;
	public DemoRenderer(Handler _mHandler){
		mHandler = _mHandler;
	}
	public void onSurfaceCreated(GL10 gl, EGLConfig config) { 		
		String EXTENSIONS = gl.glGetString(GL10.GL_EXTENSIONS);				
		// Checks run in a fixed order, so a device listing both ATC and PVRTC sends 1; 4 means
		// none of the three was found.
		if (EXTENSIONS.contains("GL_AMD_compressed_ATC_texture")){					
			mHandler.sendEmptyMessage(1);
		}else if (EXTENSIONS.contains("GL_OES_texture_compression_S3TC")){					
			mHandler.sendEmptyMessage(2);
		}else if (EXTENSIONS.contains("GL_IMG_texture_compression_pvrtc")){					
			mHandler.sendEmptyMessage(3);
		}else{
			mHandler.sendEmptyMessage(4);
		}		
	}
	public void onDrawFrame(GL10 arg0) {
		
	}
	public void onSurfaceChanged(GL10 arg0, int arg1, int arg2) {
		
	}		
}
