package com.common.lib.bean

/**
 * The envelope of every server answer; code 200 means success.
 */
class BasicResponse<T> {
    var code: Int = 0
    var msg: String? = ""
    var data: T? = null
}
