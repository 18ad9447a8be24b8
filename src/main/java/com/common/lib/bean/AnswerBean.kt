/*
 * Serializable answer option; isSelect starts false and can be changed freely.
 */
package com.common.lib.bean

import java.io.Serializable

class AnswerBean:Serializable {
    var answer:Int = 0
    var prefix:String =""
    var title:String = ""
    var isSelect:Boolean = false
}
