package com.calterex.csrmeshdemo2.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calterex.csrmeshdemo2.R;

/**
 *  Custom View which draws and controls a HSV "Colour Wheel".
 *
 */
public class HSVCircle extends RelativeLayout
{
    /* The colours shown on the colour wheel */
    private int[] mColors;

    /* A paint used for drawing the colour wheel */
    private Paint mHsvPaint = new Paint();

    /* A paint used for painting the cursor for the colour wheel */
    private Paint mCursorPaint = new Paint();

    /* A paint used for drawing the colour preview window */
    private Paint mPreviewPaint = new Paint();

    /* A bitmap to paint the onscreen canvas */
    private Bitmap mCanvasBitmap;

    /* A shader which gives the various colours to the colour wheel */
    private ComposeShader mCombinedShader;

    /* The position of the cursor as a result of touch events */
    private int mCursorX = 0;
    private int mCursorY = 0;

    /* A bool which indicates whether to show the cursor */
    private boolean mShowCursor = false;

    /* Current width and height of the drawing area */
    private int mCanvasWidth = 10;
    private int mCanvasHeight = 10;

    /* Used to store the smallest of the width and height values */
    private int mCanvasMin = 10;

    /* Number of degrees between each colour change (i.e. yellow to green) */
    private static final int HUE_INCREMENT = 30;
    /* The number of different colours to draw; could be calculated from the HUE_INCREMENT value */
    private static final int NUM_HUES = 13;
    /* Maximum hue in degrees */
    private static final int MAX_HUE = 360;
    /* The radius of the preview circle used to indicate the colour under the cursor */
    private float mColorPreviewRadius;
    /* The radius of the cursor in pixels on the wheel */
    private static final float CURSOR_RADIUS = 3.0f;

    /* A Paint Alpha value used while the view is disabled */
    private static final int DISABLED_ALPHA = 60;
    /* This represents the maximum alpha value for a Paint object */
    private static final int ENABLED_ALPHA = 255;

    /* Whether the mCanvasBitmap needs to be drawn */
    private boolean mDrawBitmap = false;

    private static final String RGB_CONTROL_TEXT = "RGB";
    private static final String WHITE_CONTROL_TEXT = "W";

    private PointF mColorPreviewPos;
    private PointF mRgbControlTextPos;
    private PointF mWhiteControlTextPos;

    /* Margin between the sub controls and the view's edges, in pixels */
    private static final double SUB_CONTROL_MARGIN = 5;

    private RectF mRgbControlBounds;
    private RectF mWhiteControlBounds;

    private ColorWheelTouchListener mColorWheelListener;
    private ButtonClickListener mButtonListener;

    private boolean mWhiteControllerVisible;

    public static final int SWITCH_ID = 111;

