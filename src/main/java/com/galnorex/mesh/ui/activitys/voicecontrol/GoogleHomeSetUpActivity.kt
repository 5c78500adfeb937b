/*
 * Runs the same three-step setup flow for a second voice assistant, reusing the panel ids of the
 * Alexa layout. One of four panels is shown at a time, tracked in currentStep, and back steps from
 * 3 to 2 to 1. Unlike the web-only link flow, linkGoogleHome first tries to open the companion
 * app. If the app has no launch intent, it falls back to its store page, or to a toast if nothing
 * can open that. Visiting the external instructions makes the activity finish when it next
 * resumes.
 */
package com.galnorex.mesh.ui.activitys.voicecontrol

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.view.BigView
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.dialogs.RequestVoiceDialog

import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

class GoogleHomeSetUpActivity : BaseActivity() {
    /**
     * Panels in fixed order: indexes 0 to 2 are steps 1 to 3 and index 3 is help.
     * showSetup01/02/03 and showHelp index into this list, so the add order in initView must
     * match.
     */
    var listViews = ArrayList<View>()

    var currentStep: STEP = STEP.STEP_SHOW_1
    var lastStep: STEP = STEP.IDLE
    /**
     * Set once the instructions page is started; checked in onResume.
     */
    var isClickInstructions: Boolean = false

