/*
 * onCreate starts the system camera at once, so the activity shows no screen of its own.
 * onActivityResult saves only for this request, RESULT_OK and non-null data, and finishes in every
 * case. savePicture reads the extras, writes JPEGs through save and sends Unity a JSON of type,
 * roleId and files. Any exception is only logged, and Unity then gets nothing.
 */
package com.alterio.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.alterio.common.inface.SDKManager;
import com.alterio.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a picture with the system camera and saves it for the game under the "savePath" extra
 * (the app's files folder without one): as taken, or a big and a small copy at the sizes that the
 * extras give. Unity then gets the type, the role and the saved files (OnCaptureTexture).
 */
public class CameraActivity extends Activity {

	private static final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && data != null) {
			try {
				// Without an output URI the camera returns a small bitmap in the "data" extra, and
				// that is what gets scaled or saved.
				savePicture((Bitmap) data.getExtras().get("data"));
			} catch (Exception e) {
				Log.e("Unity", "captureTexture failed", e);
			}
		}
		finish();
	}

	private void savePicture(Bitmap photo) throws IOException, JSONException {
		Intent intent = getIntent();
		// A missing roleId makes the file names start with "null".
		String roleId = intent.getStringExtra("roleId");
		String savePath = intent.getStringExtra("savePath");
		File dir = CommonUtils.isEmpty(savePath) ? getFilesDir() : new File(savePath);
		dir.mkdirs();
		int bigWidth = intent.getIntExtra("bigWidth", 0);
		int bigHeight = intent.getIntExtra("bigHeight", 0);
		int smallWidth = intent.getIntExtra("smallWidth", 0);
		int smallHeight = intent.getIntExtra("smallHeight", 0);

		JSONArray files = new JSONArray();
		// All four sizes must be positive. For example, 512, 512, 128, 0 falls back to one
		// unscaled roleId.jpg. createScaledBitmap does not keep the aspect ratio.
		if (bigWidth > 0 && bigHeight > 0 && smallWidth > 0 && smallHeight > 0) {
			files.put(save(Bitmap.createScaledBitmap(photo, bigWidth, bigHeight, true), new File(dir, roleId + "_big.jpg")));
			files.put(save(Bitmap.createScaledBitmap(photo, smallWidth, smallHeight, true), new File(dir, roleId + "_small.jpg")));
		} else {
			files.put(save(photo, new File(dir, roleId + ".jpg")));
		}
		JSONObject json = new JSONObject();
		// Defaults to 0 unless the caller stored a byte extra under "type".
		json.put("type", intent.getByteExtra("type", (byte) 0));
		json.put("roleId", roleId);
		json.put("files", files);
		// files lists absolute paths, big before small.
		SDKManager.sendUnityMessage("OnCaptureTexture", json.toString());
	}

	private static String save(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// JPEG at quality 90, and the finally closes the stream even when compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