    public HSVCircle(Context con, AttributeSet attrs)
    {
        super(con, attrs);

        mColors = new int[NUM_HUES];

        mColorPreviewPos = new PointF();
        mRgbControlTextPos = new PointF();
        mWhiteControlTextPos = new PointF();

        mRgbControlBounds = new RectF();
        mWhiteControlBounds = new RectF();

        mWhiteControllerVisible = true;

        // In design previews mColors stays all zero and no shader is built; onDraw paints a flat
        // colour instead.
        if (isInEditMode() == false) // Skipped in Android Studio design previews
        {
            mHsvPaint.setDither(true);

            //Generate colour sweep for the colour wheel
            float[] hsvCol = {0.f, 1.f, 1.f};
            // Fills indices 0..11 with hues 0, 30, ... 330. NUM_HUES is 360 / 30 + 1 so the last
            // slot can repeat red.
            for (int i = 0; i < NUM_HUES - 1; i++)
            {
                mColors[i] = Color.HSVToColor(hsvCol);
                hsvCol[0] += HUE_INCREMENT;
            }
            // loop round to the beginning for the start colour
            mColors[NUM_HUES - 1] = mColors[0];
        }
        mCursorPaint.setColor(Color.BLACK);
        mCursorPaint.setStrokeWidth(4);
        mCursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mPreviewPaint.setColor(Color.BLACK);

        mCanvasBitmap = null;

        // A RelativeLayout skips onDraw by default, so without this nothing would be drawn.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The bitmap is rebuilt only after onSizeChanged sets this flag. mCanvasBitmap stays null
        // until then, so drawing before the first size change has no bitmap to draw.
        if (mDrawBitmap)
        {
            /* Colour wheel - drawn using radial and sweep gradients */
            if (isInEditMode() == false) // Make Android studio design previews work
            {
                mHsvPaint.setShader(mCombinedShader);
            }
            else
            {
                mHsvPaint.setColor(Color.argb(255, 128, 50, 50));
            }

            if (mCanvasBitmap != null)
            {
                // Frees the old bitmap's pixel memory before a new one is made at the new size.
                mCanvasBitmap.recycle();
            }

            mCanvasBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(mCanvasBitmap);
            // The wheel's diameter is the smaller side, centred, so it always fits the view.
            mHsvPaint.setAlpha(ENABLED_ALPHA);
            tempCanvas.drawCircle(mCanvasWidth / 2, mCanvasHeight / 2, mCanvasMin / 2, mHsvPaint);
            mDrawBitmap = false;
        }

        // Alpha is applied only when the bitmap is copied to the screen. A disabled view dims the
        // wheel, but not the preview or the buttons.
        if (isEnabled())
        {
            mHsvPaint.setAlpha(ENABLED_ALPHA);
        }
        else
        {
            mHsvPaint.setAlpha(DISABLED_ALPHA);
        }

        canvas.drawBitmap(mCanvasBitmap, 0, 0, mHsvPaint);

        // Selected Colour Preview Circle
        float[] hsv = new float[3];
        // Hue and saturation come from the pixel under the cursor, and the value is replaced by
        // mColorValue. Outside the wheel the pixel is transparent black, so the preview shows
        // grey. getPixelColorAt throws if the cursor lies outside the bitmap.
        Color.colorToHSV(getPixelColorAt(mCursorX, mCursorY), hsv);
        hsv[2] = mColorValue;
        mPreviewPaint.setColor(Color.HSVToColor(hsv));
        mPreviewPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mColorPreviewPos.x, mColorPreviewPos.y, mColorPreviewRadius, mPreviewPaint);
        mPreviewPaint.setColor(Color.BLACK);
        mPreviewPaint.setStyle(Paint.Style.STROKE);
        mPreviewPaint.setStrokeWidth(2);
        canvas.drawCircle(mColorPreviewPos.x, mColorPreviewPos.y, mColorPreviewRadius, mPreviewPaint);

        mPreviewPaint.setStyle(Paint.Style.FILL);
        mPreviewPaint.setColor(getResources().getColor(R.color.blue_csr));

        if (mWhiteControllerVisible)
        {
            canvas.drawRect(mWhiteControlBounds, mPreviewPaint);
        }
        canvas.drawRect(mRgbControlBounds, mPreviewPaint);

        mPreviewPaint.setColor(Color.WHITE);
        if (mWhiteControllerVisible)
        {
            canvas.drawText(WHITE_CONTROL_TEXT, mWhiteControlTextPos.x, mWhiteControlTextPos.y, mPreviewPaint);
        }
        canvas.drawText(RGB_CONTROL_TEXT, mRgbControlTextPos.x, mRgbControlTextPos.y, mPreviewPaint);

