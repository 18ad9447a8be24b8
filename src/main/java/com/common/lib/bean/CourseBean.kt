/*
 * Serializable course node; sub holds further CourseBean instances, so one object can carry a
 * whole nested tree of courses.
 */
package com.common.lib.bean

import java.io.Serializable

class CourseBean :Serializable{
    var id:Int = 0
    var name:String = ""
    var icon:String = ""
    var content_id:Int = 0
    var depth:Int = 0
    var numberOfstudents:Int = 0
    var contentcompleted:Int = 0
    var videocompleted:Int = 0
    var totalcontent:Int = 0
    var videocount:Int = 0
    var totalquestion:Int = 0
    var answeredquestion:Int = 0
    var lastAnswerQuesiotnId:Int = 0

    var video:String = ""
    /**
     * Null until assigned, so walking the tree needs a null check at each level.
     */
    var sub:ArrayList<CourseBean>? = null
}
