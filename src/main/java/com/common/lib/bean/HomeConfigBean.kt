/*
 * Serializable holder pairing a name with a string value and a Long timestamp.
 */
package com.common.lib.bean

import java.io.Serializable

class HomeConfigBean : Serializable{
    var timestamp: Long = 0L
    var name = ""
    var value = ""
}
