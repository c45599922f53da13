/*
 * Drives the fullscreen image view through one image load. On start the view is blanked with the
 * platform transparent color. On completion the progress bar is hidden, the bitmap is shown, and
 * the share button appears half a second later.
 */
package ui

import android.R
import android.graphics.Bitmap
import android.os.Handler
import android.view.View

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener

class FullscreenImageListener(private val eventLogFragment: EventLogFragment) : SimpleImageLoadingListener() {
    override fun onLoadingStarted(imageUri: String?, view: View?) {
        eventLogFragment.mFullscreenImage?.let {
            it.setImageResource(R.color.transparent)
        }
    }

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        eventLogFragment.mProgressBar?.let {
            it.visibility = View.GONE
        }

        eventLogFragment.mFullscreenImage?.let {
            it.setImageBitmap(loadedImage)
        }

        eventLogFragment.activity?.let {
            eventLogFragment.activity?.runOnUiThread {
                // The Handler is created inside runOnUiThread, so the delayed show runs on the
                // main looper.
                val handler = Handler()
                handler.postDelayed({
                    eventLogFragment.mFullscreenShareButton?.let {
                        it.show()
                    }
                }, 500)
            }
        }

    }
}
