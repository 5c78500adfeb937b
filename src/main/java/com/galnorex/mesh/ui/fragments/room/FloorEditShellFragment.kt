/*
 * Builds an edit screen for one floor from a single string argument: newInstance stores it in the
 * arguments bundle, and onCreate reads it back before the layout is inflated and the toolbar is
 * bound.
 */
package com.galnorex.mesh.ui.fragments.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnorex.ble.R
import com.galnorex.mesh.base.FirstLevelNestLazyFragment

/**
 * Key shared by newInstance and onCreate; if the two ever differ, getString finds nothing and
 * param1 stays null.
 */
private const val ARG_PARAM1 = "param1"

/**
 * Shell screen that inflates fragment_floor_edit and binds its toolbar. Clicks are not handled.
 */
class FloorEditShellFragment : FirstLevelNestLazyFragment(), View.OnClickListener {

    /**
     * FloorListFragment passes the floor name of the tapped row here.
     */
    private var param1: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance, which leaves param1
        // null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_floor_edit, container, false)
        // The toolbar is found in the freshly inflated view, because the fragment's own view is
        // not set until this method returns.
        initBySubAfterBindView(view.findViewById(R.id.toolbar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    override fun onClick(v: View?) {

    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            FloorEditShellFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
