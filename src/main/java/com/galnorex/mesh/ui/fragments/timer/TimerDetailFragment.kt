/*
 * Shows one timer's detail screen (name, countdown, start button and edit action) and hands every
 * decision to TimerDetailPresenter, which drives the screen back through the
 * TimerDetailContract.View methods below. The timer and a position arrive as newInstance arguments
 * and are read in onCreate. In onViewCreated the presenter is built, given the timer and started,
 * in that order. After that, the presenter updates the screen through showBtn, setCount,
 * rightClickAble, the progress dialog and the navigation methods. Taps on edit and start reach the
 * presenter only after an admin check.
 */
package com.galnorex.mesh.ui.fragments.timer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.mvp.constract.TimerDetailContract
import com.galnorex.mesh.mvp.presenter.TimerDetailPresenter
import com.galnorex.mesh.roomdb.entitys.TimerEntity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.view.CountdownTv
import com.galnorex.mesh.view.ProgressTipDialog

import java.io.IOException

import kotlin.jvm.JvmStatic

import me.yokeyword.fragmentation.ISupportFragment

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * These Bundle keys are shared by newInstance and onCreate: param1 carries the TimerEntity and
 * param2 the position.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [TimerDetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class TimerDetailFragment : BaseImmersionFragment(), TimerDetailContract.View{

    private var timerEntity: TimerEntity? = null
    /**
     * The position read from the arguments, 0 by default; its only use is being passed to
     * CountdownTv.start in setCount.
     */
    private var postion: Int = 0
    /**
     * It is assigned in initView, so touching it before onViewCreated has run would throw.
     */
    private lateinit var presenter: TimerDetailPresenter

    /**
     * It is built in initView only when a context exists, which is why the show and hide methods
     * reach it through safe calls.
     */
    var progressTip: ProgressTipDialog?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Both casts assume newInstance filled the arguments, since a missing key gives null
            // and the cast of null fails. With no arguments at all, the timer stays null and the
            // position stays 0.
            postion = it.getSerializable(ARG_PARAM2) as Int
            timerEntity = it.getSerializable(ARG_PARAM1) as TimerEntity
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val inflate = inflater.inflate(R.layout.fragment_timer_detail, container, false)
        val toolbar : View = inflate.findViewById(R.id.toolbar)
        initBySubAfterBindView(toolbar)

        val mGif = inflate.findViewById<GifImageView>(R.id.activity_gif_giv)

        try {
            // The gif is loaded from assets and stopped at once. It stays still until
            // rightClickAble(false) starts it while the edit action is disabled.
            gifDrawable = GifDrawable(context!!.assets, "timer.gif")
            mGif.setImageDrawable(gifDrawable)
            val mc = MediaController(context)
            mc.setMediaPlayer(mGif.drawable as GifDrawable)
            mc.setAnchorView(mGif)
            gifDrawable!!.stop()
        } catch (e: IOException) {
        }

        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because it creates the presenter that the timer block and
        // start() below rely on.
        initView()
        initEvent()

        timerEntity?.let {
            // The presenter receives the timer before start() is called. With a null timer,
            // start() still runs, but without one.
            presenter.setTid(it)
            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timerNameTv).text = it.name
        }

        presenter.start()
    }

    var gifDrawable: GifDrawable? = null

    override fun onSupportVisible() {
        super.onSupportVisible()

        timerEntity?.let {
            // The tip under the countdown is picked by isDeviceOn, and it is set again each time
            // the fragment becomes visible.
            if (it.isDeviceOn){
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timeRemainTv).setText(R.string.timer_set_up_time_tip_2_on)
            }else{
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timeRemainTv).setText(R.string.timer_set_up_time_tip_2_off)
            }
        }
    }

    fun initView() {
        presenter = TimerDetailPresenter(this, context)
        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setText(R.string.edit)
        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.timer_edit)
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE

        if (context != null){
            progressTip = ProgressTipDialog(context!!)
        }
    }

    fun initEvent() {
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            pop()
        }

        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener {
            // An edit tap reaches the presenter only when LUtils.isAdminCanDo allows it for this
            // context; otherwise the tap is dropped.
            if (!LUtils.isAdminCanDo(context)) return@setOnClickListener
            presenter.onRightClick()
        }

        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.btnClickStartTimer).setOnClickListener {
            // The start button passes the same admin check before onBtnClick is called.
            if (!LUtils.isAdminCanDo(context)) return@setOnClickListener
            presenter.onBtnClick()
        }

        // The presenter is also the countdown view's listener, so it receives that view's events
        // directly.
        view!!.findViewById<CountdownTv>(com.calterex.csrmeshdemo2.R.id.countTv).listener = presenter
    }

    override fun showBtn(resId: Int) {
        if(view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.btnClickStartTimer) != null){
            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.btnClickStartTimer).setText(resId)
        }

    }

    /**
     * Disabled means not clickable, half transparent and the gif running. Enabling reverses all
     * three. The gif is null when timer.gif could not be loaded (onCreateView lets that pass).
     */
    override fun rightClickAble(clickAble: Boolean) {
        if(view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv)!= null){
            if (clickAble){
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).isClickable = true
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).alpha = 1f
                gifDrawable?.stop()
            }else{
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).isClickable = false
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).alpha = 0.5f
                gifDrawable?.start()
            }
        }
    }

    override fun setCount(lastTimstamp: Long, periodSecond: Int, isOn: Boolean, hours: String, minutes: String) {
        if(view!!.findViewById<CountdownTv>(com.calterex.csrmeshdemo2.R.id.countTv)!= null){
            // setTime runs only when both strings are non-empty. For example, hours "2" with
            // minutes "" skips setTime, yet start still receives both values.
            if (hours.length > 0 && minutes.length > 0){
                view!!.findViewById<CountdownTv>(com.calterex.csrmeshdemo2.R.id.countTv).setTime(hours, minutes)
            }
            view!!.findViewById<CountdownTv>(com.calterex.csrmeshdemo2.R.id.countTv).start(lastTimstamp, periodSecond, isOn, postion, hours, minutes)
        }
    }

    override fun mStartFragment(toFragment: ISupportFragment?, tag: String?) {
        // Both branches use the same four slide animations; a tag is attached only when
        // StringUtils.isEmpty reports it non-empty.
        if (StringUtils.isEmpty(tag)){
            extraTransaction()
                    .setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                    .start(toFragment)
        }else {
            extraTransaction()
                    .setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                    .setTag(tag)
                    .start(toFragment)
        }
    }

    override fun showProgressDialog() {
        if (activity != null){
            // The call is posted to the UI thread so the presenter may call this from any thread.
            // If the fragment has no activity, the request is dropped.
            activity!!.runOnUiThread {
                progressTip?.show()
            }
        }
    }

    override fun hideProgressDialog() {
        if (activity != null){
            activity!!.runOnUiThread {
                progressTip?.let {
                    // Only a dialog that is showing gets dismissed, so a second hide call does
                    // nothing.
                    if (it.isShowing){
                        it.dismiss()
                    }
                }

            }
        }
    }

    override fun popSelf() {
        // This lets the presenter close the screen through the contract.
        pop()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param timerEntity The timer to show.
         * @param postion Position passed on to the countdown view.
         * @return A new instance of fragment TimerDetailFragment.
         */
        @JvmStatic
        fun newInstance(timerEntity: TimerEntity, postion:Int) =
            TimerDetailFragment().apply {
                // Both values are stored as Serializable, and the Int is boxed, so onCreate can
                // read them back with getSerializable and cast them.
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, timerEntity)
                    putSerializable(ARG_PARAM2, postion)
                }
            }
    }
}
