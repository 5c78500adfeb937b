/*
 * Shows a help page that is a fragment, built on BaseImmersionFragment. onCreateView inflates the
 * layout and passes its toolbar to initBySubAfterBindView. Then onViewCreated sets the title text
 * and makes the back icon call pop().
 */
package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment

class SyncLinkedHelpActivity: BaseImmersionFragment() {

    companion object {

        /**
         * Creates the fragment with an empty arguments bundle, and onCreate reads nothing from it.
         */
        @JvmStatic
        fun newInstance() =
            SyncLinkedHelpActivity().apply {
                arguments = Bundle().apply {}
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_sync_linked_help, container, false);
        initBySubAfterBindView(view.findViewById<View>(R.id.toolbar))


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        initView()
    }

    /**
     * requireView() works only after onCreateView has returned a view, which is why this is called
     * from onViewCreated.
     */
    fun initView() {
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.help)
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { pop() }
    }
}
