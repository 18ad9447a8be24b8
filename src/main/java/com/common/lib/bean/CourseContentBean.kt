/*
 * Serializable course content item; isLoaded starts false and, like every other field, is mutable.
 */
package com.common.lib.bean

import java.io.Serializable

class CourseContentBean:Serializable {
    var id:Int = 0
    var examProbability:String = ""
    var voice:String = ""
    var webcontent:String = ""
    var title:String = ""
    var isLoaded:Boolean = false
}