    /**
     * Computed getter: each access calls findViewById, so it works only after setContentView.
     */
    private val mainTitleTv: TextView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.mainTitleTv)

    private val leftIv: ImageView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.leftIv)

    private val rightIv: ImageView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.rightIv)

    private val bigViewHelp: BigView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.bigViewHelp)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_home_set_up)
        initView()
        showBigView()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume after onCreate the flag is still false, so the screen stays. After
        // returning from the instructions page it is true and the screen closes.
        if (isClickInstructions) this.finish()
    }

    private fun initView() {
        initImmersionBar()
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        mainTitleTv.setText(R.string.title_activity_google_home_set_up)
        leftIv.setOnClickListener {
            clickBackProgress(currentStep)
        }

        // The help icon is visible only in step 3 and on the help panel, so help can be opened
        // only from those two.
        rightIv.setOnClickListener { showHelp() }
        rightIv.setImageResource(R.drawable.icon_question_mark)

        listViews.add(findViewById(R.id.include_alexa_setup_1))
        listViews.add(findViewById(R.id.include_alexa_setup_2))
        listViews.add(findViewById(R.id.include_alexa_setup_3))
        listViews.add(findViewById(R.id.include_alexa_setup_help))
        showSetup01()
    }

    private fun showSetup01() {
        currentStep = STEP.STEP_SHOW_1
        lastStep = currentStep
        listViews.forEach { it.visibility = View.GONE }
        // Steps 1 and 2 hide the help icon; step 3 and help show it.
        rightIv.visibility = View.GONE
        listViews[0].visibility = View.VISIBLE
    }

    private fun showSetup02() {
        currentStep = STEP.STEP_SHOW_2
        lastStep = currentStep
        listViews.forEach { it.visibility = View.GONE }
        rightIv.visibility = View.GONE
        listViews[1].visibility = View.VISIBLE
    }

    private fun showSetup03() {
        currentStep = STEP.STEP_SHOW_3
        lastStep = currentStep
        listViews.forEach { it.visibility = View.GONE }
        rightIv.visibility = View.VISIBLE
        listViews[2].visibility = View.VISIBLE
    }

    private fun showHelp() {
        currentStep = STEP.STEP_HELP
        lastStep = currentStep
        listViews.forEach { it.visibility = View.GONE }
        rightIv.visibility = View.VISIBLE
        listViews[3].visibility = View.VISIBLE
    }


    /**
     * Reads the long help image from assets and hands the stream to BigView. The stream is closed
     * right after setImage returns, so it is open only during that call. Any failure is printed
     * and the screen carries on without the image.
     */
    private fun showBigView() {
        var inputStream: InputStream? = null
        try {
            inputStream = assets.open("long_pic_google.png")
            bigViewHelp.setImage(inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun clickAlexaInstructions(view: View) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse("http://vendor-site.example/voice")
        startActivity(intent)
        // Set after startActivity, but this activity resumes only once the user comes back, so
        // onResume then sees true.
        isClickInstructions = true
    }

    fun clickAlexaSetup(view: View) {
        showConfirmSyncDialog()
    }

    fun clickAlexaYesIHave(view: View) {
        showSetup03()
    }

    fun linkGoogleHome(view: View) {

        val requestVoiceDialog = RequestVoiceDialog()
        requestVoiceDialog.show(this, getString(R.string.dialogGoogleHome), getString(R.string.linkGoogleHome))
        // Nothing happens unless the user confirms the dialog.
        requestVoiceDialog.setOkListener {
            // Returns null when the package has no launchable activity, for example when it is not
            // installed; then the store fallback below runs.
            val launchIntent = packageManager.getLaunchIntentForPackage("com.google.android.apps.chromecast.app")
            if (launchIntent != null) {
                startActivity(launchIntent)
            } else {
                // App not installed: open its store page, market first, then the web store
                val intent_app = Intent("android.intent.action.VIEW")
                intent_app.data = Uri.parse("market://details?id=com.google.android.apps.chromecast.app")
                // resolveActivity returns null when no installed app handles the market URI. The
                // same intent is then retried with the web store address.
                if (intent_app.resolveActivity(packageManager) != null) {//可以接收
                    startActivity(intent_app)
                } else {
                    intent_app.data = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app")
                    if (intent_app.resolveActivity(packageManager) != null) {//可以接收
                        startActivity(intent_app)
                    } else {
                        // Neither store URI resolves, so only a toast is shown and no screen
                        // opens.
                        ToastUtils.showToast(R.string.not_find_app)
                    }

                }

            }
        }
    }


    /**
     * Back from help or step 1 finishes the screen; step 2 goes to 1 and step 3 goes to 2. IDLE
     * matches no branch and does nothing.
     */
    private fun clickBackProgress(step: STEP) {
        if (step == STEP.STEP_HELP) {
            this.finish()
        } else if (step == STEP.STEP_SHOW_1) {
            this.finish()
        } else if (step == STEP.STEP_SHOW_2) {
            showSetup01()
        } else if (step == STEP.STEP_SHOW_3) {
            showSetup02()
        }
    }

    /**
     * Maps a step to its show method; IDLE and STEP_HELP fall into the empty else and change
     * nothing.
     */
    private fun showSteps(step: STEP) {
        when (step) {
            GoogleHomeSetUpActivity.STEP.STEP_SHOW_1 -> this.showSetup01()
            GoogleHomeSetUpActivity.STEP.STEP_SHOW_2 -> this.showSetup02()
            GoogleHomeSetUpActivity.STEP.STEP_SHOW_3 -> this.showSetup03()
            else -> {
            }
        }
    }

    override fun onBackPressed() {
        // Only steps 2 and 3 are taken back a step; on step 1 or help the default back handling
        // runs.
        if (currentStep == STEP.STEP_SHOW_2 || currentStep == STEP.STEP_SHOW_3) {
            clickBackProgress(currentStep)
        } else {
            super.onBackPressed()
        }
    }

    private fun showConfirmSyncDialog() {
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.show()
        confirmDialog.setConfirmTitle(R.string.dialog_voice_control_google_sync_title)
        confirmDialog.setCancel(R.string.no)
        confirmDialog.setOk(R.string.dialog_action_yes_continue)
        // Only OK gets a listener here, and it moves to step 2. Title, labels and listener are set
        // after show().
        confirmDialog.setOkListener {
            showSetup02()
        }

    }


    enum class STEP {
        IDLE,
        STEP_SHOW_1,
        STEP_SHOW_2,
        STEP_SHOW_3,
        STEP_HELP
    }
}
