/*
 * Shows a bitmap under a crop frame and lets touch move and scale it. Every gesture edits one
 * Matrix. onDraw draws the bitmap with it, and getCroppedBitmap uses the same matrix to render the
 * part under the frame, so the crop matches what is on screen. update sets the frame, and setImage
 * resets the matrix to a fitted, centered image. onTouchEvent tracks a mode through finger down,
 * second finger down, move and lift. setImage reads the view's current size, so centering depends
 * on being called after layout.
 */
package com.tornevel.zgxsd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪头像的视图：中间是固定宽高比的裁剪框，图片可以用手指拖动和缩放，框内的部分就是裁剪结果
 */
public class CropZoomImageView extends View {

	private static final int MASK_COLOR = 0x99000000;	// 框外的遮罩
	private static final float FRAME_MARGIN = 0.1f;		// 裁剪框离视图边缘的比例

	private Bitmap mBitmap;
	private Matrix mMatrix = new Matrix();
	/**
	 * Stays empty until update is called; until then onDraw skips the mask and getCroppedBitmap
	 * returns null.
	 */
	private RectF mFrame = new RectF();
	private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint mMaskPaint = new Paint();
	private Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// 触摸状态
	private float mLastX, mLastY;
	private float mLastDistance;
	/**
	 * Drag after one finger goes down, zoom after a second finger; any finger lifting resets it.
	 */
	private int mMode = MODE_NONE;

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	public CropZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskPaint.setColor(MASK_COLOR);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2);
	}

	/**
	 * 设置裁剪框：宽高比为 ratio，居中放在 viewWidth x viewHeight 的视图里
	 */
	public void update(int viewWidth, int viewHeight, float ratio) {
		// The frame starts at 80% of the view width. Example: view 1000x800, ratio 1 gives width
		// 800 and height 800. That is over 640, so the frame becomes 640x640 with left 180 and top
		// 80.
		float width = viewWidth * (1 - 2 * FRAME_MARGIN);
		float height = width / ratio;
		float maxHeight = viewHeight * (1 - 2 * FRAME_MARGIN);
		if (height > maxHeight) {
			height = maxHeight;
			width = height * ratio;
		}
		float left = (viewWidth - width) / 2;
		float top = (viewHeight - height) / 2;
		mFrame.set(left, top, left + width, top + height);
		invalidate();
	}

	/**
	 * 显示图片，缩放为 width x height，居中
	 */
	public void setImage(Bitmap bitmap, int width, int height) {
		mBitmap = bitmap;
		mMatrix.reset();
		// Each axis is scaled on its own, so a target shape different from the bitmap's stretches
		// it.
		mMatrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Centering uses the view's size at the time of the call.
		mMatrix.postTranslate((getWidth() - width) / 2f, (getHeight() - height) / 2f);
		invalidate();
	}

	/**
	 * 取得裁剪框内的图片
	 */
	public Bitmap getCroppedBitmap() {
		int width = Math.round(mFrame.width());
		int height = Math.round(mFrame.height());
		if (mBitmap == null || width <= 0 || height <= 0) {
			return null;
		}
		Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropped);
		// Shifting the canvas by the frame's corner puts that corner at the new bitmap's origin,
		// so drawing with the same matrix copies exactly what lies inside the frame. Areas the
		// image does not cover stay transparent.
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		return cropped;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		}
		if (mFrame.isEmpty()) {
			return;
		}
		// 框外四周加遮罩
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mMaskPaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mMaskPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mMaskPaint);
		canvas.drawRect(mFrame, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				mMode = MODE_DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Zoom starts only when exactly the second finger arrives; a third finger changes
				// nothing.
				if (event.getPointerCount() == 2) {
					mLastDistance = distance(event);
					mMode = MODE_ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mMode == MODE_ZOOM && event.getPointerCount() >= 2) {
					// 两指缩放，以两指中点为中心
					float distance = distance(event);
					// Requiring both distances to be positive avoids a zero or infinite scale when
					// the fingers coincide.
					if (mLastDistance > 0 && distance > 0) {
						float scale = distance / mLastDistance;
						// Example: fingers moving from 100 to 150 px apart scale by 1.5 around
						// their midpoint, which stays fixed on screen.
						mMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
								(event.getY(0) + event.getY(1)) / 2);
					}
					// The distance is stored after every step, so successive small scales multiply
					// into the total zoom.
					mLastDistance = distance;
				} else if (mMode == MODE_DRAG) {
					// 单指拖动
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					mLastX = event.getX();
					mLastY = event.getY();
				}
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 抬起手指后不再移动，等下次按下
				mMode = MODE_NONE;
				break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Measures only the first two pointers; callers ensure at least two are down.
	 */
	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
