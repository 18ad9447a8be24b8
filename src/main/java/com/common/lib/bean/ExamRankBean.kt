/*
 * Serializable named, dated ranking whose RankBean list stays null until assigned.
 */
package com.common.lib.bean

import java.io.Serializable

class ExamRankBean : Serializable {
    var name: String = ""
    var date: String = ""
    var list: ArrayList<RankBean>? = null
}
