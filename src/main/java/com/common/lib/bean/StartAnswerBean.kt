/*
 * Serializable attempt start with id, start time text and Long seconds; endTime is a val and
 * cannot be reassigned.
 */
package com.common.lib.bean

import java.io.Serializable

class StartAnswerBean : Serializable {
    var id = 0
    var startTime = ""
    val endTime = ""
    var seconds = 0L
}
