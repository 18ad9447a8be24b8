/*
 * Splits a request outcome into connection failure, a server-reported error code, or a success
 * payload that may be null.
 */
package com.common.lib.network

interface HttpListener<in Data> {
    fun connectError(e: Throwable)

    fun dataError(code: Int, msg: String)

    fun onSuccess(bean: Data?)
}
