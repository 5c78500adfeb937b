/*
 * The Builder stores the title and up to two button texts with their listeners. create then wraps
 * the caller's view in a vertical layout with a button row underneath, sets that as the dialog's
 * content and shows it. Each button passes the dialog and its BUTTON_NEGATIVE or BUTTON_POSITIVE
 * code to its listener.
 */
package com.brisarix.urmet.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.galnorex.ble.R

/**
 * A dialog around a content view the caller inflates: the title goes into the content's title
 * view, and a row of negative and positive buttons sits below it. A button only reports the
 * click; the listener decides whether to dismiss.
 */
class MyDialog(context: Context) : Dialog(context, R.style.NoTitleDialog) {

    class Builder(private val context: Context) {
        private var title: String? = null
        private var positiveText: String? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeText: String? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            positiveText = text
            positiveListener = listener
            return this
        }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            negativeText = text
            negativeListener = listener
            return this
        }

        /**
         * Builds the dialog around contentView and shows it.
         */
        fun create(contentView: View): MyDialog {
            val dialog = MyDialog(context)
            // Window features must be requested before setContentView, which runs further down.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            val titleView = contentView.findViewById<TextView>(R.id.title)
            // A content view without R.id.title hands the title to the dialog itself; a title that
            // was never set is null and leaves the text empty.
            if (titleView != null) {
                titleView.text = title
            } else {
                dialog.setTitle(title)
            }

            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            root.addView(contentView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val buttons = LinearLayout(context)
            buttons.orientation = LinearLayout.HORIZONTAL
            // Negative is added first, so it sits on the left and positive sits on the right.
            addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE)
            addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE)
            root.addView(buttons, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            dialog.setContentView(root)
            dialog.show()
            return dialog
        }

        private fun addButton(row: LinearLayout, dialog: MyDialog, text: String?,
                              listener: DialogInterface.OnClickListener?, which: Int) {
            if (text == null) {
                // A button that was never given text is left out, so the row can hold zero, one or
                // two buttons.
                return
            }
            val button = Button(context)
            button.text = text
            // With no listener, the click does nothing and the dialog stays open.
            button.setOnClickListener { listener?.onClick(dialog, which) }
            // Width 0 with weight 1 splits the row evenly, e.g. two buttons each take half.
            row.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
