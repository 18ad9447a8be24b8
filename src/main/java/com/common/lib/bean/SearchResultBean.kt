/*
 * Serializable search response holding two nullable SearchItemBean lists, content and qeustion,
 * either of which may be absent.
 */
package com.common.lib.bean

import java.io.Serializable
import java.util.ArrayList

class SearchResultBean : Serializable {
//    - 主观题：content主观题结果
//              question选择/填空题结果
//    - 非主观题：content选择/填空题两个字段都有，主观题结果为空。
//    - 如果都为空，说明敏感词且无其他搜索结果。
    var content: ArrayList<SearchItemBean>? = null
    var qeustion: ArrayList<SearchItemBean>? = null
}
