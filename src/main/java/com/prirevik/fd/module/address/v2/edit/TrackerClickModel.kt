package com.prirevik.fd.module.address.v2.edit

/**
 * What a click on a tracked element reports besides its name: the list it sits in.
 */
class TrackerClickModel(val elementName: String, val listUri: String?, val listName: String?)
