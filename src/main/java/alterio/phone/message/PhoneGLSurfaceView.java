package alterio.phone.message;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL view shown while the update check runs; the Unity player replaces it. It has no renderer,
 * so no GL thread starts.
 */
public class PhoneGLSurfaceView extends GLSurfaceView {

	public PhoneGLSurfaceView(Context context) {
		super(context);
	}
}
