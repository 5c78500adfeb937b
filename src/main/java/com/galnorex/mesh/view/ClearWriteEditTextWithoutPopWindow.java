/*
 * Edit text with a clear icon on the right that empties the field when tapped. The icon is shown
 * whenever the text changes to non-empty. When focus is gained it is shown only if there is text,
 * and when focus is lost it is hidden. A touch lifted within the icon's horizontal span clears the
 * text and then calls the OnClearListener.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

public class ClearWriteEditTextWithoutPopWindow extends AppCompatEditText
    implements View.OnFocusChangeListener, TextWatcher {
  private Drawable mClearDrawable;
  private Drawable mLeftDrawable;
  OnClearListener mOnClearListener;


  public ClearWriteEditTextWithoutPopWindow(Context context) {
    this(context, null);
  }

  public ClearWriteEditTextWithoutPopWindow(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.editTextStyle);
  }

  public ClearWriteEditTextWithoutPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    //使用默认的清除图标
    mClearDrawable = getResources().getDrawable(R.drawable.icon_input_clear);
    // Drawn at 25 dp square, while the tap test in onTouchEvent uses the intrinsic width, so the
    // hit band and the drawn icon can differ in size.
    mClearDrawable.setBounds(0, 0, LUtils.dipToPx(getContext(), 25),
        LUtils.dipToPx(getContext(), 25));
    //默认设置隐藏图标
    setClearIconVisible(false);
    //设置焦点改变的监听
    setOnFocusChangeListener(this);
    //设置输入框里面内容发生改变的监听
    addTextChangedListener(this);
  }

  @Override public void onTextChanged(CharSequence s, int start, int count, int after) {
    // Ignores focus, so text set by code on an unfocused field also shows the icon.
    setClearIconVisible(s.length() > 0);
  }

  protected void setClearIconVisible(boolean visible) {
    Drawable right = visible ? mClearDrawable : null;
    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
        getCompoundDrawables()[3]);
  }

  /**
   * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
   * 当我们按下的位置 在  EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
   * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    if (getCompoundDrawables()[2] != null) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        // The hit band lies between the icon's left edge and the right padding. With width 600 px,
        // padding 20 px and intrinsic width 75 px, a lift at 505 < x < 580 clears the field.
        boolean touchable = event.getX() > (getWidth() - getPaddingRight() - mClearDrawable
            .getIntrinsicWidth())
            && (event.getX() < ((getWidth() - getPaddingRight())));
        if (touchable) {
          // setText runs onTextChanged straight away, which hides the icon before the listener is
          // called.
          this.setText("");
          if (mOnClearListener != null){
            mOnClearListener.onClear();
          }
        }
      }
    }

    // The event is still passed to the base class after a clear, so normal touch handling
    // continues.
    return super.onTouchEvent(event);
  }


  //当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
  @Override public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      // Shows the icon on focus only if there is text to clear.
      setClearIconVisible(getText().length() > 0);
    } else {
      setClearIconVisible(false);
    }
  }

  /**
   * 设置晃动动画
   */
  public void setShakeAnimation() {
    this.startAnimation(shakeAnimation(3));
  }

  /**
   * 晃动动画
   *
   * @param counts 晃动次数
   */
  public static Animation shakeAnimation(int counts) {
    // Moves 10 px right and back; CycleInterpolator(counts) repeats the swing counts times in 500
    // ms.
    Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
    translateAnimation.setInterpolator(new CycleInterpolator(counts));
    translateAnimation.setDuration(500);
    return translateAnimation;
  }

  public Drawable getClearDrawable() {
    return mClearDrawable;
  }

  public void setClearDrawable(Drawable clearDrawable) {
    // Only swaps the field. It is shown on the next setClearIconVisible call, and it keeps
    // whatever bounds it already has.
    mClearDrawable = clearDrawable;
  }

  public Drawable getmLeftDrawable() {
    return mLeftDrawable;
  }

  public void setmLeftDrawable(Drawable mLeftDrawable) {
    this.mLeftDrawable = mLeftDrawable;
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void afterTextChanged(Editable s) {

  }



  public interface OnClearListener {
    public void onClear();
  }

  public void setOnClearListener(OnClearListener clearListener) {
    mOnClearListener = clearListener;
  }
}
