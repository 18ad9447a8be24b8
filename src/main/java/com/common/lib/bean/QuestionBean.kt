/*
 * Serializable question holding stem text, scoring, shared statistics and answer options; the
 * fields from questionId onward record one attempt's answer, correctness, position and display
 * state.
 */
package com.common.lib.bean

import java.io.Serializable
import java.util.ArrayList

class QuestionBean : Serializable {
    var difficulty = 0                      /*难度1:易,2:中,3:难*/
    var question_type = 0                    /*题干类型，1：choice（单选），2：blank（多选），3： blank（填空），4：essay（问答）*/
    var score = 0.0                          /*题目分数*/
    var subject = ""                        /*科目*/
    var description = ""                    /*题干文字描述（主观题语音转文字填充）*/
    var explanation = ""                    /*解析*/
    var background = ""                     /*文字背景， 空则无,颜色16进制，如：#888888 */
    var id = 0
    var totalaccuracy = 0                   /*总正确率*/
    var totalanswertimes = 0               /*总答题次数*/
    var favorite = 0//收藏
    /**
     * Stays null until assigned, so a question without options has no list rather than an empty
     * one.
     */
    var item: ArrayList<AnswerBean>? = null     /*选择或填空类*/
    var myAnswerInfo: MyAnswerBean? = null      /*错题本中答题情况*/
    var pictures = "" // 图片
    var date = "" // 时间
    var examinationRate = 0                 /*考试占比*/
    var myAccuracy = 0                      /*我的正确率*/

    var questionId = 0
    /**
     * Empty string, not null, until an answer is set.
     */
    var answer: String = ""                 /*答案*/
    /**
     * Defaults to false, so an unanswered question reads like a wrong one; check isAnswered before
     * trusting this.
     */
    var right = false                       /*是否正确*/
    /**
     * Separate from question_type although it uses the same 1 to 4 codes; nothing here keeps the
     * two equal.
     */
    var questionType = 0                   /*题干类型：1：choice（单选），2：blank（多选），3： blank（填空）4：essay（问答）*/
    var isAnswered = false                 /*是否答过*/
    var isRemark = false                   /*是否批改*/
    var index = 0                         /*第几题*/
    var isShowAllDes = false                 /*展示全题干*/

}
