/*
 * Serializable comment record with author, reply-target and thumb-up fields; ints default to zero,
 * strings to empty and both flags to false, all mutable.
 */
package com.common.lib.bean

import java.io.Serializable

class CommentBean:Serializable {
    var id:Int = 0
    var contentType:Int = 0
    var contentId:Int = 0
    var comment:String = ""
    var replayId:Int = 0
    var numberofreplies:Int = 0
    var time:String = ""
    var thumbup:Int = 0
    var userId:String = ""
    var userName:String = ""
    var userHead:String = ""
    var self:Boolean = false
    var replayUserId:String = ""
    var replayUserName:String = ""
    var replayTextDeleted:String = ""
    var replayText:String = ""
    var thumbuped:Boolean = false
}
