/*
 * A singleton that turns each app-level request into a call on one of two Retrofit proxies built
 * from the same OkHttp setup. The login, verification-code, nickname and avatar calls go to the
 * second base URL, and all other calls go to the first. Every public method takes an HttpObserver
 * and returns nothing. It passes the Api observable to toSubscribe, which retries on network
 * timeouts, runs the request on the IO scheduler and delivers the result on the Android main
 * thread. A header interceptor adds the current user's token and profile to every outgoing request
 * whenever DataManager holds user info.
 */
package com.common.lib.network

import android.util.Base64

import com.common.lib.bean.AdvertBean
import com.common.lib.bean.BasicResponse
import com.common.lib.bean.CollegeBean
import com.common.lib.bean.CommentBean
import com.common.lib.bean.CourseBean
import com.common.lib.bean.CourseContentBean
import com.common.lib.bean.ExamRankBean
import com.common.lib.bean.HomeConfigBean
import com.common.lib.bean.MyCourseBean
import com.common.lib.bean.MyStudyCourseDetailBean
import com.common.lib.bean.PaperBean
import com.common.lib.bean.PaperSubmitBean
import com.common.lib.bean.QuestionBean
import com.common.lib.bean.SearchResultBean
import com.common.lib.bean.StartAnswerBean
import com.common.lib.bean.UserBean
import com.common.lib.bean.VideoBean
import com.common.lib.manager.DataManager
import com.common.lib.utils.LogUtil
import com.google.gson.GsonBuilder

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求统一方法
 */

class HttpMethods private constructor() {

    private val tag = "HttpMethods"

    companion object {

        /**
         * Timeouts in seconds, read by init for the shared OkHttpClient.Builder: 90 s to connect,
         * 90 s per write and 90 s per read.
         */
        const val CONNECT_TIMEOUT: Long = 90
        const val READ_TIMEOUT: Long = 90
        const val WRITE_TIMEOUT: Long = 90
        /**
         * The `!!` cannot throw, because the getter of instance_ creates the object before
         * returning it.
         */
        val instance: HttpMethods
            get() = instance_!!

        const val TAG = "HttpMethods"
        @Volatile
        private var instance_: HttpMethods? = null
            get() {
                // Double-checked locking. The outer check skips the lock once the instance exists,
                // and the inner check stops two threads that both saw null from each building an
                // instance.
                if (field == null) {
                    synchronized(this) {
                        if (field == null) field = HttpMethods()
                    }
                }
                return field
            }

    }

    /**
     * Proxy for the base URL from getBaseUrl; most request methods use this one.
     */
    private val api: Api
    /**
     * Proxy for getBaseUrlOther, used only by the login, code-sending, nickname and avatar
     * methods.
     */
    private val apiOther: Api

    init {
        val retrofitBuilder: Retrofit.Builder
        val httpClientBuilder: OkHttpClient.Builder

        // Logging goes through LogUtil.LogE, so every logged line uses the error log level.
        val logger = HttpLoggingInterceptor.Logger { message -> LogUtil.LogE(message) }
        val interceptor = HttpLoggingInterceptor(logger)
        // BODY level logs request and response lines, headers and full bodies. redactHeader masks
        // only the token header's value in that output.
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("token")
        //头部处理拦截
        val interceptorHead = getInterception()
        // The header interceptor is added before the logger. Application interceptors run in the
        // order they are added, so the logger sees the token and pub headers that getInterception
        // attaches.
        httpClientBuilder = OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(interceptorHead)
                .addInterceptor(interceptor)
        // Lenient Gson accepts slightly malformed JSON from the server instead of failing the
        // converter. The same instance serves both Retrofit builders.
        val gson = GsonBuilder().setLenient().create()
        // The RxJava3 call adapter lets the Api methods return Observable, which toSubscribe then
        // schedules.
        retrofitBuilder = Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .baseUrl(getBaseUrl())
        api = retrofitBuilder.build().create(Api::class.java)

        val retrofitBuilderOther: Retrofit.Builder
        // Same converter, call adapter and interceptors as api. httpClientBuilder.build() is
        // called a second time, so this proxy gets its own OkHttpClient built from the same
        // settings.
        retrofitBuilderOther = Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .baseUrl(getBaseUrlOther())
        apiOther = retrofitBuilderOther.build().create(Api::class.java)
    }

