package com.galnorex.mesh.ui.fragments.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnorex.ble.R
import com.galnorex.mesh.base.FirstLevelNestLazyFragment

private const val ARG_PARAM1 = "param1"

/**
 * Shell screen that inflates fragment_room_add_device and binds its toolbar; param1 comes from the
 * arguments.
 */
class RoomAddDeviceShellFragment : FirstLevelNestLazyFragment() {

    private var param1: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_room_add_device, container, false)
        initBySubAfterBindView(view.findViewById(R.id.toolbar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }


    /**
     * Always stores ARG_PARAM1, so onCreate finds it even after the fragment is recreated from its
     * arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            RoomAddDeviceShellFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
