/*
 * Collects an SSID and a PIN through one reusable text-entry dialog and echoes them in a toast on
 * save. Tapping either row opens the dialog, and its confirmed text is written into the matching
 * content view. Saving reads both views back, shows them, then closes the screen.
 */
package com.galnorex.mesh.ui.activitys.network

import android.os.Bundle
import android.view.View
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.view.EditTextDialog
import kotlinx.android.synthetic.main.activity_tuya_add_network.*

class AddNetWorkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tuya_add_network)
        initImmersionBar()
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        leftIv.visibility = View.VISIBLE
        mainTitleTv.setText(R.string.add_network)
        mainTitleTv.setAllCaps(true)

        ssidRoot.setOnClickListener {
            showNameDialog(true)
        }

        pinRoot.setOnClickListener {
            showNameDialog(false)
        }

        saveTv.setOnClickListener {
            save()
        }

        leftIv.setOnClickListener {
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // The flag is captured by the OK listener, so it alone decides which content view receives the
    // confirmed text.
    fun showNameDialog(isSsid: Boolean) {
        val dialog = EditTextDialog(this)
        dialog.show()
        dialog.setOkListener {
            if (isSsid) {
                ssidContentTv.setText(it)
            } else {
                pinContentTv.setText(it)
            }
        }
    }

    // Both values are joined with a single space as they stand, and the screen finishes right
    // after the toast is requested.
    fun save() {
        val ssid = ssidContentTv.getText()
        val pin = pinContentTv.getText()
        ToastUtils.showToast(ssid.toString() + " " + pin)
        finish()
    }

}