    private fun getBasicMap(): HashMap<String, Any> {
        return HashMap()
    }

    /**
     * Phone login with a verification code, presumably one obtained through sendValidCode.
     */
    fun loginByMobile(mobile: String, code: String,
        observer: HttpObserver<BasicResponse<UserBean>, UserBean>){
        toSubscribe(apiOther.loginByMobile(mobile,code), observer)
    }

    /**
     * Overload that sends the phone login together with the third-party account fields (type,
     * thirdId, unionId, nick, headpic) in one request.
     */
    fun loginByMobile(mobile: String, code: String, type: Int, thirdId: String, unionId: String, nick: String,
        headpic: String, observer: HttpObserver<BasicResponse<UserBean>, UserBean>){
        toSubscribe(apiOther.loginByMobile(mobile,code, type, thirdId, unionId, nick, headpic), observer)
    }

    fun updateNick(userId: Int, nickName: String,
        observer: HttpObserver<BasicResponse<UserBean>, UserBean>){
        toSubscribe(apiOther.updateNick(userId,nickName), observer)
    }

    fun updateAvatar(userId: Int, avatar: String,
        observer: HttpObserver<BasicResponse<UserBean>, UserBean>){
        toSubscribe(apiOther.updateAvatar(userId,avatar), observer)
    }

    /**
     * Third-party login without a phone number, using the same account fields as the longer
     * loginByMobile overload.
     */
    fun loginByThird(type: Int, thirdId: String, unionId: String, nick: String, headpic: String,
        observer: HttpObserver<BasicResponse<UserBean>, UserBean>){
        toSubscribe(apiOther.loginByThird(type, thirdId, unionId, nick, headpic), observer)
    }

    fun sendValidCode(mobile: String,observer: HttpObserver<BasicResponse<Any>, Any>){
        toSubscribe(apiOther.sendValidCode(mobile), observer)
    }

    fun studyCatalogs(observer: HttpObserver<BasicResponse<ArrayList<CourseBean>>, ArrayList<CourseBean>>) {
        toSubscribe(api.studyCatalogs(), observer)
    }

    fun homeConfigs(observer: HttpObserver<BasicResponse<ArrayList<HomeConfigBean>>, ArrayList<HomeConfigBean>>) {
        toSubscribe(api.homeConfigs(), observer)
    }

    /**
     * Result data is typed Any, so the observer learns only success or failure from the
     * BasicResponse wrapper.
     */
    fun addCourse(certificateID: Int, observer: HttpObserver<BasicResponse<Any>, Any>) {
        toSubscribe(api.addCourse(certificateID), observer)
    }

    fun getAdByLocation(locationId:Int,observer: HttpObserver<BasicResponse<ArrayList<AdvertBean>>, ArrayList<AdvertBean>>){
        toSubscribe(api.getAdByLocation(locationId), observer)
    }

    fun getMyCourseList(observer: HttpObserver<BasicResponse<ArrayList<MyCourseBean>>, ArrayList<MyCourseBean>>) {
        toSubscribe(api.myCourseList(), observer)
    }

    fun getCourseDetail(catalogId: Int, observer: HttpObserver<BasicResponse<MyStudyCourseDetailBean>, MyStudyCourseDetailBean>) {
        toSubscribe(api.courseDetail(catalogId), observer)
    }

    fun deleteCourse(id: Int, observer: HttpObserver<BasicResponse<Any>, Any>) {
        toSubscribe(api.deleteCourse(id), observer)
    }

    fun startStudy(id: Int, observer: HttpObserver<BasicResponse<Any>, Any>) {
        toSubscribe(api.startStudy(id), observer)
    }

    fun getContentList(
        catalogId: Int,
        observer: HttpObserver<BasicResponse<ArrayList<CourseContentBean>>, ArrayList<CourseContentBean>>
    ) {
        toSubscribe(api.contentList(catalogId), observer)
    }

