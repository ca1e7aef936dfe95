/*
 * Shows one of three ear diagrams as a bitmap fitted to the screen width, lets the user page
 * through them from the action bar, and lets them drag or pinch-zoom the picture. onCreate picks
 * the first page from the "ID" intent extra. On every page change the old bitmap is recycled
 * before loadImage decodes a downsampled one, and the image matrix is reset to fit the width.
 * onTouch edits the matrix starting from a copy saved when each gesture begins. It keeps a running
 * zoom and pan offset that limit how far the image can be dragged sideways.
 */
package com.syvimex.tens;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class EarShowActivity extends Activity implements View.OnTouchListener {
	/**
	 * Current page, 0 to 2; onOptionsItemSelected steps through the pages in a ring.
	 */
	private int pageIndex;
	private Bitmap bitmap;
	private ImageView imageView;
	private DisplayMetrics metrics;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Screen width divided by bitmap width, so at zoom 1 the image exactly fills the width.
	 */
	private float fitScale = 1;
	/**
	 * Extra zoom on top of fitScale; 1 means fitted to the width.
	 */
	private float zoom = 1;
	private int imageWidth;
	private int imageHeight;
	private ActionBar actionBar;
	/**
	 * Finger spacing now divided by the spacing when the pinch began.
	 */
	private float pinchRatio;
	private float scaledZoom;
	private float startZoom;
	/**
	 * Translation of the current gesture; it is added into offsetX and offsetY when a finger
	 * lifts.
	 */
	private float moveX;
	private float moveY;
	/**
	 * Accumulated pan, compared against the drag limits in onTouch.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	/**
	 * Gates only the Log calls; logTouchEvent still builds its string when this is false.
	 */
	private boolean logEnabled = false;

	/**
	 * Distance between the first two pointers, such as 5 for a 3 by 4 gap; valid only while at
	 * least two pointers are down.
	 */
	private float spacing (MotionEvent motionEvent) {
		float x = motionEvent.getX (0) - motionEvent.getX (1);
		float y = motionEvent.getY (0) - motionEvent.getY (1);
		return FloatMath.sqrt (x * x + y * y);
	}

	/**
	 * Works from the bounds already in options, which are read with inJustDecodeBounds. It rounds
	 * each side's ratio to the requested size and keeps the smaller one, then raises 3 to 4, 5–7
	 * to 8 and 9–15 to 16. For example, a 4000x3000 image for a 1080x1920 screen gives rounded
	 * ratios 4 and 2, so the result is 2. A ratio below 1.5 rounds to 1, meaning no downsampling.
	 */
	public static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = Math.round ((float) height / (float) reqHeight);
			final int halfWidth = Math.round ((float) width / (float) reqWidth);
			inSampleSize = (halfHeight < halfWidth) ? halfHeight : halfWidth;
			if (inSampleSize > 2 && inSampleSize < 4)
				inSampleSize = 4;
			if (inSampleSize > 4 && inSampleSize < 8)
				inSampleSize = 8;
			if (inSampleSize > 8 && inSampleSize < 16)
				inSampleSize = 16;
		}
		return inSampleSize;
	}

	/**
	 * Frees the pixels and drops the reference; a second call does nothing because bitmap is then
	 * null.
	 */
	private void recycleBitmap () {
		if ((null != bitmap) && (!bitmap.isRecycled ())) {
			bitmap.recycle ();
			bitmap = null;
		}
	}

	/**
	 * Stores the midpoint of the first two pointers into the caller's point object rather than
	 * allocating a new one.
	 */
	private void midPoint (PointF point, MotionEvent motionEvent) {
		float x = motionEvent.getX (0) + motionEvent.getX (1);
		float y = motionEvent.getY (0) + motionEvent.getY (1);
		point.set (x / 2, y / 2);
	}

	/**
	 * Builds a line such as "event ACTION_POINTER_DOWN(pid 1)[#0(pid 0)=120,300;#1(pid
	 * 1)=400,520]" by indexing names with the masked action code.
	 */
	private void logTouchEvent (MotionEvent event) {

		String names[] = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
		StringBuilder sb = new StringBuilder ();
		int action = event.getAction ();
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append ("event ACTION_").append (names[actionCode]);
		if ((actionCode == MotionEvent.ACTION_POINTER_DOWN) || (actionCode == MotionEvent.ACTION_POINTER_UP)) {
			// For pointer down and up events, the bits above the action mask hold the pointer
			// index.
			sb.append ("(pid ").append (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append (")");
		}
		sb.append ("[");
		for (int i = 0; i < event.getPointerCount (); i++) {
			sb.append ("#").append (i);
			sb.append ("(pid ").append (event.getPointerId (i));
			sb.append (")=").append ((int) event.getX (i));
			sb.append (",")
					.append ((int) event
							.getY (i));
			if ((i + 1) < event.getPointerCount ())
				sb.append (";");
		}
		sb.append ("]");
		if (logEnabled) {
			Log.v ("Touch Events ---------", sb.toString ());
		}
	}

	/**
	 * The View parameter gives this method the signature that a layout's android:onClick attribute
	 * requires.
	 */
	public void BackToPrevious (View view) {
		finish ();
	}

	/**
	 * Decodes in two passes. A bounds-only decode fills outWidth and outHeight, then the raw
	 * resource stream is decoded with the chosen sample size. res is used only for the bounds
	 * pass. bitmap is overwritten without being recycled, so callers run recycleBitmap first.
	 */
	public void loadImage (Resources res, int resId, int reqWidth, int reqHeight) {
		InputStream imageStream = getResources ().openRawResource (resId);

		final BitmapFactory.Options options = new BitmapFactory.Options ();
		options.inJustDecodeBounds = true;
		// Returns no pixels while inJustDecodeBounds is true; only the out fields of options are
		// filled.
		BitmapFactory.decodeResource (res, resId, options);

		options.inSampleSize = calculateInSampleSize (options, reqWidth, reqHeight);

		// Must be reset, or the second decode would also return bounds only and no bitmap.
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeStream (imageStream, null, options);
		try {
			imageStream.close ();
		} catch (IOException e) {
			e.printStackTrace ();
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_ear_show);

		System.gc ();

		actionBar = getActionBar ();
		imageView = (ImageView) findViewById (R.id.imageView1);
		imageView.setOnTouchListener (this);

		// The screen size in pixels is the decode target and the basis for both the fit scale and
		// the drag limits.
		metrics = getApplicationContext ().getResources ().getDisplayMetrics ();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		recycleBitmap ();
		Intent intent = getIntent ();
		// A missing extra defaults to page 0.
		pageIndex = intent.getIntExtra ("ID", 0);
		switch (pageIndex) {
			case 0:
				actionBar.setTitle (R.string.title_menu_show);
				loadImage (getResources (), R.drawable.iears_dm_1, screenWidth, screenHeight);
				imageView.setImageBitmap (bitmap);
				break;
			case 1:
				actionBar.setTitle (R.string.title_ap_show);
				loadImage (getResources (), R.drawable.iears_dm_2, screenWidth, screenHeight);
				imageView.setImageBitmap (bitmap);
				break;
			default:
				break;
		}

		imageWidth = bitmap.getWidth ();
		imageHeight = bitmap.getHeight ();
		// For example, a 540-pixel-wide bitmap on a 1080-pixel screen gives fitScale 2. Scaling
		// about (0, 0) keeps the image anchored at the top-left corner.
		fitScale = (float) screenWidth / imageWidth;
		imageView.setScaleType (ImageView.ScaleType.MATRIX);
		matrix.reset ();
		matrix.postScale (fitScale, fitScale, 0, 0);
		imageView.setImageMatrix (matrix);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater ().inflate (R.menu.ear_show, menu);
		return true;
	}

	@Override
	protected void onDestroy () {
		// Frees the pixels before the activity is torn down.
		recycleBitmap ();
		System.gc (); // 通知系統回收
		super.onDestroy ();
	}

	/**
	 * The leftarrow item steps back (0 to 2, 1 to 0, 2 to 1) and any other item steps forward (0
	 * to 1, 1 to 2, 2 to 0). The new bitmap is then fitted to the width exactly as in onCreate.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {

		// Runs before the switch, so the old bitmap is freed before the next one is decoded.
		recycleBitmap ();
		System.gc ();

		switch (pageIndex) {
			case 0:
				if (item.getItemId () == R.id.leftarrow) {
					pageIndex = 2;
					actionBar.setTitle (R.string.title_ap_show);
					loadImage (getResources (), R.drawable.iears_dm_3, screenWidth, screenHeight);
				} else {
					pageIndex = 1;
					actionBar.setTitle (R.string.title_ap_show);
					loadImage (getResources (), R.drawable.iears_dm_2, screenWidth, screenHeight);
				}
				imageView.setImageBitmap (bitmap);
				break;
			case 1:
				if (item.getItemId () == R.id.leftarrow) {
					pageIndex = 0;
					actionBar.setTitle (R.string.title_menu_show);
					loadImage (getResources (), R.drawable.iears_dm_1, screenWidth, screenHeight);
				} else {
					pageIndex = 2;
					actionBar.setTitle (R.string.title_ap_show);
					loadImage (getResources (), R.drawable.iears_dm_3, screenWidth, screenHeight);
				}
				imageView.setImageBitmap (bitmap);
				break;
			case 2:
				if (item.getItemId () == R.id.leftarrow) {
					pageIndex = 1;
					actionBar.setTitle (R.string.title_ap_show);
					loadImage (getResources (), R.drawable.iears_dm_2, screenWidth, screenHeight);
				} else {
					pageIndex = 0;
					actionBar.setTitle (R.string.title_menu_show);
					loadImage (getResources (), R.drawable.iears_dm_1, screenWidth, screenHeight);
				}
				imageView.setImageBitmap (bitmap);
				break;
			default:
				return super.onOptionsItemSelected (item);
		}
		imageWidth = bitmap.getWidth ();
		imageHeight = bitmap.getHeight ();
		fitScale = (float) screenWidth / imageWidth;
		imageView.setScaleType (ImageView.ScaleType.MATRIX);
		matrix.reset ();
		matrix.postScale (fitScale, fitScale, 0, 0);
		imageView.setImageMatrix (matrix);

		return true;
	}

	@Override
	public void onResume () {
		super.onResume ();
		System.gc ();
	}

	/**
	 * matrix is the live transform; savedMatrix is the copy taken at gesture start. Every move
	 * rebuilds matrix from savedMatrix, so moves never compound.
	 */
	Matrix matrix = new Matrix ();
	Matrix savedMatrix = new Matrix ();

	/**
	 * 0 means idle, 1 a one-finger drag, 2 a pinch.
	 */
	int touchMode = 0;

	PointF startPoint = new PointF ();
	PointF midPoint = new PointF ();
	/**
	 * Finger spacing at pinch start; a pinch begins only when it exceeds 5 pixels.
	 */
	float oldDist = 1.f;

	/**
	 * Always consumes the event, which keeps the MOVE and UP events of the gesture coming to this
	 * listener.
	 */
	@Override
	public boolean onTouch (View v, MotionEvent event) {

		ImageView view = (ImageView) v;
		// setImageMatrix has an effect only under the MATRIX scale type.
		view.setScaleType (ImageView.ScaleType.MATRIX);

		logTouchEvent (event);

		switch (event.getAction () & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set (matrix);
				startZoom = zoom;
				startPoint.set (event.getX (), event.getY ());
				if (logEnabled) {
					Log.v ("TENS", "mode=DRAG");
				}
				touchMode = 1;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing (event);
				if (logEnabled) {
					Log.v ("TENS", "oldDist=" + oldDist);
				}
				// Fingers closer than 5 pixels don't start a pinch, which keeps oldDist well away
				// from zero as a divisor.
				if (oldDist > 5f) {
					savedMatrix.set (matrix);
					startZoom = zoom;
					midPoint (midPoint, event);
					touchMode = 2;
				}
				break;

			// Both kinds of lift commit the last move into the offsets. A drag divides by its
			// starting zoom, so a 100-pixel drag at zoom 2 adds 50; a pinch adds its shift as it
			// is.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (touchMode == 1) {
					offsetX += moveX / startZoom;
					offsetY += moveY / startZoom;
				} else if (touchMode == 2) {
					offsetX += moveX;
					offsetY += moveY;
				}
				// After a second finger lifts, the finger still down moves nothing until the next
				// ACTION_DOWN.
				touchMode = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
					matrix.set (savedMatrix);
					zoom = startZoom;
					moveX = event.getX () - startPoint.x;
					moveY = event.getY () - startPoint.y;

					// The drag's effect on the offset, in zoom-independent units.
					float x = offsetX + (moveX / zoom);

					// Keeps x between screenWidth/zoom − screenWidth − 20 and 20; vertical
					// movement has no limit. With screenWidth 1080, zoom 2 and offsetX 0, the left
					// limit is −560, so a larger leftward drag becomes moveX = 1080 − 2·1100 =
					// −1120, which is x = −560. At zoom 1 the range is −20 to 20.
					if (x < (screenWidth / zoom) - screenWidth - 20) {
						moveX = screenWidth - (zoom * (screenWidth + 20 + offsetX));
					} else if (x > 20) {
						moveX = zoom * (20 - offsetX);
					}

					matrix.postTranslate (moveX, moveY);
				} else if (touchMode == 2) {
					float newDist = spacing (event);
					if (newDist > 5f) {
						matrix.set (savedMatrix);
						zoom = startZoom;
						pinchRatio = newDist / oldDist;
						scaledZoom = zoom * pinchRatio;
						// The pan the pinch adds, in zoom-independent units. For example,
						// midPoint.x 500, ratio 2 and start zoom 1 give scaledZoom 2 and moveX =
						// 500·(−1/2) = −250.
						moveX = midPoint.x * ((1 - pinchRatio) / scaledZoom);
						moveY = midPoint.y * ((1 - pinchRatio) / scaledZoom);

						if (scaledZoom > 1) {
							// If the left edge would be pulled more than 20 pixels right, the
							// matrix is rebuilt at the starting zoom, pinned at x 20, and scaled
							// about the left edge instead of the finger midpoint.
							if (offsetX + moveX > 20) {
								matrix.setScale (fitScale * zoom, fitScale * zoom);
								moveX = 20 - offsetX;
								matrix.postTranslate (20, offsetY);
								matrix.postScale (pinchRatio, pinchRatio, 0, midPoint.y);
							} else
								matrix.postScale (pinchRatio, pinchRatio, midPoint.x, midPoint.y);

							// Holds only for this move; the next move starts again from startZoom
							// and savedMatrix.
							zoom = scaledZoom;
						} else {
							// Pinching to fit or smaller snaps back to a fit-to-width image at
							// zoom 1. The image is placed at offsetX when offsetX plus moveX lies
							// in −20 to 20, and pinned at the nearer limit otherwise.
							zoom = 1;
							float tmpx = midPoint.x;
							float tmpy = midPoint.y;
							matrix.reset ();
							matrix.postScale (fitScale, fitScale, 0, 0);

							if ((offsetX + moveX) > 20) {
								moveX = 20 - offsetX;
								matrix.postTranslate (20, offsetY);
							} else if (offsetX + moveX < (screenWidth / zoom) - screenWidth - 20) {
								moveX = (screenWidth / zoom) - screenWidth - 20 - offsetX;
								matrix.postTranslate ((screenWidth / zoom) - screenWidth - 20,
										offsetY);
							} else
								matrix.postTranslate (offsetX, offsetY);
							midPoint.set (tmpx, tmpy);
						}

					}
				}
				break;
		}
		view.setImageMatrix (matrix);
		return true;
	}
}
