/*
 * Scans barcodes from the camera preview. The camera opens once the preview surface exists, either
 * at resume or in surfaceCreated, and it closes at pause. A one-shot preview callback hands a
 * single frame to DecodeTask, which decodes it in the background. On failure the task asks for the
 * next frame; on success the activity shows the result view with one button per action of the
 * ResultHandler. The scanning flag keeps at most one frame in flight, and Back on a result returns
 * to scanning.
 */
package com.alsadex.modules.qrcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.zxing.result.ResultHandler;
import com.alsadex.library.zxing.result.ResultHandlerFactory;
import com.alsadex.orthotec.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

/**
 * Lecture de codes-barres par la caméra : les images de l'aperçu sont décodées une à une en tâche
 * de fond jusqu'à ce qu'un code soit lu ; le résultat est alors confié à ResultHandlerFactory et
 * affiché avec les actions de son handler. Retour relance la lecture.
 */
public class QRCodeActivity extends ModuleActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Pause in milliseconds between the end of one autofocus and the start of the next.
	 */
	private static final long AUTO_FOCUS_DELAY = 1500L;

	private Camera camera;
	/**
	 * True while the preview surface exists; it is kept across pause so onResume can open the
	 * camera directly.
	 */
	private boolean hasSurface;
	/** Vrai quand une image de l'aperçu est attendue. */
	private boolean scanning;
	private int previewWidth;
	private int previewHeight;
	/**
	 * One reader shared by all decodes; doInBackground resets it after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler focusHandler = new Handler();

	private View viewfinderView;
	private View resultView;
	private View statusView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.module_qrcode_camera);
		viewfinderView = findViewById(R.id.viewfinder_view);
		resultView = findViewById(R.id.result_view);
		statusView = findViewById(R.id.status_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// With the surface still alive no surfaceCreated call will come, so the camera opens now.
		if (hasSurface) {
			openCamera(holder);
		} else {
			// La caméra s'ouvre quand la surface de l'aperçu est prête
			holder.addCallback(this);
			// Needed on older platform versions for a camera preview surface and ignored on newer
			// ones.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// The callback stays registered while the surface lives, so surfaceDestroyed can still
		// clear hasSurface; onResume re-adds it only when the surface is gone.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Only the displayed preview is rotated; frame bytes keep the sensor layout, which
				// is why decoding uses the preview width and height as read.
				camera.setDisplayOrientation(90);
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.startPreview();
			List<String> focusModes = camera.getParameters().getSupportedFocusModes();
			// Autofocus starts only when FOCUS_MODE_AUTO is supported; focusCallback then keeps
			// repeating it.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				camera.autoFocus(focusCallback);
			}
			// restartScan uses camera, so it must run after the camera has opened.
			restartScan();
		} catch (Exception e) {
			// Caméra absente, occupée ou aperçu impossible
			GoomeoApp.logException("Erreur à l'ouverture de la caméra", e);
			// A failure at any step above releases whatever was opened and shows a dialog whose OK
			// button ends the activity.
			closeCamera();
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.msg_camera_framework_bug)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
		}
	}

	private void closeCamera() {
		// Drops any queued autofocus restart before the camera is released.
		focusHandler.removeCallbacksAndMessages(null);
		scanning = false;
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Cache le résultat et attend l'image suivante de l'aperçu. */
	private void restartScan() {
		resultView.setVisibility(View.GONE);
		statusView.setVisibility(View.VISIBLE);
		viewfinderView.setVisibility(View.VISIBLE);
		scanning = true;
		// One-shot: the camera delivers a single frame and then drops the callback until it is set
		// again.
		camera.setOneShotPreviewCallback(this);
	}

	public void onPreviewFrame(byte[] data, Camera cam) {
		// scanning is cleared before decoding, so frames arriving meanwhile are ignored.
		if (scanning) {
			scanning = false;
			new DecodeTask().execute(data);
		}
	}

	/** Décode une image de l'aperçu (NV21 : sa luminance est le plan Y en tête). */
	private class DecodeTask extends AsyncTask<byte[], Object, Result> {

		/**
		 * The size is captured when the task is created, so this frame is read with the dimensions
		 * it was taken at.
		 */
		private final int width = previewWidth;
		private final int height = previewHeight;

		@Override
		protected Result doInBackground(byte[]... frame) {
			try {
				// A ReaderException, meaning no code was found in this frame, turns into a null
				// result.
				return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new FrameSource(frame[0], width, height))));
			} catch (ReaderException e) {
				return null;
			} finally {
				reader.reset();
			}
		}

		@Override
		protected void onPostExecute(Result rawResult) {
			// The camera may have closed during decoding; in that case the result is dropped.
			if (camera == null) {
				return;
			}
			if (rawResult == null) {
				// Pas de code dans cette image : la lecture continue
				scanning = true;
				camera.setOneShotPreviewCallback(QRCodeActivity.this);
			} else {
				GoomeoApp.logInformation("Code lu : " + rawResult.getText());
				showResult(rawResult);
			}
		}
	}

	private void showResult(Result rawResult) {
		// The factory picks a handler for the result type, and its title, contents and buttons
		// fill the result view.
		final ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, rawResult);
		statusView.setVisibility(View.GONE);
		viewfinderView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.type_text_view)).setText(handler.getDisplayTitle());
		((TextView) findViewById(R.id.format_text_view)).setText(rawResult.getBarcodeFormat().toString());
		((TextView) findViewById(R.id.contents_text_view)).setText(handler.getDisplayContents());

		ViewGroup buttons = (ViewGroup) findViewById(R.id.result_button_view);
		// Old buttons are removed first so a new result does not add to the previous one.
		buttons.removeAllViews();
		for (int i = 0; i < handler.getButtonCount(); i++) {
			final int index = i;
			Button button = new Button(this);
			button.setText(handler.getButtonText(i));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handler.handleButtonPress(index);
				}
			});
			buttons.addView(button);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Retour sur un résultat : nouvelle lecture
		if (keyCode == KeyEvent.KEYCODE_BACK && resultView.getVisibility() == View.VISIBLE && camera != null) {
			restartScan();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Mise au point automatique relancée tant que la caméra est ouverte. */
	private final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera cam) {
			// Each autofocus end schedules the next one after AUTO_FOCUS_DELAY, whether or not it
			// succeeded; the camera null check stops a run that comes late.
			focusHandler.postDelayed(new Runnable() {
				public void run() {
					if (camera != null) {
						camera.autoFocus(focusCallback);
					}
				}
			}, AUTO_FOCUS_DELAY);
		}
	};

	/** La luminance d'une image de l'aperçu. */
	private static final class FrameSource extends LuminanceSource {

		private final byte[] yuv;

		FrameSource(byte[] yuv, int width, int height) {
			super(width, height);
			this.yuv = yuv;
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			int width = getWidth();
			if (row == null || row.length < width) {
				row = new byte[width];
			}
			// Row y starts at y * width in the Y plane; with width 640, row 2 copies bytes 1280 to
			// 1919. A row passed in that is too short is replaced.
			System.arraycopy(yuv, y * width, row, 0, width);
			return row;
		}

		@Override
		public byte[] getMatrix() {
			byte[] matrix = new byte[getWidth() * getHeight()];
			// Only the first width * height bytes are copied, which is the whole Y plane; the
			// chroma bytes after it are left out.
			System.arraycopy(yuv, 0, matrix, 0, matrix.length);
			return matrix;
		}
	}

	/**
	 * Le viseur : un cadre au centre, le reste assombri, et une ligne laser au milieu.
	 */
	public static final class ViewfinderView extends View {

		private final Paint paint = new Paint();

		public ViewfinderView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			// The square's side is 5/8 of the shorter dimension and it is centered; 480x800 gives
			// side 300 and the frame (90,250)-(390,550).
			int side = Math.min(width, height) * 5 / 8;
			Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.viewfinder_mask));
			// Four rectangles darken everything outside the frame: full-width bands above and
			// below it, and side strips at frame height.
			canvas.drawRect(0, 0, width, frame.top, paint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
			canvas.drawRect(0, frame.bottom, width, height, paint);

			paint.setColor(getResources().getColor(R.color.viewfinder_laser));
			int middle = frame.centerY();
			// The laser is a band 3 pixels tall, from middle - 1 to middle + 2, inset 2 pixels on
			// each side.
			canvas.drawRect(frame.left + 2, middle - 1, frame.right - 2, middle + 2, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(getResources().getColor(R.color.viewfinder_frame));
			canvas.drawRect(frame, paint);
		}
	}
}