    fun contentDetail(id: Int, observer: HttpObserver<BasicResponse<CourseContentBean>, CourseContentBean>) {
        toSubscribe(api.contentDetail(id), observer)
    }

    fun famousVideos(
        catalogId: Int,
        observer: HttpObserver<BasicResponse<ArrayList<VideoBean>>, ArrayList<VideoBean>>
    ) {
        toSubscribe(api.famousVideos(catalogId), observer)
    }

    fun getContentQuestions(
        contentId: Int,
        observer: HttpObserver<BasicResponse<ArrayList<QuestionBean>>, ArrayList<QuestionBean>>
    ) {
        toSubscribe(api.contentQuestions(contentId), observer)
    }

    fun getCatalogQuestions(
        catalogId: Int,
        observer: HttpObserver<BasicResponse<ArrayList<QuestionBean>>, ArrayList<QuestionBean>>
    ) {
        toSubscribe(api.catalogQuestions(catalogId), observer)
    }

    fun getRandomQuestions(
        catalogId: Int,
        observer: HttpObserver<BasicResponse<ArrayList<QuestionBean>>, ArrayList<QuestionBean>>
    ) {
        toSubscribe(api.randomQuestions(catalogId), observer)
    }

    fun contentVideos(
        contentId: Int,
        observer: HttpObserver<BasicResponse<ArrayList<VideoBean>>, ArrayList<VideoBean>>
    ) {
        toSubscribe(api.contentVideos(contentId), observer)
    }

    /**
     * Opens an answering session for a paper within a catalog. The StartAnswerBean it returns is
     * separate from the question list that getPaperQuestions fetches.
     */
    fun startAnswer(catalogId: Int, paperId: Int, observer: HttpObserver<BasicResponse<StartAnswerBean>, StartAnswerBean>) {
        toSubscribe(api.startAnswer(catalogId, paperId), observer)
    }

    fun getPaperQuestions(
        paperId: Int,
        observer: HttpObserver<BasicResponse<ArrayList<QuestionBean>>, ArrayList<QuestionBean>>
    ) {
        toSubscribe(api.paperQuestions(paperId), observer)
    }

    fun collectQuestion(questionId: Int, observer: HttpObserver<BasicResponse<Any>, Any>) {
        toSubscribe(api.collectQuestion(questionId), observer)
    }

    fun cancelCollect(id: Int, observer: HttpObserver<BasicResponse<Any>, Any>) {
        toSubscribe(api.cancelCollect(id), observer)
    }

    fun contentPractice(questionId: Int, answer: String, observer: HttpObserver<BasicResponse<Any>, Any>) {
        toSubscribe(api.contentPractice(questionId, answer), observer)
    }

    fun fileUpload(file: File, observer: HttpObserver<BasicResponse<String>, String>) {
        val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        toSubscribe(api.fileUpload(body), observer)
    }


    fun questionContent(questionId: Int, observer: HttpObserver<BasicResponse<CourseContentBean>, CourseContentBean>) {
        toSubscribe(api.questionContent(questionId), observer)
    }

    fun questionDetail(questionId: Int, observer: HttpObserver<BasicResponse<QuestionBean>, QuestionBean>) {
        toSubscribe(api.questionDetail(questionId), observer)
    }

    fun homeVideos(observer: HttpObserver<BasicResponse<ArrayList<CollegeBean>>, ArrayList<CollegeBean>>) {
        toSubscribe(api.homeVideos(), observer)
    }

    fun playVideo(id: Int, observer: HttpObserver<BasicResponse<Any>, Any>) {
        toSubscribe(api.playVideo(id), observer)
    }

    fun homeListVideos(collegeId: Int, pageNo: Int, observer: HttpObserver<BasicResponse<ArrayList<VideoBean>>, ArrayList<VideoBean>>) {
        toSubscribe(api.homeListVideos(collegeId, pageNo), observer)
    }

    fun homeShare(type: Int, targetId: Int, observer: HttpObserver<BasicResponse<Any>, Any>) {
        toSubscribe(api.homeShare(type, targetId), observer)
    }

