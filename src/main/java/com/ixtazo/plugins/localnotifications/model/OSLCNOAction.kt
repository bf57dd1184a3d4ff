/*
 * Describes one action button; a non-null textField adds a reply input.
 */
package com.ixtazo.plugins.localnotifications.model

data class OSLCNOAction(
    val identifier: String?,
    val label: String?,
    val type: String?,
    val textField: OSLCNOTextField?,
)
