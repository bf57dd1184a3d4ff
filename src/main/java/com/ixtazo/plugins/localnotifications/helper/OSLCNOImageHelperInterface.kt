/*
 * Declares loading a Bitmap from a URL string, with null when nothing is produced.
 */
package com.ixtazo.plugins.localnotifications.helper

import android.graphics.Bitmap

interface OSLCNOImageHelperInterface {
    fun getBitmapFromUrl(pictureUrl: String): Bitmap?
}
