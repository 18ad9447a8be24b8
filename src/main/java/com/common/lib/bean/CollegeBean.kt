/*
 * Serializable college record whose video list stays null until assigned.
 */
package com.common.lib.bean

import java.io.Serializable

class CollegeBean:Serializable {
    var collegeId:Int = 0
    var collegeName:String = ""
    var videos:ArrayList<VideoBean>? = null
    /**
     * Defaults to one rather than zero.
     */
    var pageNo:Int = 1
}
