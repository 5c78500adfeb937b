/*
 * Reacts to Glide finishing a room image load by building the fragment's scaled background bitmap,
 * then loading the room's devices to create its sub-views. The loaded bitmap supplies only the
 * target width and height; the pixels come from a resource picked by the room's icon.
 */
package com.galnorex.mesh.ui.fragments.room

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import java.util.concurrent.TimeUnit

internal class RoomShowInitDataGlideListener(private val fragment: RoomShowFragment, private val noNullContext: Context, private val itemEntity: RoomEntity, private val noNullRoomEntity: RoomEntity) : RequestListener<Bitmap> {
	override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
		Log.e("onGlideException==>", e!!.toString())
		return false
	}

	override fun onResourceReady(bitmap: Bitmap, model: Any, target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
		// While the fragment is not visible, neither the background nor the sub-views are built.
		if (fragment.isVisibleNow){
			val w = bitmap.width
			var h = bitmap.height
			fragment.bgBitmap = BitmapFactory.decodeResource(fragment.resources, RoomTypeProvider().providerBgByName(noNullContext, itemEntity.icon))
			val data = fragment.bgBitmap
			if (data!=null){
				Log.e("bgBitmap", w.toString() + ""+","+ h)
				var w1 = w
				val screenWidth = LUtils.getScreenWidth(fragment.context).toFloat()
				// Scale down to the screen width, keeping the aspect ratio
				if (w>screenWidth){
					// e.g. a 2160x1080 load on a 1080-wide screen gives h = 1080/2160*1080 = 540
					// and w1 = 1080.
					h = (screenWidth *1f/w*h).toInt()
					w1 = screenWidth.toInt()
				}
				fragment.bgBitmap = Bitmap.createScaledBitmap(data,w1 ,h,false)
				// The subscription is registered through addDispose, and its results arrive on the
				// main thread after a 500 ms delay.
				fragment.addDispose(DeviceRepository.getInstance().getByRid(noNullRoomEntity.rid)
						.delay(500,TimeUnit.MILLISECONDS)
						.compose(RxGenericHelper.subIoObMain())
						.subscribe {
							fragment.createSubView(it)
							fragment.isFirstVisi = false
						})
			}
		}
		// Returning false lets Glide still deliver the bitmap to its target.
		return false
	}

}
