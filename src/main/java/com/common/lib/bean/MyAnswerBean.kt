/*
 * Serializable pair of integer counters that start at zero; QuestionBean holds one as
 * myAnswerInfo.
 */
package com.common.lib.bean

import java.io.Serializable

class MyAnswerBean : Serializable {
    //答题次数
    var myanswertimes = 0

    //错误次数
    var wrongtimes = 0
}
