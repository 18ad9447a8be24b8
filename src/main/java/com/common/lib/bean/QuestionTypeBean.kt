/*
 * Serializable group of questions sharing one integer type code, with a nullable type name and
 * nullable QuestionBean list.
 */
package com.common.lib.bean

import java.io.Serializable
import java.util.ArrayList

class QuestionTypeBean : Serializable {
    var type = 0//题型，1：单选 2：多选 3：填空 4：问答
    var questionTypeName: String? = null   /*题目类型：choice（选择题），blank（填空题），essay（问答题）*/
    var questions: ArrayList<QuestionBean>? = null
}
