/*
 * Lets a caller pick gallery images and receive them as an RxJava Observable of files copied into
 * the app cache. ListSelector holds two flags, and bindOnDestroy finds the FragmentActivity behind
 * a view and wraps them in a Selection. Subscribing to Selection.result adds a view-less
 * PickFragment that opens the system chooser, copies each returned image, can pass a single copy
 * through the system crop screen, then emits one list and removes itself. Detaching the view, or
 * disposing the subscription, ends the stream and removes the fragment.
 */
package com.galnorex.mesh.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.FileOutputStream

/**
 * A picker for images from the phone's gallery.
 */
fun createListSelector(): ListSelector = ListSelector()

/**
 * The flags are copied into each Selection when bindOnDestroy runs, so changing them later does
 * not affect a Selection that already exists.
 */
class ListSelector {
    private var cropEnabled = false
    private var single = false

    /** After picking, hand the image to the system crop screen when the phone has one. */
    fun setCropEnabled(cropEnabled: Boolean) {
        this.cropEnabled = cropEnabled
    }

    /** Pick one image instead of several. */
    fun setIsSingle(single: Boolean) {
        this.single = single
    }

    /**
     * Binds the pick to the screen showing [view]; the pick is dropped when the view leaves the
     * window. Null when the view is not on a FragmentActivity.
     */
    fun bindOnDestroy(view: View?): Selection? {
        // A null view, or a context chain with no FragmentActivity in it, yields null instead of a
        // Selection.
        val activity = view?.context?.findFragmentActivity() ?: return null
        return Selection(activity, view, single, cropEnabled)
    }

