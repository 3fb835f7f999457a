/*
 * Clips everything the layout's children draw to a rounded rectangle that covers the view's full
 * bounds. The corner radius is set through setCornerRadius, and the clip is applied in
 * dispatchDraw before the children draw.
 */
package com.evvenix.attention.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * @描述 圆角容器
 */
@SuppressLint("NewApi")
public class RoundRectLayout extends RelativeLayout {
    // 圆角弧度
	private float cornerRadius = 0f;

	public RoundRectLayout(Context ctx)
	{
		super(ctx);
		// A software layer is used because Canvas.clipPath is not supported under hardware
		// acceleration on older Android versions, where the rounded clip would otherwise not show.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
		
	public RoundRectLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public void setCornerRadius(float radius)
	{
		// Zero and negative values are ignored, so the radius keeps its previous value; with the
		// default 0 the clip is a plain rectangle.
		if (radius > 0)
			cornerRadius = radius;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		RectF r = new RectF(0.0f, 0.0f, getWidth(), getHeight());
		Path clipPath = new Path();
		clipPath.addRoundRect(r, cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
	}
}
