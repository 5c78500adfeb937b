/*
 * Password field that shows an eye icon in its right compound-drawable slot while it has focus and
 * holds text, and switches between masked and visible text when that icon is tapped. The view
 * registers itself as its own text and focus listener, and both callbacks go through
 * setClearIconVisible, which changes only the right slot. onTouchEvent checks whether a touch
 * falls in the icon's strip, and on release the toggle swaps both the input type and the icon held
 * in mClearDrawable. A shake animation helper is also exposed.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.galnorex.ble.R;

public class PasswordEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    OnClearListener mOnClearListener;
    /**
     * mClearDrawable is the icon drawn in the right slot and also sets the width of the tap strip;
     * each toggle replaces it with the icon for the new state.
     */
    private Drawable mClearDrawable, mLeftDrawable;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setCompoundDrawables draws each drawable at the bounds it already has, so bounds are set
        // by hand; without them the icon would have zero size.
        mClearDrawable = getResources().getDrawable(R.drawable.icon_eye_close);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // Because the view installs itself as focus listener, a later outside call to
        // setOnFocusChangeListener replaces it and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // The icon is shown only while focused and non-empty, so deleting the last character hides
        // it.
        setClearIconVisible(hasFocus() && s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // getCompoundDrawables returns left, top, right, bottom; indexes 0, 1 and 3 are passed
        // back unchanged so only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are tested only while the right slot holds the icon, so the area of a hidden
        // icon behaves like ordinary text.
        if (getCompoundDrawables()[2] != null) {
            // Only x is checked, so any height inside the view counts. Example: width 600, right
            // padding 20 and an icon 48 wide give a hit strip of 532 < x < 580.
            boolean touchable = event.getX() > (getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) && (event.getX() < ((getWidth() - getPaddingRight())));
            if (touchable) {
                processHideShowWithRelease(event);
            }
        }
        // The event still reaches the base class, so normal editing handling of the touch is kept
        // even when the icon is hit.
        return super.onTouchEvent(event);
    }

    private void processHideShowWithRelease(MotionEvent event) {
        // Down and move events inside the strip are ignored; the toggle happens once, on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only these exact type values match; a field declared with extra flags or a number
            // password type matches neither branch, and the tap does nothing.
            if (getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mClearDrawable = getResources().getDrawable(R.drawable.icon_eye_open);
                mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
                // change drawable
                setSelection(getText().length());
                // The right slot is set again because it still holds the previous drawable object;
                // the cursor is first placed after the last character.
                setClearIconVisible(true);
            }  else if (getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mClearDrawable = getResources().getDrawable(R.drawable.icon_eye_close);
                mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
                // change drawable
                setSelection(getText().length());
                setClearIconVisible(true);
            }
        }
    }

    private void processHideShowWithHold(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            // change drawable
            if (mOnClearListener != null) mOnClearListener.onShow();
            mClearDrawable = getResources().getDrawable(R.drawable.icon_eye_close);
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
            setClearIconVisible(true);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setInputType(InputType.TYPE_NULL);

            // change drawable
            mClearDrawable = getResources().getDrawable(R.drawable.icon_eye_open);
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
            setClearIconVisible(true);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the icon only if there is text; losing focus always hides it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }


    /**
     * 设置晃动动画
     */
    public void setShakeAnimation() {
        // Three cycles in 500 ms, so each swing takes about 167 ms.
        this.startAnimation(shakeAnimation(3));
    }


    /**
     * 晃动动画
     *
     * @param counts 晃动次数
     */
    public static Animation shakeAnimation(int counts) {
        // The animation moves 0 to 10 px on x, but CycleInterpolator feeds a sine of the elapsed
        // fraction, so the view swings between -10 and +10 px, counts times.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator((float) counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }


    public Drawable getClearDrawable() {
        return mClearDrawable;
    }

    /**
     * A new drawable appears only at the next visibility update, needs bounds set by the caller,
     * sizes the tap strip, and is replaced by an eye icon on the next toggle.
     */
    public void setClearDrawable(Drawable mClearDrawable) {
        this.mClearDrawable = mClearDrawable;
    }

    public Drawable getmLeftDrawable() {
        return mLeftDrawable;
    }

    public void setmLeftDrawable(Drawable mLeftDrawable) {
        this.mLeftDrawable = mLeftDrawable;
    }

    public void setOnClearListener(OnClearListener listener) {
        this.mOnClearListener = listener;
    }

    public interface OnClearListener {
        void onShow();
    }

}
