/*
 * Serializable result of a submitted paper: Double scores and accuracy, ranking, Long usetime and
 * a nullable QuestionBean list.
 */
package com.common.lib.bean

import java.io.Serializable
import java.util.ArrayList

class PaperSubmitBean : Serializable {
    var score = 0.0
    var usetime = 0L
    var ranking = 0
    var highestScore = 0.0
    var accuracy = 0.0
    var questionList: ArrayList<QuestionBean>? = null
}
