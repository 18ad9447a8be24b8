/*
 * Serializable search hit carrying catalog, certificate and college ids and names, chapter, title,
 * match text and a last-item flag.
 */
package com.common.lib.bean

import java.io.Serializable

class SearchItemBean : Serializable {
    var catalogId = 0
    var certificateID = 0
    var certificateName = ""

    var chapter = ""
    var collegeId = 0
    var collegeName = ""
    var id = 0
    var match = ""
    var title = ""
    var isLastItem = false
}
