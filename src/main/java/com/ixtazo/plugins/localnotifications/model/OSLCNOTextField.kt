package com.ixtazo.plugins.localnotifications.model

/**
 * Configures an action's reply input; a null or empty placeholder sets no label.
 */
data class OSLCNOTextField(
    val placeholder: String?
)
