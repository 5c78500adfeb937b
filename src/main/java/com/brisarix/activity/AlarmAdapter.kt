/*
 * Shows alarm records in a RecyclerView laid out as a table whose first row is a fixed column
 * header, so each data row sits one adapter position after its index in data. Binding turns each
 * MsgBean into address, type, sensor, zone and date text, drawn in red while unread and black once
 * read. Tapping a data row stores its adapter position in selectPosition and redraws every row,
 * which turns that row grey. Callers read selectPosition to find the chosen record.
 */
package com.brisarix.activity

import android.graphics.Color
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galnorex.ble.R
import com.brisarix.bean.MsgBean

class AlarmAdapter(val data: ArrayList<MsgBean>) :
        RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder>() {
    /**
     * Only subtype 1 or 2 is looked up here; any other subtype shows the literal Normal.
     */
    private val subType = listOf("Normal", "Emerg", "24Hour")
    /**
     * Looked up only for sensor values 1 to 9; any other value, including 0, falls back to Smoke,
     * which is also index 0.
     */
    private val sensors = listOf("Smoke", "Gas", "PIR", "Door", "Window", "Panic", "Flood", "Pull Cord", "Bed Mat", "Wind")
    /**
     * Holds an adapter position, not a list index, so the header counts; the start value of 1
     * selects the first data row.
     */
    var selectPosition = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AlarmViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_alarm_logo, parent, false))

    /**
     * The extra row is the header at position 0.
     */
    override fun getItemCount() = data.size + 1

    override fun onBindViewHolder(holder: AlarmViewHolder, position: Int) {
        // Turns the adapter position into a data index; for the header it is -1 and never used.
        val i = position - 1
        if (position == 0) {
            holder.itemView.setBackgroundColor(Color.WHITE)
            holder.apply {
                txtAddress.text = "Address"
                txtType.text = "Type"
                txtSensor.text = "Sensor"
                txtZone.text = "Zone"
                txtDate.text = "Date"
                txtDate.textSize = 14f
                txtAddress.setTextColor(Color.BLACK)
                txtType.setTextColor(Color.BLACK)
                txtSensor.setTextColor(Color.BLACK)
                txtZone.setTextColor(Color.BLACK)
                txtDate.setTextColor(Color.BLACK)
            }
        } else {
            if (data[i].isRead) {
                holder.txtAddress.setTextColor(Color.BLACK)
                holder.txtType.setTextColor(Color.BLACK)
                holder.txtSensor.setTextColor(Color.BLACK)
                holder.txtZone.setTextColor(Color.BLACK)
                holder.txtDate.setTextColor(Color.BLACK)
            }else{
                holder.txtAddress.setTextColor(Color.RED)
                holder.txtType.setTextColor(Color.RED)
                holder.txtSensor.setTextColor(Color.RED)
                holder.txtZone.setTextColor(Color.RED)
                holder.txtDate.setTextColor(Color.RED)
            }
            if (selectPosition == position) {
                holder.itemView.setBackgroundColor(Color.GRAY)
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE)
            }
            holder.apply {
                // Floor and family are zero-padded to two digits, so build 3, floor 5, family 12
                // shows as 3-0512.
                txtAddress.text = String.format("%d-%02d%02d", data[i].build, data[i].floor,data[i].family)
                // A record whose type is sos shows sos here and dashes for sensor and zone,
                // whatever its subtype or sensor holds.
                txtType.text = if (data[i].type == ("sos")) "sos" else when (data[i].subtype) {
                    1 -> subType[data[i].subtype]
                    2 -> subType[data[i].subtype]
                    else -> "Normal"
                }
                txtSensor.text = if (data[i].type == ("sos")) "---" else when (data[i].sensor) {
                    in 1..9 -> sensors[data[i].sensor]
                    else -> "Smoke"
                }
                // Zones are stored from 0 and shown from 1, so zone 0 displays as No.1.
                txtZone.text = if (data[i].type =="sos") "---" else "No."+(data[i].zone+1)
                txtDate.text = DateFormat.format("dd/MM/yy HH:mm", data[i].date)
                txtDate.textSize = 10f
            }
        }
        // The listener keeps the position from this bind. A full notifyDataSetChanged is needed so
        // the row that was selected before also goes back to a white background.
        holder.itemView.setOnClickListener {
            if (position != 0) {
                selectPosition = position
                notifyDataSetChanged()
            }
        }
    }

    class AlarmViewHolder(v: View) : RecyclerView.ViewHolder(v){
        val txtAddress = v.findViewById<TextView>(R.id.txtAddress)
        val txtType = v.findViewById<TextView>(R.id.txtType)
        val txtSensor = v.findViewById<TextView>(R.id.txtSensor)
        val txtZone = v.findViewById<TextView>(R.id.txtZone)
        val txtDate = v.findViewById<TextView>(R.id.txtDate)
    }
}
