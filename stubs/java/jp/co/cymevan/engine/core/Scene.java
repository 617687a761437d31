// Stand-in for the maker's engine: the game's View, which runs the frame loop and shows the back buffer.
package jp.co.cymevan.engine.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import jp.co.cymevan.engine.app.BaseActivity;

/**
 * The game sees a virtual screen of width x height (getGraphics() draws into its back buffer).
 * While running, a Handler on the main looper runs a frame every 1000/fps ms: the input is latched,
 * then prepare(), update(), draw(), countFrame(), and the view is invalidated.
 */
public abstract class Scene extends View {
	/** Copies of the back buffer made by Canvas2.capture*. */
	public Bitmap[] captures = new Bitmap[3];
	private final Canvas2 graphics;
	private final Resources input;
	private final SoundPlayer audio = new SoundPlayer();
	private final Handler loop = new Handler(Looper.getMainLooper());
	private final Runnable frame = this::runFrame;
	private final int frameMillis;
	private final Paint blit = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect viewRect = new Rect();
	private boolean running, released;

	public Scene(Activity activity, int fps, int width, int height) {
		super(activity);
		frameMillis = 1000 / Math.max(1, fps);
		graphics = new Canvas2(width, height);
		input = new Resources(activity);
		if (activity instanceof BaseActivity)
			((BaseActivity) activity).setScene(this);
	}

	public Canvas2 getGraphics() {
		return graphics;
	}

	public Resources getGSystem() {
		return input;
	}

	public SoundPlayer getAudio() {
		return audio;
	}

	/** Starts (or keeps) the frame loop; the first frame runs at once. Does nothing after release(). */
	public void startLoop() {
		if (running || released)
			return;
		running = true;
		loop.post(frame);
	}

	public void stopLoop() {
		running = false;
		loop.removeCallbacks(frame);
	}

	/** Stops the loop for good and frees the captures. */
	public void release() {
		stopLoop();
		released = true;
		for (int i = 0; i < captures.length; i++) {
			if (captures[i] != null)
				captures[i].recycle();
			captures[i] = null;
		}
	}

	private void runFrame() {
		if (!running)
			return;
		input.latch();
		prepare();
		update();
		draw();
		countFrame();
		invalidate();
		if (running)
			loop.postDelayed(frame, frameMillis);
	}

	/** Start of a frame: latches the keys. */
	public void prepare() {
		input.updateKeys();
	}

	public abstract void update();

	/** Draws the frame into getGraphics(). */
	public abstract void draw();

	/** End of a frame. */
	public abstract void countFrame();

	/** Pauses the frame loop. */
	public void pause() {
		stopLoop();
	}

	/** The activity starts: touches left from before are forgotten. */
	public void onStart() {
		input.reset();
	}

	/** The activity pauses: the loop stops. */
	public void onPause() {
		stopLoop();
	}

	/** The activity resumes: the loop runs again. */
	public void onResume() {
		startLoop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewRect.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(graphics.buffer, null, viewRect, blit);
	}

	/** Every pointer (ids 0 to 3) goes to the input in virtual coordinates. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float sx = graphics.width / (float) Math.max(1, getWidth()), sy = graphics.height / (float) Math.max(1, getHeight());
		int action = ev.getActionMasked(), index = ev.getActionIndex();
		for (int i = 0; i < ev.getPointerCount(); i++) {
			int kind = MotionEvent.ACTION_MOVE;
			if (action == MotionEvent.ACTION_CANCEL)
				kind = MotionEvent.ACTION_CANCEL;
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP && i == index)
				kind = MotionEvent.ACTION_UP;
			else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN && i == index)
				kind = MotionEvent.ACTION_DOWN;
			input.touch(ev.getPointerId(i), kind, (int) (ev.getX(i) * sx), (int) (ev.getY(i) * sy), ev.getEventTime());
		}
		return true;
	}
}
