package com.sybevex.starkitchensink.view.roundimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sybevex.starkitchensink.R;

/**
 * An ImageView whose picture is cut to an oval (riv_oval) or to a rectangle with rounded
 * corners (riv_corner_radius). Without either attribute it draws like a plain ImageView.
 */
public class RoundedImageView extends ImageView {

	private final boolean mOval;
	private final float mCornerRadius;
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutside = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		a.recycle();
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mOval && mCornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The picture is drawn into a layer, then everything outside the shape is cleared.
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		mOutside.reset();
		if (mOval) {
			mOutside.addOval(mRect, Path.Direction.CW);
		} else {
			mOutside.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		mOutside.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mOutside, mClearPaint);
		canvas.restoreToCount(saved);
	}
}
