// Stand-in for the maker's engine: the activity base that hosts a Scene and passes lifecycle and keys to it.
package jp.co.cymevan.engine.app;

import android.app.Activity;
import android.view.KeyEvent;

import jp.co.cymevan.engine.core.Scene;

public class BaseActivity extends Activity {
	private Scene scene;

	/** Called by the Scene's constructor. */
	public void setScene(Scene scene) {
		this.scene = scene;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (scene != null)
			scene.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (scene != null) {
			scene.stopLoop();
			scene.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (scene != null) {
			scene.onResume();
			scene.startLoop();
		}
	}

	/** Keys go to the scene's input; back is kept from Android so the game handles it. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (scene != null)
			scene.getGSystem().keyEvent(keyCode, true);
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (scene != null)
			scene.getGSystem().keyEvent(keyCode, false);
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
	}
}
