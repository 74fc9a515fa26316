/*
 * Holds a server notice with its id and text.
 */
package com.prirevik.fd.bean

/** A notice the server gives a screen; its id goes back with the user's answer. */
class CopyWritingBeanData {
    var id: String? = null
    var content: String? = null
}
