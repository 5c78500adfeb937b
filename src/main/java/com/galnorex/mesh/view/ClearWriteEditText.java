/*
 * Edit text whose right-hand icon either clears the field or, when saved users exist, opens a
 * picker of their emails. On creation, and on attach once detach has emptied its subscriptions, it
 * loads all users from UserRepository on an io thread and applies the result on the main thread.
 * With no users, the icon is a clear button shown only for non-empty text. With users, it becomes
 * a "more" icon that stays visible. The field is then filled with the first user's email, and
 * emails and entities are cached in matching order. Deleting from the picker removes that entity
 * and reloads everything.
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
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.utils.LUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ClearWriteEditText extends AppCompatEditText
    implements View.OnFocusChangeListener, TextWatcher {
  private Drawable mClearDrawable;
  private Drawable mLeftDrawable;

  /**
   * Stays true until a load returns at least one user. It decides whether tapping the icon clears
   * the field or opens the picker, and whether the icon stays visible on empty text.
   */
  private boolean isLocalEmpty = true;

  OnClearListener mOnClearListener;
  UserEmailPickDialog userEmailPickDialog;

  // 依附于当前输入框的数据
  ArrayList<String> mDatas = new ArrayList<>();
  /**
   * Kept parallel to mDatas, so picker index i names userEntityList entry i, which onDelete relies
   * on.
   */
  ArrayList<UserEntity> userEntityList = new ArrayList<>();
  /**
   * Holds the load and delete subscriptions. Detach clears it so results stop reaching a detached
   * view.
   */
  private CompositeDisposable compositeDisposable = new CompositeDisposable(); //订阅

  public ClearWriteEditText(Context context) {
    this(context, null);
  }

  public ClearWriteEditText(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.editTextStyle);
  }

  public ClearWriteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    //使用默认的清除图标
    mClearDrawable = getResources().getDrawable(R.drawable.icon_input_clear);//mClearDrawable 可能变形成更多按钮
    mClearDrawable.setBounds(0, 0, LUtils.dipToPx(getContext(), 25),
        LUtils.dipToPx(getContext(), 25));
    //默认设置隐藏图标
    setClearIconVisible(false);
    //设置焦点改变的监听
    setOnFocusChangeListener(this);
    //设置输入框里面内容发生改变的监听
    addTextChangedListener(this);
    //加载本地用户
    initLocalUser();
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int count, int after) {
    // With saved users, the icon opens the picker, so it stays visible even when the text is
    // empty.
    if (isLocalEmpty){
      setClearIconVisible(s.length() > 0);
    }else {
      setClearIconVisible(true);
    }
  }

  protected void setClearIconVisible(boolean visible) {
    Drawable right = visible ? mClearDrawable : null;
    // Keeps the left, top and bottom drawables and swaps only the right one.
    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
        getCompoundDrawables()[3]);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (getCompoundDrawables()[2] != null) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        // 抬起位置落在右侧 25dp 图标区域内即视为点击了图标
        boolean touchable = event.getX() > (getWidth() - getPaddingRight() - LUtils.dipToPx(getContext(), 25));
        if (touchable) {
          //是否有用户信息
          if (isLocalEmpty){
            this.setText("");
            if (mOnClearListener != null){
              mOnClearListener.onClear();
            }
          }else {
            showPopWindow();
          }
        }
      }
    }

    // The event still reaches the base class, so normal editing touch handling continues after an
    // icon tap.
    return super.onTouchEvent(event);
  }

  private void initLocalUser(){
    compositeDisposable.add(UserRepository.getInstance().getAll()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            userInfos -> {
              // Treats both null and an empty list as no saved users.
              if (userInfos==null || userInfos.size()<=0){//没有本地用户
                isLocalEmpty = true;
                mClearDrawable = getResources().getDrawable(R.drawable.icon_input_clear);
                mClearDrawable.setBounds(0, 0, LUtils.dipToPx(getContext(), 25),
                    LUtils.dipToPx(getContext(), 25));
                setClearIconVisible(false);
                // Removes an email left by an earlier load, for example after the last user was
                // deleted.
                this.setText("");
                if (userEmailPickDialog!=null){
                  userEmailPickDialog.dismiss();
                }
              }else{
                isLocalEmpty = false;
                mClearDrawable = getResources().getDrawable(R.drawable.icon_yellow_more);
                // Unlike the 25 dp clear icon, the "more" icon keeps its intrinsic size.
                mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
                setClearIconVisible(true);
                // Prefills the first user's email, in whatever order the repository returns.
                this.setText(userInfos.get(0).getEmail());

                // Both lists are rebuilt from scratch on each load, so entries removed by
                // deleteUser do not linger.
                mDatas.clear();
                userEntityList.clear();
                userEntityList.addAll(userInfos);
                for (UserEntity userInfo : userInfos){
                  mDatas.add(userInfo.getEmail());
                }
              }
            }
        )
    );
  }


  private void showPopWindow() {
    if (!isLocalEmpty){
      // A new picker is created on each tap. The field keeps a reference so a later empty load can
      // dismiss it.
      userEmailPickDialog =  new UserEmailPickDialog(getContext(), this, mDatas, new UserEmailPickDialog.PickListener() {
        @Override public void onPick(String text) {
            ClearWriteEditText.this.userEmailPickDialog.dismiss();
            ClearWriteEditText.this.setText(text);
        }

        @Override public void onDelete(int index, String text) {
          // The picker index is looked up in userEntityList, which holds the same order as mDatas.
          deleteUser(userEntityList.get(index));
        }
      });
    }

  }

  private void deleteUser(UserEntity userEntity){
    // After the delete finishes, the full load runs again, which refreshes the icon, the lists and
    // the field text.
    compositeDisposable.add(UserRepository.getInstance().delete(userEntity)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            result -> initLocalUser()
        )
    );
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // On first attach init's load is still in the set, so nothing repeats. After a detach, clear
    // leaves it empty and the users are loaded again.
    if (compositeDisposable.size() == 0) {
      initLocalUser();
    }
  }

  @Override protected void onDetachedFromWindow() {
    // clear disposes and removes all subscriptions but leaves the set usable, so
    // onAttachedToWindow can add a new load.
    compositeDisposable.clear();
    super.onDetachedFromWindow();
  }

  //当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
  @Override public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      // Uses text length even when saved users exist, unlike onTextChanged, so focusing an empty
      // field hides the "more" icon until text changes.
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
    // Moves 10 px right and back; CycleInterpolator repeats the swing counts times within 500 ms.
    Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
    translateAnimation.setInterpolator(new CycleInterpolator(counts));
    translateAnimation.setDuration(500);
    return translateAnimation;
  }

  public Drawable getClearDrawable() {
    return mClearDrawable;
  }

  public void setClearDrawable(Drawable clearDrawable) {
    // Only swaps the field. The new icon appears on the next setClearIconVisible call, and any
    // completed user load replaces it.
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