    /**
     * [result] emits the picked images as files (copies in the app's cache) once and completes; an
     * empty list when the user cancels.
     */
    class Selection internal constructor(
        private val activity: FragmentActivity,
        private val view: View,
        private val single: Boolean,
        private val crop: Boolean
    ) {
        /**
         * Observable.create runs this body once per subscription, so every subscribe adds a new
         * PickFragment and opens a new chooser.
         */
        val result: Observable<List<File>> = Observable.create { emitter ->
            val fragment = PickFragment()
            fragment.configure(single, crop, emitter)
            val listener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    // This completes without emitting any list, unlike a user cancel, which emits
                    // an empty list first.
                    if (!emitter.isDisposed) emitter.onComplete()
                    fragment.finish()
                }
            }
            view.addOnAttachStateChangeListener(listener)
            // RxJava also runs this cancellable after onComplete, so the listener is removed on
            // every terminal path, not only on dispose.
            emitter.setCancellable {
                view.removeOnAttachStateChangeListener(listener)
                fragment.finish()
            }
            // The fragment must be configured before this transaction, because its onCreate reads
            // the emitter that configure stored.
            activity.supportFragmentManager.beginTransaction()
                .add(fragment, PickFragment.TAG)
                .commitAllowingStateLoss()
        }
    }

    /** A fragment with no view that starts the pick and receives its result. */
    class PickFragment : Fragment() {
        private var single = true
        private var crop = false
        private var emitter: ObservableEmitter<List<File>>? = null
        /**
         * Guards against opening a second chooser if onCreate runs again on the same instance.
         */
        private var started = false

        /**
         * The emitter lives only in memory and is not saved in any Bundle, so a recreated fragment
         * sees null here and finishes.
         */
        internal fun configure(single: Boolean, crop: Boolean, emitter: ObservableEmitter<List<File>>) {
            this.single = single
            this.crop = crop
            this.emitter = emitter
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (emitter == null) {
                // Recreated without a subscriber: nothing waits for a result.
                finish()
                return
            }
            if (!started) {
                started = true
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single)
                try {
                    @Suppress("DEPRECATION")
                    startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK)
                } catch (e: ActivityNotFoundException) {
                    deliver(emptyList())
                }
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            // deliver returns Unit, so this return both emits an empty list and exits.
            val context = context ?: return deliver(emptyList())
            if (resultCode != Activity.RESULT_OK || data == null) {
                deliver(emptyList())
                return
            }
            when (requestCode) {
                REQUEST_PICK -> {
                    val uris = mutableListOf<Uri>()
                    // Several picks arrive in clipData and one pick in data, so clipData is
                    // checked first.
                    val clip = data.clipData
                    if (clip != null) {
                        for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
                    } else {
                        data.data?.let { uris.add(it) }
                    }
                    // Keeps only entries equal to the first one; for example [a, b, c] becomes
                    // [a].
                    if (single && uris.size > 1) uris.retainAll(listOf(uris[0]))
                    // Images that fail to copy are dropped, so the list can be shorter than the
                    // picked URIs.
                    val files = uris.mapNotNull { copyToCache(context, it) }
                    // Crop runs only when exactly one copy exists; if the crop screen starts,
                    // delivery waits for REQUEST_CROP, otherwise the uncropped file is delivered.
                    if (crop && files.size == 1 && startCrop(context, files[0])) return
                    deliver(files)
                }
                REQUEST_CROP -> {
                    val cropped = cropTarget
                    // A missing or empty output file gives an empty list, not the uncropped
                    // source.
                    deliver(if (cropped != null && cropped.length() > 0) listOf(cropped) else emptyList())
                }
                else -> deliver(emptyList())
            }
        }

        private var cropTarget: File? = null

        private fun startCrop(context: Context, source: File): Boolean {
            val target = File(context.cacheDir, "pick_crop_${System.currentTimeMillis()}.jpg")
            val intent = Intent("com.android.camera.action.CROP")
                .setDataAndType(Uri.fromFile(source), "image/*")
                .putExtra("crop", "true")
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("output", Uri.fromFile(target))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // Returns false when no app handles the crop action, so the caller delivers the
            // uncropped file.
            if (intent.resolveActivity(context.packageManager) == null) return false
            cropTarget = target
            return try {
                @Suppress("DEPRECATION")
                startActivityForResult(intent, REQUEST_CROP)
                true
            } catch (e: Exception) {
                // Cleared so that a failed launch leaves no target behind for a later REQUEST_CROP
                // result.
                cropTarget = null
                false
            }
        }

        /**
         * Emits at most once, because the emitter is cleared afterwards, then removes the
         * fragment.
         */
        private fun deliver(files: List<File>) {
            emitter?.let {
                if (!it.isDisposed) {
                    it.onNext(files)
                    it.onComplete()
                }
            }
            emitter = null
            finish()
        }

        internal fun finish() {
            // Guards the parentFragmentManager call, which throws when the fragment is not
            // attached to a manager.
            if (isAdded) {
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }
        }

        private fun copyToCache(context: Context, uri: Uri): File? {
            return try {
                // The name combines the current millisecond with the hash of the last path
                // segment, or 0 when the URI has none.
                val file = File(context.cacheDir, "pick_${System.currentTimeMillis()}_${uri.lastPathSegment?.hashCode() ?: 0}")
                // A null stream returns null, and mapNotNull then drops that image.
                val input = context.contentResolver.openInputStream(uri) ?: return null
                // Both streams are closed by use even when the copy throws.
                input.use { FileOutputStream(file).use { output -> input.copyTo(output) } }
                file
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        companion object {
            const val TAG = "ListSelector.PickFragment"
            /**
             * These codes tell onActivityResult whether a result comes from the chooser or from
             * the crop screen.
             */
            private const val REQUEST_PICK = 0x5E1
            private const val REQUEST_CROP = 0x5E2
        }
    }
}

/**
 * Unwraps ContextWrapper layers until it reaches a FragmentActivity, or a context that is not a
 * wrapper.
 */
private fun Context.findFragmentActivity(): FragmentActivity? {
    var c: Context? = this
    while (c != null) {
        if (c is FragmentActivity) return c
        c = (c as? ContextWrapper)?.baseContext
    }
    return null
}
