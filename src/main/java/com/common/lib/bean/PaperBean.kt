/*
 * Serializable paper with id, title, time spent, category and nullable questions and practice
 * info.
 */
package com.common.lib.bean

import java.io.Serializable
import java.util.ArrayList

class PaperBean : Serializable {
    var id = 0
    /**
     * Count is stored on its own and is not computed from questions, so the two can disagree.
     */
    var count = 0
    var timespent = 0
    var title = ""
    var mypaperItemInfo: MyPaperInfoBean? = null
    var questions: ArrayList<QuestionBean>? = null
    var categoryId = 0
}
