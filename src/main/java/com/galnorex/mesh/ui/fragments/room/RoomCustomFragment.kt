/*
 * Shows five copies of a room image in customView and lets the user move them with platform drag
 * and drop. A touch-down on an image stores it in dragIv and starts a drag. The container's drag
 * listener accepts every drag phase and, on drop, lays dragIv out centred on the drop point.
 * dragIv is the only state the touch and drag listeners share, so the image moved is whichever was
 * last touched, or the last one created if none has been touched. The back arrow posts RoomPopFrag
 * on RxBus rather than popping the screen itself.
 */
package com.galnorex.mesh.ui.fragments.room

import android.content.ClipData
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.RoomCustomViewBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.RemoteImageView
import kotlinx.android.synthetic.main.fragment_room_custom.*

class RoomCustomFragment : BaseEasyFragment(), View.OnClickListener {


    // Written by the creation loop and by every touch-down, and read on drop. It is lateinit, so
    // it must be set before a drop arrives, which createSubView ensures.
    private lateinit var dragIv: ImageView
    private var isAdd: Boolean = false

    companion object {
        @JvmStatic
        fun newInstance() = RoomCustomFragment()

    }

    // createSubView runs after the layout's views exist, and it is what first sets dragIv.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        initView()
        initEvent()

        createSubView()

    }

    private fun initEvent() {

        leftIv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                RxBus.get().send(RxEvents.RoomPopFrag())
            }
        }
    }

    fun createSubView() {

        // MATCH_PARENT in both directions makes customView fill its parent, so the whole area
        // accepts drops.
        var lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )


        customView.layoutParams = lp

        var list: ArrayList<RoomCustomViewBean> = arrayListOf()
        // 0..4 is inclusive, so five images are created.
        for (index in 0..4) {
            var temp = RoomCustomViewBean()
            var iv = RemoteImageView(requireContext())
            // After the loop, dragIv points at the fifth image until the user touches one.
            dragIv = iv
            temp.iv = iv
            iv.setImageResource(R.drawable.room_bathroom_off)
            customView.addView(iv)

            iv.layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )

            iv.randomCustomLayout = true

            list.add(temp)


            // Returning false leaves the touch unconsumed, and the drag starts only as a side
            // effect of ACTION_DOWN.
            iv.setOnTouchListener { v, event ->

                if (event.action == MotionEvent.ACTION_DOWN) {
                    dragIv = v as ImageView
                    startDrag(v)


                }
                return@setOnTouchListener false
            }
        }


        customView.setOnDragListener(object : View.OnDragListener {
            override fun onDrag(v: View?, event: DragEvent?): Boolean {

                when (event?.action) {
                    // Returning true to ACTION_DRAG_STARTED keeps this listener receiving the
                    // later drag events, including the drop.
                    DragEvent.ACTION_DRAG_STARTED -> {
                        println("ACTION_DRAG_STARTED")
                        return true
                    }
                    DragEvent.ACTION_DRAG_LOCATION -> {
                        println("ACTION_DRAG_LOCATION")
                        return true
                    }
                    DragEvent.ACTION_DROP -> {
                        println("ACTION_DROP")

                        var width = dragIv.measuredWidth
                        var height = dragIv.measuredHeight

                        // event.x and event.y are relative to customView. An 80x60 image dropped
                        // at (200, 150) gets bounds 160,120 to 240,180. width / 2 is integer
                        // division, so an odd width of 81 still subtracts 40.
                        var x: Float = event.x
                        var y: Float = event.y

                        // center the dragged view on the drop point
                        dragIv.layout(
                            (x - width / 2).toInt(),
                            (y - height / 2).toInt(),
                            (x + width / 2).toInt(),
                            (y + height / 2).toInt()
                        )


                        println("x:${event.x} y:${event.y}")
                        return true
                    }
                    DragEvent.ACTION_DRAG_ENDED -> {
                        println("ACTION_DRAG_ENDED")
                        return true
                    }
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        println("ACTION_DRAG_ENTERED")
                        return true
                    }
                    DragEvent.ACTION_DRAG_EXITED -> {
                        println("ACTION_DRAG_EXITED")
                        return true
                    }
                }
                // Any other action, or a null event, is reported as not handled.
                return false
            }
        })

    }

    // Builds clip data holding an Intent with a "data" extra and a shadow drawn from the view
    // itself. It also gives long-press haptic feedback that ignores the user's global haptic
    // setting.
    fun startDrag(view: View?) {

        var intent = Intent()
        intent.putExtra("data", "nothing")
        var m_clipData = ClipData.newIntent("value", intent)

        var shadow = View.DragShadowBuilder(view)

        view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)

        // API 24 and later use startDragAndDrop, and older versions fall back to startDrag with
        // the same arguments, no local state and no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view?.startDragAndDrop(m_clipData, shadow, null, 0)
        } else {
            view?.startDrag(m_clipData, shadow, null, 0)
        }
    }

    // Layout and title resources are supplied to the base class through these two overrides.
    override fun getViewWithIdToolbar(): Int {
        return R.layout.fragment_room_custom
    }

    override fun getTitleTvResource(): Int {
        return R.string.room_custom_title
    }

    private fun initView() {


    }

}
