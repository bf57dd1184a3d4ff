/*
 * Downloads an image from a URL string on the calling thread and decodes it into a Bitmap.
 */
package com.ixtazo.plugins.localnotifications.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.net.URL

class OSLCNOImageHelper : OSLCNOImageHelperInterface {

    override fun getBitmapFromUrl(pictureUrl: String): Bitmap? {
        return try {
            val url = URL(pictureUrl)
            url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (exception: Exception) {
            null
        }
    }
}
