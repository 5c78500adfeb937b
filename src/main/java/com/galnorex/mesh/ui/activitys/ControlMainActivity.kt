package com.galnorex.mesh.ui.activitys

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseStatusBackStackActivity
import com.galnorex.mesh.common.Consttype
import com.galnorex.mesh.ui.fragments.device.DeviceContainerFragment
import com.galnorex.mesh.ui.fragments.group.GroupContainerFragment
import com.galnorex.mesh.ui.fragments.room.RoomContainerFragment
import com.galnorex.mesh.ui.fragments.scene.SceneContainerFragment
import com.galnorex.mesh.ui.fragments.schedule.ScheduleContainerFragment
import com.galnorex.mesh.ui.fragments.timer.TimerContainerFragment

/**
 * The control hub opened from the Home tiles. It holds the six tab containers, one page each:
 * 0 rooms, 1 devices, 2 groups, 3 scenes, 4 schedules, 5 timers. The page shown first is the
 * extra main_control_init_index (page 0 when it is missing).
 *
 * All containers sit in R.id.controlMainContainer and only the current one is shown, so each
 * container loads its own first screen the first time its tab is shown. They are added in one
 * step with a back-stack entry, the way loadRootFragment adds a root, so Back pops the screens
 * the containers push and closes the hub once only the containers are left.
 */
class ControlMainActivity : BaseStatusBackStackActivity(),
    RoomContainerFragment.OnFragmentInteractionListener,
    DeviceContainerFragment.OnFragmentInteractionListener,
    GroupContainerFragment.OnFragmentInteractionListener,
    SceneContainerFragment.OnFragmentInteractionListener,
    ScheduleContainerFragment.OnFragmentInteractionListener,
    TimerContainerFragment.OnFragmentInteractionListener {

    private val containers = arrayOfNulls<Fragment>(PAGE_COUNT)
    private val tabs = arrayOfNulls<TextView>(PAGE_COUNT)
    private var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_control_main)

        if (savedInstanceState == null) {
            currentIndex = intent.getIntExtra(Consttype.MAIN_CONTROL_INIT_INDEX, 0)
                .coerceIn(0, PAGE_COUNT - 1)
            loadContainers()
        } else {
            // The fragment manager brought the containers back; they are found by their tags.
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, 0)
            for (i in 0 until PAGE_COUNT) {
                containers[i] = supportFragmentManager.findFragmentByTag(tagOf(i))
            }
        }
        initTabs()
        showPage(currentIndex)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CURRENT_INDEX, currentIndex)
    }

    private fun loadContainers() {
        containers[PAGE_ROOM] = RoomContainerFragment.newInstance()
        containers[PAGE_DEVICE] = DeviceContainerFragment.newInstance()
        containers[PAGE_GROUP] = GroupContainerFragment.newInstance()
        containers[PAGE_SCENE] = SceneContainerFragment.newInstance()
        containers[PAGE_SCHEDULE] = ScheduleContainerFragment.newInstance()
        containers[PAGE_TIMER] = TimerContainerFragment.newInstance()

        val transaction = supportFragmentManager.beginTransaction()
        for (i in 0 until PAGE_COUNT) {
            transaction.add(R.id.controlMainContainer, containers[i]!!, tagOf(i))
        }
        transaction.addToBackStack(ControlMainActivity::class.java.name)
        transaction.commitAllowingStateLoss()
    }

    private fun initTabs() {
        tabs[PAGE_ROOM] = findViewById<TextView>(R.id.tabRoomTv).apply { setText(R.string.room) }
        tabs[PAGE_DEVICE] = findViewById<TextView>(R.id.tabDeviceTv).apply { setText(R.string.device) }
        tabs[PAGE_GROUP] = findViewById<TextView>(R.id.tabGroupTv).apply { setText(R.string.group) }
        tabs[PAGE_SCENE] = findViewById<TextView>(R.id.tabSceneTv).apply { setText(R.string.scene) }
        tabs[PAGE_SCHEDULE] =
            findViewById<TextView>(R.id.tabScheduleTv).apply { setText(R.string.schedule) }
        tabs[PAGE_TIMER] = findViewById<TextView>(R.id.tabTimerTv).apply { setText(R.string.timer) }
        for (i in 0 until PAGE_COUNT) {
            tabs[i]?.setOnClickListener { showPage(i) }
        }
    }

    /**
     * Shows the container of page index and hides the others; the tab of that page is marked
     * selected.
     */
    private fun showPage(index: Int) {
        currentIndex = index
        val transaction = supportFragmentManager.beginTransaction()
        for (i in 0 until PAGE_COUNT) {
            val container = containers[i] ?: continue
            if (i == index) {
                transaction.show(container)
            } else {
                transaction.hide(container)
            }
        }
        transaction.commitAllowingStateLoss()
        for (i in 0 until PAGE_COUNT) {
            tabs[i]?.isSelected = i == index
        }
    }

    // Each container calls its method only from onButtonPressed, which no screen calls; the hub
    // has nothing to do for them.

    override fun onRoomInteraction(uri: Uri) {
    }

    override fun onDeviceInteraction(uri: Uri) {
    }

    override fun onGroupInteraction(uri: Uri) {
    }

    override fun onSceneInteraction(uri: Uri) {
    }

    override fun onScheduleInteraction(uri: Uri) {
    }

    override fun onTimerInteraction(uri: Uri) {
    }

    companion object {
        private const val PAGE_ROOM = 0
        private const val PAGE_DEVICE = 1
        private const val PAGE_GROUP = 2
        private const val PAGE_SCENE = 3
        private const val PAGE_SCHEDULE = 4
        private const val PAGE_TIMER = 5
        private const val PAGE_COUNT = 6

        private const val KEY_CURRENT_INDEX = "control_main_current_index"

        private fun tagOf(index: Int) = "control_main_page_$index"
    }
}
