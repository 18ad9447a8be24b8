/*
 * Persists the signed-in user, the college and home-config lists and two current course ids
 * through PrefUtil, using the context held by ConfigurationManager. The user and the lists are
 * stored as Gson JSON strings, and an empty string means nothing is saved. The user is also cached
 * in memory and loaded lazily from storage on first read, while the lists are parsed again on
 * every read.
 */
package com.common.lib.manager

import android.text.TextUtils
import com.common.lib.bean.CollegeBean
import com.common.lib.bean.HomeConfigBean
import com.common.lib.bean.UserBean
import com.common.lib.utils.PrefUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DataManager private constructor() {

    companion object {
        @Volatile
        private var instance: DataManager? = null
            @JvmName("getInstanceOrNull") get() {
                if (null == field) {
                    synchronized(this) {
                        if (null == field) {
                            field = DataManager()
                        }
                    }
                }
                return field
            }

        fun getInstance(): DataManager {
            // The instance getter creates the object when needed and never returns null, so this
            // assertion cannot fail.
            return instance!!
        }

        const val TAG = "DataManager"
    }

    private val mGson = Gson()

    private var mMyUserInfo: UserBean? = null

    /**
     * Null clears both the cache and the stored string, so later reads return null.
     */
    fun saveMyInfo(myInfo: UserBean?) {
        if (null == myInfo) {
            mMyUserInfo = null
            PrefUtil.putString(ConfigurationManager.getInstance().context, "user", "")
            return
        }
        mMyUserInfo = myInfo
        PrefUtil.putString(ConfigurationManager.getInstance().context, "user", mGson.toJson(myInfo))
    }

    fun getMyInfo(): UserBean? {
        // Storage is read only while the cache is empty; an empty stored string returns null and
        // leaves the cache unset.
        if (null == mMyUserInfo) {
            val myInfo = PrefUtil.getString(ConfigurationManager.getInstance().context, "user", "")
            if (TextUtils.isEmpty(myInfo)) {
                return null
            }
            mMyUserInfo = mGson.fromJson(myInfo, UserBean::class.java)
        }
        return mMyUserInfo
    }

    fun saveCollegeList(list: ArrayList<CollegeBean>?) {
        // A null list is written as an empty string, which getCollegeList reads back as null.
        PrefUtil.putString(ConfigurationManager.getInstance().context, "college_list", if (null == list) "" else mGson.toJson(list))
    }

    fun getCollegeList(): ArrayList<CollegeBean>? {
        val collegeList = PrefUtil.getString(ConfigurationManager.getInstance().context, "college_list", "")
        // The TypeToken keeps the ArrayList element type, so Gson builds CollegeBean objects
        // rather than generic maps.
        return if (TextUtils.isEmpty(collegeList)) {
            null
        } else mGson.fromJson(collegeList, object : TypeToken<ArrayList<CollegeBean>>() {}.type)
    }

    fun saveHomeConfigList(list: ArrayList<HomeConfigBean>?) {
        PrefUtil.putString(ConfigurationManager.getInstance().context, "config_list", if (null == list) "" else mGson.toJson(list))
    }

    fun getHomeConfigList(): ArrayList<HomeConfigBean>? {
        val configList = PrefUtil.getString(ConfigurationManager.getInstance().context, "config_list", "")
        return if (TextUtils.isEmpty(configList)) {
            null
        } else mGson.fromJson(configList, object : TypeToken<ArrayList<HomeConfigBean>>() {}.type)
    }

    fun saveCurrentStudyCourseId(courseId: Int) {
        PrefUtil.putInt(ConfigurationManager.getInstance().context, "study_course_id", courseId)
    }

    /**
     * Returns 0 when no course id has been saved.
     */
    fun getCurrentStudyCourseId(): Int {
        return PrefUtil.getInt(ConfigurationManager.getInstance().context, "study_course_id", 0)
    }

    fun saveCurrentQuestionBankCourseId(courseId: Int) {
        PrefUtil.putInt(ConfigurationManager.getInstance().context, "question_bank_course_id", courseId)
    }

    fun getCurrentQuestionBankCourseId(): Int {
        return PrefUtil.getInt(ConfigurationManager.getInstance().context, "question_bank_course_id", 0)
    }

    /**
     * Clears only the user; saved lists and course ids stay in storage.
     */
    fun logout() {
        saveMyInfo(null)
    }


}
