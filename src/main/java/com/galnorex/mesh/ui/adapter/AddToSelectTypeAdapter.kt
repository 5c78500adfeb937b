/*
 * Supplies a single-page pager whose page is a centred text label with a bulb icon above it,
 * naming the target chosen by the type string. The constructor turns the type key into that label
 * (cancel2Go). instantiateItem then attaches a click handler only for the room and scene types.
 * Room taps show a confirm dialog followed by a second dialog reporting success. Scene taps show a
 * confirm dialog, then a bottom sheet with white and RGB tabs whose save button opens a seek-bar
 * bottom sheet. destroyItem and isViewFromObject rely on instantiateItem returning the same
 * LinearLayout it adds to the container.
 */
package com.galnorex.mesh.ui.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.galnorex.ble.R
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.bottompop.BottomPop

class AddToSelectTypeAdapter(type: String) : PagerAdapter() {
    /**
     * Holds the constructor argument; init replaces this default before any page is built.
     */
    private var type = "fragment_type_device"
    /**
     * Label text derived from type; an unmatched key keeps this default as the label, so
     * "fragment_type_foo" shows "fragment_type_device".
     */
    private var cancel2Go = "fragment_type_device"
    /**
     * Only one page ever exists, so instantiateItem ignores position.
     */
    private val PAGE_COUNT = 1

    init {
        this.type = type
        // Maps each known key to its display word, for example fragment_type_group becomes
        // GroupEntity; there is no else branch, so other keys leave the default.
        when (type) {
            "fragment_type_device" -> cancel2Go = "Device"
            "fragment_type_group"  -> cancel2Go = "GroupEntity"
            "fragment_type_scene"  -> cancel2Go = "Scene"
            "fragment_type_room"   -> cancel2Go = "Room"
            "fragment_type_auto"   -> cancel2Go = "Auto"

        }
    }

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val textView = TextView(container.context)
        textView.text = cancel2Go
        // The same drawable goes above the text for every type; with intrinsic bounds no manual
        // setBounds call is needed.
        val drawable = ContextCompat.getDrawable(container.context, R.drawable.device_bulb_on)
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        // Only room and scene get a click handler; device, group, auto and unknown types produce a
        // label that ignores taps.
        if (type.equals("fragment_type_room")) {
            textView.setOnClickListener {
                val confDialog = ConfirmDialog(container.context)
                confDialog.show()
                confDialog.setConfirmTitle("Add to $cancel2Go")
                // Confirming opens a fresh dialog that reports success and offers a "Go to" button
                // whose cancel listener is empty.
                confDialog.setOkListener {
                    val confDialog = ConfirmDialog(container.context)
                    confDialog.show()
                    confDialog.setConfirmTitle("Successfully Added!")
                    confDialog.setCancel("Go to $cancel2Go")
                    confDialog.setOnCancelListener {

                    }
                }
            }

        } else if (type.equals("fragment_type_scene")) {
            textView.setOnClickListener {
                val confDialog = ConfirmDialog(container.context)
                confDialog.show()
                confDialog.setConfirmTitle("Add to $cancel2Go")
                confDialog.setOkListener {
                    // Inflating with a null parent means the root's layout params from the XML are
                    // not applied; BottomPop shows the inflated view as a bottom sheet.
                    val inflate = LayoutInflater.from(container.context)
                        .inflate(R.layout.pop_set_device_rgb_speed, null)
                    val pop = BottomPop(inflate)
                    pop.easyShow()
                    //顶部控制四个按钮
                    val tvWhite = inflate.findViewById<TextView>(R.id.whiteTV)
                    val indicatorWhiteIv = inflate.findViewById<View>(R.id.whitePickIv)
                    val tvRGB = inflate.findViewById<TextView>(R.id.rgbTv)
                    val indicatorColorIv = inflate.findViewById<View>(R.id.colorPickIv)


                    val backIv = inflate.findViewById<View>(R.id.backIv)
                    val saveTv = inflate.findViewById<View>(R.id.saveTv)
                    //控制上面四个按钮修改文字和图标
                    tvWhite.setOnClickListener {
                        tvWhite.setBackgroundResource(R.drawable.shape_btn_all_on_sel)
                        tvWhite.setTextColor(
                            ContextCompat.getColor(
                                container.context,
                                R.color.btn_text_sel
                            )
                        )
                        tvRGB.setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
                        tvRGB.setTextColor(
                            ContextCompat.getColor(
                                container.context,
                                R.color.btn_text_unsel
                            )
                        )
                        indicatorWhiteIv.visibility = View.VISIBLE
                        indicatorColorIv.visibility = View.GONE
                    }

                    tvRGB.setOnClickListener {
                        tvWhite.setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
                        tvWhite.setTextColor(
                            ContextCompat.getColor(
                                container.context,
                                R.color.btn_text_unsel
                            )
                        )
                        tvRGB.setBackgroundResource(R.drawable.shape_btn_all_off_sel)
                        tvRGB.setTextColor(
                            ContextCompat.getColor(
                                container.context,
                                R.color.btn_text_sel
                            )
                        )
                        indicatorWhiteIv.visibility = View.GONE
                        indicatorColorIv.visibility = View.VISIBLE
                    }
                    backIv.setOnClickListener { pop.dismiss() }
                    // Saving dismisses the colour sheet before opening the seek-bar sheet, so only
                    // one sheet is on screen; both buttons on the second sheet just dismiss it.
                    saveTv.setOnClickListener {
                        pop.dismiss()
                        val layout = LayoutInflater.from(container.context)
                            .inflate(R.layout.pop_set_device_single_seek_bar, null)
                        val popNumberSeek = BottomPop(layout)
                        popNumberSeek.easyShow()

                        val closeIv2 = layout.findViewById<View>(R.id.backIv)
                        val okSb =
                            layout.findViewById<View>(R.id.saveTv)
                        okSb.setOnClickListener { popNumberSeek.dismiss() }
                        closeIv2.setOnClickListener { popNumberSeek.dismiss() }
                    }

                }
            }
        }
        textView.gravity = Gravity.CENTER
        val linearLayout = LinearLayout(container.context)
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        linearLayout.layoutParams = lp
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.addView(textView)

        // The view is added here and the same object is returned because destroyItem removes it by
        // casting obj to View and isViewFromObject compares by identity.
        container.addView(linearLayout)
        return linearLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
