/*
 * Shows a web page under the shared title bar, with a loading indicator raised before the WebView
 * is set up and dismissed when WebViewClient reports onPageFinished. Every setting is applied
 * before loadUrl, so the settings govern the first load. Links followed from the page stay in the
 * same WebView.
 */
package com.galnorex.mesh.ui.activitys.voicecontrol

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity

class VoiceControlNetInstructionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        initImmersionBar()
        initTitle()

    }

    fun initTitle() {
        // showLoading runs before any view work; in this class its only dismissal is in
        // onPageFinished.
        showLoading()

        val mainTitleTv = findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv)
        val leftIv = findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)
        val webview = findViewById<WebView>(com.calterex.csrmeshdemo2.R.id.webview)
        mainTitleTv!!.setText(R.string.privacy_tile)
        mainTitleTv!!.isAllCaps = true
        leftIv!!.visibility = View.VISIBLE
        leftIv!!.setImageResource(R.drawable.galnorex_navigation_back)
        leftIv!!.setOnClickListener { finish() }

        webview.getSettings().setSupportZoom(true)
        webview.getSettings().setUseWideViewPort(true)
        webview.getSettings().setLoadWithOverviewMode(true)
        webview.getSettings().setDefaultTextEncodingName("utf-8")
        // Cache mode 2 is WebSettings.LOAD_NO_CACHE, so each load goes to the network rather than
        // reading a cached copy.
        webview.getSettings().setCacheMode(2)
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        webview.getSettings().setJavaScriptEnabled(true)
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        webview!!.requestFocus()
        webview!!.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Loading the URL into the same view and returning true keeps navigation inside
                // this WebView instead of handing it to another app.
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        })
        webview!!.loadUrl("https://vendor.example/voice")
    }
}