        if (mShowCursor)
        {
            /* Draw a Reference Circle at the selected (x,y) coordinates on the Canvas */
            canvas.drawCircle(mCursorX, mCursorY, CURSOR_RADIUS, mCursorPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        //Set Canvas Bitmap Size to Width and Height
        mCanvasWidth = w;
        mCanvasHeight = h;
        mCanvasMin = Math.min(w, h);

        if (isInEditMode() == false) // Make Android studio design previews work
        {
            /* Create a new shader object with two gradients - this is used for the colour wheel */
            mCombinedShader = new ComposeShader(
                    new SweepGradient(mCanvasWidth / 2, mCanvasHeight / 2,
                            mColors, null),
                    new RadialGradient(mCanvasWidth / 2, mCanvasHeight / 2, mCanvasMin / 2, 0xFFFFFFFF,
                            0x00FFFFFF, Shader.TileMode.CLAMP),
                    PorterDuff.Mode.SRC_OVER);
        }

        // Corner space: half the diagonal minus the wheel radius, projected onto the shorter axis.
        // For 400x400: diag 565.69, 282.84 - 200 = 82.84, times 0.7071 gives 58.58.
        double diagLen = Math.sqrt(mCanvasWidth * mCanvasWidth + mCanvasHeight * mCanvasHeight);
        double overhang = diagLen / 2 - mCanvasMin / 2;
        overhang = Math.min(mCanvasWidth / diagLen * overhang, mCanvasHeight / diagLen * overhang);

        double subControlMargin = SUB_CONTROL_MARGIN;

        // The radius is (58.58 - 10) / 2 = 24.29 in that example. It is positive only when
        // overhang exceeds twice the margin, 10 px.
        mColorPreviewRadius = (float) ((overhang - subControlMargin * 2) / 2);
        mColorPreviewPos.x = mColorPreviewRadius + (float) subControlMargin;
        mColorPreviewPos.y = mColorPreviewRadius + (float) subControlMargin;

        float control_width = mColorPreviewRadius * 2;
        mWhiteControlBounds.left = (float) subControlMargin;
        mWhiteControlBounds.top = (float) this.mCanvasHeight - control_width - (float) subControlMargin;
        mWhiteControlBounds.right = control_width + (float) subControlMargin;
        mWhiteControlBounds.bottom = (float) this.mCanvasHeight - (float) subControlMargin;

        mRgbControlBounds.left = (float) this.mCanvasWidth - control_width - (float) subControlMargin;
        mRgbControlBounds.top = (float) this.mCanvasHeight - control_width - (float) subControlMargin;
        mRgbControlBounds.right = (float) this.mCanvasWidth - (float) subControlMargin;
        mRgbControlBounds.bottom = (float) this.mCanvasHeight - (float) subControlMargin;

        // Text size scales with the button, for example 48.58 / 2.5 = 19.4 px.
        mPreviewPaint.setTextSize(control_width / 2.5f);

        mRgbControlTextPos.x = (float) this.mCanvasWidth - control_width - (float) subControlMargin + (control_width - mPreviewPaint.measureText(RGB_CONTROL_TEXT)) / 2;
        // ascent is negative, so subtracting (descent + ascent) / 2 centres the text vertically on
        // the button's middle.
        mRgbControlTextPos.y = (float) ((double) this.mCanvasHeight - subControlMargin - control_width / 2 - (mPreviewPaint.descent() + mPreviewPaint.ascent()) / 2);

        mWhiteControlTextPos.x = (float) subControlMargin + (control_width - mPreviewPaint.measureText(WHITE_CONTROL_TEXT)) / 2;
        mWhiteControlTextPos.y = (float) ((double) this.mCanvasHeight - subControlMargin - control_width / 2 - (mPreviewPaint.descent() + mPreviewPaint.ascent()) / 2);

        // The shader above must exist before this, since the rebuilt bitmap is painted with it.
        mDrawBitmap = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // With a wrap_content height the view is made square, its height set to its measured
        // width. getLayoutParams() must be non-null here.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            setMeasuredDimension(width, width);
        }
        else
        {
            setMeasuredDimension(width, height);
        }
    }

    public void onDestroyView()
    {
        // The bitmap is recycled but not cleared. The view must not draw again unless
        // onSizeChanged first schedules a new bitmap.
        if (mCanvasBitmap != null)
        {

            mCanvasBitmap.recycle();
        }
    }

    /**
     * Gets the colour of a given pixel in the current Canvas Bitmap
     *
     * @param x X-Coordinate of pixel to get the int colour value of
     * @param y Y-Coordinate of pixel to get the int colour value of
     * @return Int representing the colour of requested pixel
     */
    public int getPixelColorAt(int x, int y)
    {
        // Valid only after the first onDraw has created mCanvasBitmap.
        if (x < 0 || y < 0 || x >= mCanvasBitmap.getWidth() || y >= mCanvasBitmap.getHeight())
        {
            throw new IndexOutOfBoundsException("Coordinates are outside bitmap bounds");
        }

        return mCanvasBitmap.getPixel(x, y);
    }

