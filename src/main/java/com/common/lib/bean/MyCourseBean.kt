/*
 * Serializable course record with ids, name and integer progress; items stays null until assigned,
 * so callers must null-check it.
 */
package com.common.lib.bean

import java.io.Serializable
import java.util.ArrayList

class MyCourseBean :Serializable{
    var id = 0
    var userId =""
    var certificateID = 0
    var name = ""
    var progress = 0
    var items: ArrayList<CourseBean>? = null
}