    fun thumbUp(type: Int, contentId: Int, observer: HttpObserver<BasicResponse<Any>, Any>) {
        toSubscribe(api.thumbUp(type, contentId), observer)
    }

    fun removeThumbUp(type: Int, contentId: Int, observer: HttpObserver<BasicResponse<Any>, Any>) {
        toSubscribe(api.removeThumbUp(type, contentId), observer)
    }

    /**
     * Three Api overloads, chosen by which ids are zero. If parentId is 0, a top-level comment is
     * sent and replyId is ignored. If parentId is set and replyId is 0, a reply to that parent is
     * sent. If both are set, a reply to a specific reply is sent. For example, parentId = 12 and
     * replyId = 0 calls api.comment(contentType, contentId, comment, 12).
     */
    fun comment(
        contentType: Int, contentId: Int, comment: String, parentId: Int, replyId: Int,
        observer: HttpObserver<BasicResponse<Int>, Int>
    ) {
        toSubscribe(
            when {
                parentId == 0 -> {
                    api.comment(contentType, contentId, comment)
                }
                replyId == 0 -> {
                    api.comment(contentType, contentId, comment, parentId)
                }
                else -> {
                    api.comment(contentType, contentId, comment, parentId, replyId)
                }
            }, observer
        )
    }

    fun commentList(
        contentType: Int, contentId: Int, pageNo: Int,
        observer: HttpObserver<BasicResponse<ArrayList<CommentBean>>, ArrayList<CommentBean>>
    ) {
        toSubscribe(api.commentList(contentType, contentId, pageNo), observer)
    }

    /**
     * Pages through the replies under one parent comment, using the parentId passed to comment.
     */
    fun replyList(
        parentId: Int, pageNo: Int,
        observer: HttpObserver<BasicResponse<ArrayList<CommentBean>>, ArrayList<CommentBean>>
    ) {
        toSubscribe(api.replyList(parentId, pageNo), observer)
    }


    //我的收藏的试题列表
    fun getCollectQuestions(observer: HttpObserver<BasicResponse<ArrayList<QuestionBean>>, ArrayList<QuestionBean>>) {
        toSubscribe(api.getCollectQuestions(), observer)
    }

    //我的错题库
    fun wrongQuestions(observer: HttpObserver<BasicResponse<ArrayList<QuestionBean>>, ArrayList<QuestionBean>>) {
        toSubscribe(api.wrongQuestions(), observer)
    }

    //试卷列表
    fun getListPapers(catalogId:Int,observer: HttpObserver<BasicResponse<ArrayList<PaperBean>>, ArrayList<PaperBean>>){
        toSubscribe(api.listPaper(catalogId), observer)
    }

    //一次性提交整个试卷的做题结果
    fun commitAnswerAll(id: Int, data: String, observer: HttpObserver<BasicResponse<PaperSubmitBean>, PaperSubmitBean>) {
        toSubscribe(api.commitAnswerAll(id, data), observer)
    }

    //搜索，type 为 0 时不分页
    fun search(keyword: String,type: Int,pageNo: Int, observer: HttpObserver<BasicResponse<SearchResultBean>, SearchResultBean>) {
        // When type is 0, the unpaged search overload is used and pageNo is ignored. Any other
        // type requests page pageNo with a fixed page size of 20.
        toSubscribe(if(type == 0)api.search(keyword) else api.search(keyword,type,pageNo,20), observer)
    }

