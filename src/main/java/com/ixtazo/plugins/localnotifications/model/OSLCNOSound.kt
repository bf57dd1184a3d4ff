package com.ixtazo.plugins.localnotifications.model

import android.net.Uri

/**
 * Holds a notification sound as an optional file name and optional Uri.
 */
data class OSLCNOSound(
        val fileName: String?,
        val soundUri: Uri?
)
