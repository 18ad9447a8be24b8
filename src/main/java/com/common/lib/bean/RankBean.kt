/*
 * Serializable ranking row: user id, name, head, Double score and Int time.
 */
package com.common.lib.bean

import java.io.Serializable

class RankBean : Serializable {
    var score =0.0
    var time =0
    var head =""
    var name =""
    var userId =""
}