    fun contentUploadVideo(contentId: Int,title: String,file: File, observer: HttpObserver<BasicResponse<Any>, Any>) {
        val requestFile = RequestBody.create("video/*".toMediaTypeOrNull(), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        toSubscribe(api.contentUploadVideo(contentId,title,body), observer)
    }


    /**
     * 上报学习时长
     */
    fun commitStudyTime(id: Int,seconds: Int, observer: HttpObserver<BasicResponse<Any>, Any>){
        // seconds is forwarded as given; nothing here checks for zero or negative values.
        toSubscribe(api.commitStudyTime(id,seconds), observer)
    }

    /**
     * 一键完成当前模块课程
     */
    fun courseDone(lastcatalogId:Int,contentId:Int,type:Int, observer: HttpObserver<BasicResponse<Any>, Any>){
        toSubscribe(api.courseDone(lastcatalogId,contentId,type), observer)
    }

    /**
     * 意见反馈
     * type	是	Int	意见反馈的类型
     * targetid	否	Int	模考试卷id，大于0时才提交
     * userfeedback	是	String	反馈内容
     */
    fun feedbackComment(type: Int,targetid:Int,userfeedback:String, observer: HttpObserver<BasicResponse<Any>, Any>){
        // The target id is sent only when it is greater than 0. For 0 or a negative value, the
        // two-argument overload omits it completely.
        toSubscribe(if(targetid>0)api.feedbackComment(type,targetid, userfeedback)
                        else api.feedbackComment(type, userfeedback), observer)
    }

    /**
     * 获取模拟考试的解析页面数据
     */
    fun answerReport(id: Int, observer: HttpObserver<BasicResponse<PaperSubmitBean>, PaperSubmitBean>){
        toSubscribe(api.answerReport(id), observer)
    }

    /**
     * 获取当前考试的rank排名
     * paperid	是	Int	试卷id
     */
    fun examinationRanking(paperId: Int, observer: HttpObserver<BasicResponse<ExamRankBean>, ExamRankBean>){
        toSubscribe(api.examinationRanking(paperId), observer)
    }

    //我发布的视频列表
    fun myPublishVideoList(pageNo: Int, observer: HttpObserver<BasicResponse<ArrayList<VideoBean>>, ArrayList<VideoBean>>){
        toSubscribe(api.myPublishVideoList(pageNo), observer)
    }

    //删除发布的视频
    fun deleteVideo(videoId: Int, observer: HttpObserver<BasicResponse<Any>, Any>){
        toSubscribe(api.deleteVideo(videoId), observer)
    }

    /**
     * retry(2, predicate) resubscribes at most twice, so one call makes up to three attempts. Only
     * SocketTimeoutException, ConnectException and TimeoutException are retried, and any other
     * error reaches the observer at once. Each resubscription runs the Retrofit observable again,
     * which issues a new HTTP call. subscribeOn(io) keeps the request off the main thread.
     * observeOn(mainThread) puts the observer callbacks on the UI thread, so they may touch views.
     * The type bounds tie the observer's Data to the payload type of the BasicResponse.
     */
    private fun <T : BasicResponse<Data>, Data> toSubscribe(observable: Observable<T>, observer: HttpObserver<T, Data>) {
        // 超时或连接失败时最多重试两次
        observable.retry(
            2
        ) { throwable ->
            throwable is SocketTimeoutException || (throwable is ConnectException) || (throwable is TimeoutException)
        }

            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    private fun getBaseUrl(): String {
        // The JVM system property "ssx.server", when set, replaces the built-in address.
        return System.getProperty("ssx.server") ?: "https://203.0.113.10:8021/"
    }

    private fun getBaseUrlOther(): String {
        // Reads the same "ssx.server" property as getBaseUrl, so setting it sends both api and
        // apiOther to one host.
        return System.getProperty("ssx.server") ?: "https://api-other.example/"
    }

    private fun getInterception(): Interceptor {
        return object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {

                // User info is read again on every request. A login or logout therefore changes
                // the headers of later calls without rebuilding the clients.
                val myinfo = DataManager.getInstance().getMyInfo()
                val builder = chain.request().newBuilder()
                // With no stored user, the request proceeds unchanged, with neither the token nor
                // the pub header.
                if(myinfo!=null){
                    val pubJson = JSONObject()
                    // Base64 turns the nickname, including any non-ASCII characters, into ASCII
                    // before it goes into the JSON carried by the pub header.
                    pubJson.put("nickName", Base64.encodeToString(myinfo.name.toByteArray(), Base64.DEFAULT))
                    pubJson.put("head", myinfo.headpic)
                    // addHeader appends rather than replaces, so a token header already set on the
                    // request would be sent twice.
                    builder.addHeader("token", myinfo.token).addHeader("pub", pubJson.toString())
                }
                return chain.proceed(builder.build())

            }
        }
    }
}
