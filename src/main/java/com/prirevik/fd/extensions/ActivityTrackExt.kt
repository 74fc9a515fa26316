/*
 * Each function returns its property's value unchanged.
 */
package com.prirevik.fd.extensions

import androidx.appcompat.app.AppCompatActivity

// The call forms of screenReferrer and uri, in a file of their own (same JVM names as the properties).
fun AppCompatActivity.getScreenReferrer(): String? = screenReferrer

fun AppCompatActivity.getUri(): String? = uri