    /**
     * Set the coordinates for the circular cursor displayed on the Canvas
     *
     * @param x X-Coordinate of cursor
     * @param y Y-Coordinate of cursor
     */
    public void setCursor(int x, int y)
    {
        // (0, 0) hides the cursor and keeps its previous coordinates.
        if (x == 0 && y == 0)
        {
            mShowCursor = false;
        }
        else
        {
            mShowCursor = true;
            mCursorX = x;
            mCursorY = y;
        }
    }

    /**
     * Needs the sizes from onSizeChanged; before that the 10 px defaults are used. Brightness
     * affects only the preview, because the wheel is drawn at full value.
     */
    public void setCursor(float h, float s, float v)
    {
        mShowCursor = true;
        setColorBrightness(v);
        // Polar to screen coordinates. With y pointing down, the angle runs clockwise from +x like
        // the SweepGradient, so hue h lands on its own colour. The 0.99 keeps the cursor inside
        // the rim. For 400x400, h = 0, s = 1 this gives (397, 199).
        mCursorX = (int) ((mCanvasWidth / 2.0) + (mCanvasMin / 2.0 * s * 0.99 * Math.cos(Math.toRadians(h))) - 1);
        mCursorY = (int) ((mCanvasHeight / 2.0) + (mCanvasMin / 2.0 * s * 0.99 * Math.sin(Math.toRadians(h))) - 1);
    }

    /**
     * Value representing the brightness of the colour shown in the preview circle
     */
    private float mColorValue = 1.0f;

    /**
     * Method which sets the colour's brightness
     *
     * @param value Float representing brightness from 0 to 1
     */
    public void setColorBrightness(float value)
    {
        mColorValue = value;
    }

    /**
     * Gets the colour which has been chosen on the colour wheel.
     *
     * @return Int representing the colour at the chosen cursor position
     */
    public int getColorAtCursor()
    {
        return getPixelColorAt(mCursorX, mCursorY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = (float) (mCanvasWidth / 2);
        float y = (float) (mCanvasHeight / 2);
        float r = (float) (mCanvasMin / 2);

        // The buttons are tested before the wheel, so they win any overlap. They consume every
        // event inside their bounds but fire only on ACTION_DOWN.
        if (mWhiteControllerVisible && mWhiteControlBounds.contains(event.getX(), event.getY()))
        {
            if (mButtonListener != null && event.getAction() == MotionEvent.ACTION_DOWN)
            {
                mButtonListener.onWhiteButtonClick();
            }

            return true;
        }

        if (mRgbControlBounds.contains(event.getX(), event.getY()))
        {
            if (mButtonListener != null && event.getAction() == MotionEvent.ACTION_DOWN)
            {
                mButtonListener.onRgbButtonClick();
            }

            return true;
        }

        // Each event is tested on its own position. A drag leaving the circle falls through to
        // super. Wheel events are consumed even with no listener set.
        if (inCircle(event.getX(), event.getY(), x, y, r))
        {
            if (mColorWheelListener != null)
            {
                mColorWheelListener.onTouchEvent(event);
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener)
    {
        this.mButtonListener = buttonClickListener;
    }

    public void setColorWheelTouchListener(ColorWheelTouchListener colorWheelTouchListener)
    {
        this.mColorWheelListener = colorWheelTouchListener;
    }

    private boolean inCircle(double x, double y, double cx, double cy, double radius)
    {
        double dx2 = (x - cx) * (x - cx);
        double dy2 = (y - cy) * (y - cy);
        double r2 = radius * radius;

        // Strict comparison: points exactly on the rim count as outside.
        return (dx2 + dy2) < r2;
    }

    public void setWhiteControllerButtonVisible(boolean visible)
    {
        mWhiteControllerVisible = visible;
        // Forces a redraw so the button's visibility change appears on screen.
        invalidate();
    }

    public interface ButtonClickListener
    {
        void onWhiteButtonClick();

        void onRgbButtonClick();
    }

    public interface ColorWheelTouchListener
    {
        void onTouchEvent(MotionEvent event);
    }
}
