// Stand-in for the card SDK's camera controller: on finish, frees the last photo.
package cn.meldetro.mix;

import android.content.Context;

import cn.meldetro.uploadSdk.MkxActivityCamera;

public class CameraController {
	public CameraController(Context context) {
	}

	public void resume() {
	}

	public void finish(MkxActivityCamera a) {
		a.previewView.setImageBitmap(null);
		MkxActivityCamera.recycleBitmap(a.currentBitmap);
		a.currentBitmap = null;
	}
}
