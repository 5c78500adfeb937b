/*
 * Draws a colour wheel as a bitmap as wide as the view. The bitmap is rebuilt whenever the size
 * changes and drawn unchanged on every draw. Hue runs round the circle and fades to white toward
 * the centre. onDraw relies on onSizeChanged having built the bitmap and its rect first.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class HsvPickerView extends View {
    private Paint mPaint;

    private int centerX;
    private int centerY;
    private int colorWheelRadius;
    private Bitmap colorWheelBitmap;
    private Rect mColorWheelRect;
    private Paint colorWheelPaint;

    private static final float RADIUS_WIDTH_RATIO = 0.5f;

    public HsvPickerView(Context context) {
        super(context);
        init();
    }

    public HsvPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HsvPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAlpha(100);
        colorWheelPaint = new Paint();
        colorWheelPaint.setAntiAlias(true);
        colorWheelPaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(colorWheelBitmap, mColorWheelRect.left, mColorWheelRect.top, null);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w / 2;
        centerY = h / 2;
        // Radius is half the width, so the wheel fills the width and is centred vertically at h/2,
        // e.g. a 600 x 800 view gives radius 300 and rect (0,100)-(600,700).
        colorWheelRadius = (int) (w * RADIUS_WIDTH_RATIO);
        mColorWheelRect = new Rect(centerX - colorWheelRadius, centerY - colorWheelRadius,
                centerX + colorWheelRadius, centerY + colorWheelRadius);
        colorWheelBitmap = createColorWheelBitmap(colorWheelRadius * 2, colorWheelRadius * 2);
    }

    private Bitmap createColorWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int colorCount = 13;    // 颜色数组
        int colorAngleStep = 360 / 12;    // 颜色之间角度间隔
        int colors[] = new int[colorCount];
        float hsv[];
        hsv = new float[]{0f, 1f, 1f};

        for (int i = 0; i < colors.length; i++) {
            // Modulo binds before the subtraction, so for i = 0..11 the hues go 360, 330, 300 ...
            // 30. They decrease clockwise from the right-hand side, where SweepGradient starts.
            hsv[0] = 360 - i * colorAngleStep % 360f;
            colors[i] = Color.HSVToColor(hsv);
        }
        // The 13th stop repeats the first so that the sweep closes without a seam at 360 degrees.
        colors[colors.length - 1] = colors[0];  // 用于构造SweepGradient

        // 颜色圆盘圆心及半径
        int centerX = width / 2;
        int centerY = height / 2;
        int radius = colorWheelRadius;

        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, null);
        // Opaque white at the centre fades to transparent at the rim and is drawn over the hues,
        // so saturation rises from 0 in the middle to full at the edge.
        RadialGradient radialGradient = new RadialGradient(centerX, centerY, radius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        colorWheelPaint.setShader(composeShader);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(centerX, centerY, radius, colorWheelPaint);
        return bitmap;
    }
}
