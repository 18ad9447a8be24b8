/*
 * Serializable study summary for one user and catalog, with float progress and accuracy, counts,
 * two rankings, a Long duration and a nullable CourseBean list.
 */
package com.common.lib.bean

import java.io.Serializable
import java.util.ArrayList

class MyStudyCourseDetailBean : Serializable{
    var id = 0
    var progress = 0f
    var accuracy = 0f
    var times = 0
    var duration = 0L
    var userId = ""
    var catalogId = 0
    var certificateID = 0
    var ranking = 0
    var practiceRanking = 0
    var answerTimes = 0
    var list: ArrayList<CourseBean>? = null

}
