/*
 * Serializable pair of practice id and time spent; PaperBean holds one as mypaperItemInfo.
 */
package com.common.lib.bean

import java.io.Serializable

class MyPaperInfoBean : Serializable {
    var mypracticeId = 0
    var timespent = 0
}
