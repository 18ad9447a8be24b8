/*
 * Mutable serializable record of one advert; each field starts as zero or an empty string.
 */
package com.common.lib.bean

import java.io.Serializable

class AdvertBean:Serializable {
    var id: Int = 0
    var locationcode: Int = 0
    var type: Int = 0
    var img: String = ""
    var resources: String = ""
    var title: String = ""
    var webcontent: String = ""
}
