/*
 * Keeps one process-wide map; putObject replaces any object already under the same key.
 */
package com.prirevik.fd.framework.cache

/**
 * Objects kept in memory under a key while the app runs, e.g. a goods' mini info under its id.
 */
class DataCacheManager private constructor() {
    /**
     * Nothing here removes entries.
     */
    private val cache = HashMap<String, Any>()

    fun putObject(key: String, value: Any) {
        cache[key] = value
    }

    /** The object under key, if it is a clazz. */
    fun <T> getObject(key: String, clazz: Class<T>): T? = cache[key]?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }

    companion object {
        /**
         * Created eagerly when the companion loads.
         */
        private val instance = DataCacheManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
