/*
 * Shows an edit screen whose toolbar has a back icon and a right-hand label set to the save text.
 * newInstance stores a name in the arguments, onCreate reads it back, and onViewCreated fills in
 * and wires the views. The back icon posts a pop event on the RxBus, while the save label ends the
 * host activity.
 */
package com.galnorex.mesh.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus

/**
 * Bundle key shared by newInstance, which writes the name, and onCreate, which reads it.
 */
private const val ARG_PARAM1 = "param1"

class CopyFragment : BaseEasyFragment() {
    private lateinit var name: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // With arguments but no value under the key, the !! throws; with no arguments at all,
            // name stays unset.
            name = it.getString(ARG_PARAM1)!!
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
    }

    fun initView() {
        // The !! holds because onViewCreated calls this only after the view exists.
        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setText(R.string.save)
    }

    fun initEvent() {
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            // The fragment is not popped here; whichever subscriber handles SchedulePopFrag does
            // the navigation.
            RxBus.get().send(RxEvents.SchedulePopFrag())
        }

        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener {
            // Finishing the activity closes the whole screen, not just this fragment.
            activity?.finish()
        }
    }

    override fun getViewWithIdToolbar(): Int = R.layout.fragment_copy

    override fun getTitleTvResource(): Int = R.string.schedule_edit

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param name Parameter 1.
         * @return A new instance of fragment CopyFragment.
         */
        @JvmStatic
        fun newInstance(name: String) =
            CopyFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, name)
                }
            }
    }
}
