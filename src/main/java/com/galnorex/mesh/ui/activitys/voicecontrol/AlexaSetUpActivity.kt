/*
 * Walks the user through a three-step voice-assistant setup on one screen. It shows one of four
 * included panels at a time and tracks which one in currentStep. Layout buttons call the public
 * click methods, which move between steps through showSetup01/02/03 and showHelp; each hides every
 * panel, shows its own and sets whether the help icon is visible. Back, from the toolbar icon or
 * the system key, goes from step 3 to 2 to 1 through clickBackProgress. Opening the external
 * instructions sets a flag that makes the activity finish when it next resumes.
 */
package com.galnorex.mesh.ui.activitys.voicecontrol

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.view.BigView
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.dialogs.RequestVoiceDialog

import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

class AlexaSetUpActivity : BaseActivity() {
    /**
     * Panels in fixed order: indexes 0 to 2 are steps 1 to 3 and index 3 is help. The show methods
     * index into this list, so the add order in initView must match.
     */
    var listViews = ArrayList<View>()

    var currentStep: STEP = STEP.STEP_SHOW_1
    var lastStep: STEP = STEP.IDLE
    var isClickInstructions: Boolean = false

    /**
     * Computed getter: each access calls findViewById, so it only works after setContentView.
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
        setContentView(R.layout.activity_alexa_set_up)
        initView()
        showBigView()
    }

    override fun onResume() {
        super.onResume()
        if (isClickInstructions) finish()
    }

    private fun initView() {
        initImmersionBar()
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        mainTitleTv.setText(R.string.title_activity_alexa_set_up)
        leftIv.setOnClickListener {
            clickBackProgress(currentStep)
        }

        // The help icon is visible only in step 3 and on the help panel, so help can only be
        // opened from those two.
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

    fun linkAlexa(view: View) {
        val requestVoiceDialog = RequestVoiceDialog()
        requestVoiceDialog.show(this, getString(R.string.dialogAlexa), getString(R.string.linkAlexa))
        // Only confirming the dialog opens the web page, through a generic VIEW intent.
        requestVoiceDialog.setOkListener {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val uri = Uri.parse("http://alexa.amazon.com/spa/index.html")
            intent.data = uri
            startActivity(intent)
        }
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
            inputStream = assets.open("long_pic_alexa.png")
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
        val uri = Uri.parse("http://vendor-site.example/voice")
        intent.data = uri
        startActivity(intent)
        // Set after startActivity, but this activity only resumes once the user comes back, so
        // onResume then sees true and finishes.
        isClickInstructions = true
    }

    fun clickAlexaSetup(view: View) {
        showConfirmSyncDialog()
    }

    fun clickAlexaYesIHave(view: View) {
        showSetup03()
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
            AlexaSetUpActivity.STEP.STEP_SHOW_1 -> this.showSetup01()
            AlexaSetUpActivity.STEP.STEP_SHOW_2 -> this.showSetup02()
            AlexaSetUpActivity.STEP.STEP_SHOW_3 -> this.showSetup03()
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
        confirmDialog.setConfirmTitle(R.string.dialog_voice_control_alex_sync_title)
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
