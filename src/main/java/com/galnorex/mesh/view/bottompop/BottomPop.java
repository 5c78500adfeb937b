/*
 * Base bottom popup that the other popups extend. The View constructor makes it full width and
 * wrap-content, focusable, with the slide animation and a transparent background, while the
 * Context constructor leaves all of that to the subclass. Any setContentView call dims the owning
 * activity until dismissal. Subclasses also get a disposable container and loading and alert
 * dialogs posted to the main thread. updateByData is an empty hook that subclasses override to
 * redraw from their data.
 */
package com.galnorex.mesh.view.bottompop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.ProgressTipDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BottomPop extends PopupWindow {
    protected final String TAG = getClass().getSimpleName();
    protected CompositeDisposable compositeDisposable;
    private View contentView;
    private ProgressTipDialog progressTipDialog;
    public BottomPop(Context context){
        super(context);
    }
    public BottomPop(View contentView) {

        // The last argument makes the popup focusable.
        super(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        this.contentView = contentView;
        this.setTouchable(true);
        this.setTouchInterceptor((v, m) -> { return false; });
        //设置一个动画

        setAnimationStyle(R.style.DeviceSetPop);

        //设置透明背景
        setBackgroundDrawable(ContextCompat.getDrawable(contentView.getContext(), android.R.color.transparent));
    }
    /**
     * Creates the container on first use, so an add after unDispose starts a new one.
     */
    protected void addDispose(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }
    /**
     * clear disposes every disposable added so far; nulling the field lets a later addDispose
     * begin fresh.
     */
    protected void unDispose() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
            compositeDisposable = null;
        }
    }

    public void updateByData(){

    }

    /**
     * The view's context must be an Activity, or the cast throws. Window alpha 0.4 fades the whole
     * activity while the popup is open, and the dismiss listener puts it back to 1.0. A later
     * setOnDismissListener call replaces this listener and leaves the activity faded.
     */
    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        this.contentView = contentView;
        final Activity activity = (Activity) contentView.getContext();
        if(activity != null){
            final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.alpha = 0.4f;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(attributes);
            this.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams dismissAttributes = activity.getWindow().getAttributes();
                    dismissAttributes.alpha = 1.0f;
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    activity.getWindow().setAttributes(dismissAttributes);
                }
            });
        }
    }
    /**
     * Needs a content view created from an Activity context; it anchors to the bottom of that
     * activity's decor view.
     */
    public void easyShow(){
        showAtLocation(((Activity) contentView.getContext()).getWindow().getDecorView(), Gravity.BOTTOM,0,0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    protected void showLoading(){
        // Posting lets callers on any thread show the dialog; each call builds a new one, and the
        // field keeps only the latest.
        new Handler(Looper.getMainLooper()).post(()->{
            progressTipDialog = new ProgressTipDialog(getContentView().getContext());
                progressTipDialog.show();
        });
    }
    protected void dismissLoading(){
        if(progressTipDialog!=null&&progressTipDialog.isShowing()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    progressTipDialog.dismiss();
                });

        }
    }
    protected void showAlertDialog(String content){
        // The confirm dialog is shown with cancel disabled and the given text as its title.
        new Handler(Looper.getMainLooper()).post(()->{
            ConfirmDialog inputAlertDialog = new ConfirmDialog(getContentView().getContext());

            inputAlertDialog.show();
            inputAlertDialog.setCancelEnabled(false);
            inputAlertDialog.setConfirmTitle(content);
        });


    }
}
