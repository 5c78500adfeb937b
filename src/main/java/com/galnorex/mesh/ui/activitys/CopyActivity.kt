/*
 * Shows a sync page whose title bar has an upper-cased title, a back arrow and a home icon, and
 * either icon closes the activity.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity

class CopyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_copy)
        initImmersionBar()
        initTitle()
    }

    fun initTitle() {
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.sync)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setAllCaps(true)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)
        // Only the image is set here, so the home icon's visibility is whatever the layout gives
        // it; tapping it finishes this activity, the same as back.
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setImageResource(R.drawable.navigation_home)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setOnClickListener {
            finish()
        }
    }
}
