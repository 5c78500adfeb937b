/*
 * Touchable wheel image that turns a touch into an angle in degrees and reports it to a
 * ColorListener. onSizeChanged builds the wheel bitmap from the view size. onDraw and onTouchEvent
 * both use that bitmap, so they need a size change to have happened first. onTouchEvent pulls the
 * touch back inside the wheel, samples the bitmap pixel, computes the angle and pushes it into a
 * PublishSubject. The subject passes on at most the latest value of each 500 ms window, on the
 * main thread, to the listener. The subscription is disposed on detach and recreated on the next
 * attach.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.galnorex.ble.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class CCTColorPickerImageView extends AppCompatImageView {

    /**
     * Message code that MyHandler matches before forwarding arg1 to the listener.
     */
    private static final int WHAT_SEND_TO_DEVICE = 1;
  /**
   * Wheel radius as a share of the view width. A 400 px wide view gives radius 200 and a 400 x 400
   * bitmap.
   */
  private static final float RADIUS_WIDTH_RATIO = 0.5f;

    private int centerX;
    private int centerY;
    private Paint colorWheelPaint;
    private Bitmap colorWheelBitmap;
    private int colorWheelRadius;
    private Rect mColorWheelRect;
    private Paint mPaint;

    private ColorListener listener;
    /**
     * Receives every touch angle. throttleLast keeps only the last one in each 500 ms window, so a
     * fast drag sends about two values per second.
     */
    PublishSubject<Integer> debounceSubject = PublishSubject.create();
    private final Point iconLastPoint;
    Disposable subscribe ;
    public CCTColorPickerImageView(Context context) {
        this(context,null);
        init();
    }

    public CCTColorPickerImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        init();
    }

    public CCTColorPickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init();
      iconLastPoint = new Point();
      // The first subscription is made here. onAttachedToWindow adds another only if this one was
      // disposed.
      subscribe = debounceSubject
            .throttleLast(500, TimeUnit.MILLISECONDS)//减少消息数量
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
    }

    //初始化画笔
    private void init() {
        mPaint = new Paint();
        mPaint.setAlpha(100);

        colorWheelPaint = new Paint();
        colorWheelPaint.setAntiAlias(true);
        colorWheelPaint.setDither(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(colorWheelBitmap, mColorWheelRect.left, mColorWheelRect.top, null);
    }

    @Override

    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Touch coordinates are used directly as bitmap coordinates. The bitmap's left edge is 0
        // because the radius is half the width, and its top is 0 when the view is square.
        int radius = colorWheelBitmap.getWidth() / 2;

        int touchX = x - radius;
        int touchY = y - radius;

        // Points outside the circle are pulled back along the line to the centre. With radius 200
        // and a touch at (500, 200), touchX is 300 and touchY is 0. Since 90000 > 39601, x becomes
        // 300*199/300+200 = 399 and y stays 200, which keeps getPixel inside 0..399.
        if (touchX * touchX + touchY * touchY > (radius - 1) * (radius - 1)) {
            x = (int) (touchX * (radius - 1) / Math.sqrt(touchX * touchX + touchY * touchY) + radius);
            y = (int) (touchY * (radius - 1) / Math.sqrt(touchX * touchX + touchY * touchY) + radius);

            //如果触摸点在rgb选色环的外面，则把触摸点沿中心方向收回到色环边缘上
        }

        // The pixel is only used to skip white areas. The value sent is the angle, not this
        // colour.
        int stroke = colorWheelBitmap.getPixel(x, y);
        // Only DOWN and MOVE report angles. UP and CANCEL return true without sending.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            iconLastPoint.set(x, y);
            invalidate();

            double rotation = getRotation(x,y,radius,radius);

            if (stroke != Color.WHITE) {
              debounceSubject.onNext((int)rotation) ;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
          iconLastPoint.set(x, y);
          invalidate();
          double rotation = getRotation(x,y,radius,radius);
          if (stroke != Color.WHITE) {
            debounceSubject.onNext((int)rotation) ;
          }
        }

        return true;
    }

  /**
   * acos of diffX over the distance gives 0..180 degrees, negated above the centre. Rounding, then
   * adding 360 to negatives, gives 0..360. Shifting by -270 and wrapping non-positive values gives
   * 1..360, clockwise with straight up as 360: right is 90, down 180, left 270. At the exact
   * centre the result is NaN (0/0), which the int cast in onTouchEvent turns into 0.
   */
  private double getRotation(int touchPointX,int touchPointY,int centerPointX,int centerPointY){
    float diffX = touchPointX - centerPointX;
    float diffY = touchPointY - centerPointY;
    double rotation =
        Math.acos(diffX / (float) Math.sqrt(diffX * diffX + diffY * diffY)) * (touchPointY < centerPointY ? -1 : 1);

    rotation = Math.round(rotation / Math.PI * 180);
    if (!(rotation >= 0)) {
      rotation += 360;
    }

    rotation -= 270;
    if(rotation<=0){
      rotation += 360;
    }

    return rotation;
  }

  private void sendToDevice(int stroke) {
    if (listener != null){
      listener.onColor(stroke);
    }
  }

  public void setListener(ColorListener listener) {
    this.listener = listener;
  }

  @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //选色环的中点,如果彼使用自适应的话，那么这个点应该是view最中间的点
        centerX = w / 2;
        centerY = h / 2;
        // Resets the marker point to the view centre whenever the size changes.
        iconLastPoint.set(centerX, centerY);
        //选色环的半径，如果我们使用item高度自适应的话，那么选色环的最大半径为view宽度的一半。
        colorWheelRadius = (int) (w * RADIUS_WIDTH_RATIO);
        //总体框的矩阵
        mColorWheelRect = new Rect(centerX - colorWheelRadius,
                centerY - colorWheelRadius, centerX + colorWheelRadius,
                centerY + colorWheelRadius);
        //创建色环位图
        colorWheelBitmap = createColorWheelBitmap(
                colorWheelRadius * 2,
                colorWheelRadius * 2);
    }

    // 创建一个色轮位图
    private Bitmap createColorWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Thirteen stops with hue falling by 30 degrees each. The last stop is set equal to the
        // first so the sweep closes without a seam.
        int[] colors = new int[13];
        float[] hsv = new float[]{0f, 1f, 1f};
        for (int i = 0; i < colors.length; i++) {
            hsv[0] = 360 - (i * 30) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        colors[colors.length - 1] = colors[0];
        SweepGradient sweepGradient = new SweepGradient(width / 2.0f,
                height / 2.0f, colors, null);
        // White at the centre fading to transparent white at the radius, laid over the sweep. Its
        // centre y uses width/2, which equals height/2 here because the caller passes equal sides.
        RadialGradient radialGradient = new RadialGradient(width / 2.0f,
                width / 2.0f, colorWheelRadius, 0xFFFFFFFF, 0x00FFFFFF,
                Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient,
                radialGradient, PorterDuff.Mode.SRC_OVER);
        colorWheelPaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2.0f, height / 2.0f, colorWheelRadius,
                colorWheelPaint);

        // The returned bitmap is this drawable resource scaled to width x height. onDraw draws it
        // and onTouchEvent samples its pixels.
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.device_triollo_button_colourwheel_active);
        return Bitmap.createScaledBitmap(bitmap1,width, height, true);
    }

  private void notifyListenerDelay(Integer rotation) {
    sendToDevice(rotation)  ;
  }

  /**
   * Holds the view weakly so queued messages do not keep it alive. A message arriving after the
   * view is collected is dropped.
   */
  private static class MyHandler extends Handler {
    WeakReference<CCTColorPickerImageView>  viewWeakReference;
    MyHandler(CCTColorPickerImageView colorPickerView){
      viewWeakReference = new WeakReference<>(colorPickerView) ;
    }

    @Override
    public void handleMessage(Message msg) {
      if(viewWeakReference.get() == null) return;
      CCTColorPickerImageView colorPickerView = viewWeakReference.get();
      if(msg.what == WHAT_SEND_TO_DEVICE){
        colorPickerView.sendToDevice(msg.arg1) ;
      }
    }
  }


  /**
   * Called on the main thread with the wheel angle, 1..360, not a colour value.
   */
  public interface ColorListener {
    void onColor(int color);
  }


  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Resubscribes only after a detach disposed the previous subscription. Two live subscriptions
    // would each forward every angle.
    if (subscribe == null || subscribe.isDisposed()) {
      subscribe = debounceSubject
            .throttleLast(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
    }
  }

  /**
   * After this the view sends no more angles until it is attached again, when onAttachedToWindow
   * subscribes again.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The subject keeps its observers list empty after this, so angles pushed while detached are
    // lost.
    if(subscribe!=null && !subscribe.isDisposed()){
      subscribe.dispose();
    }
  }
}
