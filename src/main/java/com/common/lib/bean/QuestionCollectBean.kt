/*
 * Serializable favorite-question entry linking a collect id and questionId to content and catalog
 * ids, with accuracy figures and a date string.
 */
package com.common.lib.bean

import java.io.Serializable

class QuestionCollectBean : Serializable {
    var id = 0              /*收藏id*/
    var accuracy = 0        /*正确率*/
    var date = ""           /*收藏日期*/
    var examinationRate = 0
    var myAccuracy = 0      /*我的正确率*/
    var questionId = 0
    var questionTypeName = ""/*题目类型：choice（选择题），blank（填空题），essay（问答题）*/
    var title = ""
    var contentId = 0
    var catalogId = 0
}
