/*
 * Shared-preference names and keys, XML paths and role numbers used across the app; token is the
 * only mutable entry.
 */
package com.brisarix.utils

object Constants {
    val XML_GROUP = "/response/concierge_1/group"
    val XML_LOCAL = "/response/concierge_1/local"
    const val SP_NAME = "urmet_sp"
    var token = ""
    const val SP_LOCAL = "sip.local"
    const val SP_GROUP = "sip.group"
    const val SP_ROLE = "role"
    const val SP_IS_FIRST = "is_first"
    const val ROLE_MANAGER = 0
    const val ROLE_CUSTOM = 1
}
