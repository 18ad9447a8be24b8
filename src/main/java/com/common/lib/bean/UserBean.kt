/*
 * A signed-in user's fields; being Serializable, the object can be passed in a Bundle or Intent
 * extra.
 */
package com.common.lib.bean

import java.io.Serializable

class UserBean : Serializable {
    var id: Int = 0
    var userid: String = ""
    var unionId: String = ""
    var name: String = ""
    var headpic: String = ""
    var telephone: String = ""
    var type: Int = 0
    var token: String = ""
}
