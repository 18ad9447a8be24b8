/*
 * One video as it is listed and played, with its college, certificate, student, like and share
 * fields; being Serializable, it can pass between screens in a Bundle.
 */
package com.common.lib.bean

import java.io.Serializable

class VideoBean : Serializable {
    var id: Int = 0
    var name: String = ""
    var cover: String = ""
    var url: String = ""
    var duration: Long = 0
    var authorhead: String = ""
    var collegeId: Int = 0
    var collegeName: String = ""
    var certificateID: Int = 0
    var certificateName: String = ""
    var numberOfstudents: Int = 0
    var thumbup: Int = 0
    var thumbuped: Boolean = false
    var sharecount: Int = 0
}
