/*
 * Lets the user choose whether a timer turns its target on or off, then either reports that choice
 * back or moves on to setting the time. onCreate unpacks the newInstance arguments. initEvent then
 * highlights a button based on the passed device state and wires the clicks. The On and Off
 * buttons share isOn and swap the solid and stroke backgrounds between them, so only one looks
 * selected. In edit mode, Next sends isOn on the RxBus and pops this screen; otherwise it opens
 * TimerSetupTimeFragment with name, isOn, isEditMode and sendData.
 */
package com.galnorex.mesh.ui.fragments.timer

import android.os.Bundle
import android.view.View

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus

import kotlinx.android.synthetic.main.fragment_timer_action.*

import me.yokeyword.fragmentation.ISupportFragment

class TimerActionFragment : BaseEasyFragment() {

    /**
     * Timer name from "param1"; onCreate asserts it is non-null, so arguments without it throw
     * there.
     */
    private lateinit var name: String
    private var isEditMode: Boolean = false
    private lateinit var sendData: ArrayList<TimerEditItemUiBean>

    /**
     * Current choice, where true means On: seeded from isDeviceOn when the view is built, changed
     * by the On and Off buttons, and read when Next is pressed.
     */
    private var isOn=true
    private var isDeviceOn=false
    override fun getTitleTvResource(): Int {
        return R.string.action
    }

    override fun getViewWithIdToolbar(): Int {
        return R.layout.fragment_timer_action
    }

   companion object {
        @JvmStatic
        fun newInstance(name: String, isEditMode: Boolean = false, sendData: ArrayList<TimerEditItemUiBean> ,isState:Boolean) =
           TimerActionFragment().apply {
                arguments = Bundle().apply {
                  putString("param1", name)
                    putBoolean("param3", isEditMode)
                    putSerializable("param4", sendData)
                    // Stored as a serializable Boolean under "param5" and read back in onCreate
                    // with getBoolean under the same key.
                    putSerializable("param5", isState)
                }
            }
   }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            name=it.getString("param1")!!
            isEditMode=it.getBoolean("param3")
            sendData=it.getSerializable("param4") as ArrayList<TimerEditItemUiBean>
            isDeviceOn=it.getBoolean("param5")
        }

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
    }

    fun initView() {
        rightTv.setText(R.string.next)
    }

    fun initEvent() {

        // The initial selection mirrors the passed device state; for example, isDeviceOn true
        // gives a solid On button and an outlined Off button.
        if(isDeviceOn){
            isOn=true
            onTv.setBackgroundResource(R.drawable.shape_btn_solid_150_29)
            offTv.setBackgroundResource(R.drawable.shape_btn_stroke_150_29)

        }else{
            isOn=false
            onTv.setBackgroundResource(R.drawable.shape_btn_stroke_150_29)
            offTv.setBackgroundResource(R.drawable.shape_btn_solid_150_29)

        }
        leftIv.setOnClickListener{
            pop()
        }
        onTv.setOnClickListener(){
            isOn=true
            onTv.setBackgroundResource(R.drawable.shape_btn_solid_150_29)
            offTv.setBackgroundResource(R.drawable.shape_btn_stroke_150_29)

        }
        offTv.setOnClickListener(){
            isOn=false
            onTv.setBackgroundResource(R.drawable.shape_btn_stroke_150_29)
            offTv.setBackgroundResource(R.drawable.shape_btn_solid_150_29)
        }

        rightTv.setOnClickListener{
            // In edit mode the choice goes back through TimerEditAction and this screen closes;
            // otherwise the flow moves forward and carries the choice along.
            if(isEditMode){
                RxBus.get().send(RxEvents.TimerEditAction(isOn))

                pop()
            }else{
                extraTransaction()
                    .setCustomAnimations(
                        R.anim.left_in,
                        R.anim.translate_x_0_negative_100,
                        R.anim.right_in, R.anim.left_out
                    ).start(
                        TimerSetupTimeFragment.newInstance(name,isOn, isEditMode,sendData) as ISupportFragment?
                    )

            }
        }
    }





}
