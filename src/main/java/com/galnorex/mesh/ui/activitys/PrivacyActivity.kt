package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.net.ServerSettings

/**
 * Shows the vendor's privacy policy and terms in a WebView (About, Register). Opened with the
 * extra "TYPE" = TYPE_HELP (Settings' Help row) it shows the help page instead.
 */
class PrivacyActivity : BaseActivity() {

    companion object {
        const val TYPE_HELP = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        initImmersionBar()
        initTitle()
    }

    fun initTitle() {
        val isHelp = intent.getIntExtra("TYPE", 0) == TYPE_HELP

        val mainTitleTv = findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv)
        val leftIv = findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)
        val webview = findViewById<WebView>(com.calterex.csrmeshdemo2.R.id.webview)
        mainTitleTv.setText(if (isHelp) R.string.help else R.string.privacy_tile)
        mainTitleTv.isAllCaps = true
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        leftIv.setOnClickListener { finish() }

        // The loading indicator stays up until the page has finished loading.
        showLoading()
        webview.settings.setSupportZoom(true)
        webview.settings.useWideViewPort = true
        webview.settings.loadWithOverviewMode = true
        webview.settings.defaultTextEncodingName = "utf-8"
        webview.requestFocus()
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Links open in this same WebView rather than in another app.
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }
        webview.loadUrl(
            ServerSettings.url(
                if (isHelp) "https://vendor.example/help" else "https://vendor.example/privacy"
            )
        )
    }
}
