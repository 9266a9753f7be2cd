/*
 * Draws an ImageView's content clipped to a rounded rectangle covering the view's full bounds,
 * with a corner radius of 15 pixels on both axes. The Paint built in each constructor is not used
 * by onDraw.
 */
package com.solsavio.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {

    private Paint paint;

    public RoundCornerImageView(Context context) {
        super(context);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // A new Path on each draw keeps the shape in step with the current width and height after
        // a resize.
        Path path=new Path();
        int h=this.getHeight();
        int w=this.getWidth();
        path.addRoundRect(new RectF(0,0,w,h),15,15, Path.Direction.CW);
        canvas.clipPath(path);// 裁剪画布，之后的内容在裁剪后的画布上绘制
        // The image is drawn after the clip is set, so its corners are cut. Drawing it before
        // clipPath would leave them square.
        super.onDraw(canvas);
    }
}
