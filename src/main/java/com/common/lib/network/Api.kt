/*
 * Maps the app's HTTP endpoints onto a Retrofit service interface: each method names a POST path
 * and returns an RxJava Observable that emits the server's BasicResponse wrapper around a typed
 * payload, issuing the request only when subscribed. Every @Query argument is encoded into the URL
 * query string rather than a request body, so even these POST calls carry their data in the URL.
 * Several paths are declared more than once with fewer query parameters, so callers can omit
 * trailing fields. The two @Multipart methods send a file as a multipart part alongside any query
 * values.
 */
package com.common.lib.network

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

import io.reactivex.rxjava3.core.Observable

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface Api {

    /**
     * Full login form: telephone and code plus the third-party fields type, thirdId, unionId, nick
     * and headpic, sent to the same path as the two-argument overload below.
     */
    @POST("ssx_server_api/app/loginbytel")
    fun loginByMobile(@Query("telephone") telephone: String,
                      @Query("code") code: String,
                      @Query("type") type: Int,
                      @Query("thirdId") thirdId: String,
                      @Query("unionId") unionId: String,
                      @Query("nick") nickName: String,
                      @Query("headpic") headPic: String): Observable<BasicResponse<UserBean>>

    /**
     * Same loginbytel path, but only telephone and code are sent, so the third-party keys are
     * absent from the URL.
     */
    @POST("ssx_server_api/app/loginbytel")
    fun loginByMobile(@Query("telephone") telephone: String,
                      @Query("code") code: String): Observable<BasicResponse<UserBean>>

    /**
     * Payload is typed Any, so callers can only act on the response wrapper's status, not on any
     * returned data.
     */
    @POST("ssx_server_api/app/sendvalidcode")
    fun sendValidCode(@Query("telephone") telephone: String): Observable<BasicResponse<Any>>

    @POST("ssx_server_api/app/loginbythird")
    fun loginByThird(@Query("type") type: Int, @Query("thirdId") thirdId: String, @Query("unionId") unionId: String,
                     @Query("nick") nickName: String?, @Query("headpic") headPic: String?): Observable<BasicResponse<UserBean>>

    /**
     * updateAvatar and updateNick both post to updateuserinfo with userId and differ only in which
     * field key, face or nickName, accompanies it.
     */
    @POST("ssx_server_api/app/updateuserinfo")
    fun updateAvatar(@Query("userId") userId: Int, @Query("face") url: String): Observable<BasicResponse<UserBean>>

    @POST("ssx_server_api/app/updateuserinfo")
    fun updateNick(@Query("userId") userId: Int, @Query("nickName") nickName: String): Observable<BasicResponse<UserBean>>

    /**
     * Same updateuserinfo path, but with no query parameters at all and the payload discarded as
     * Any.
     */
    @POST("ssx_server_api/app/updateuserinfo")
    fun updateUserInfo(): Observable<BasicResponse<Any>>

    /**
     * The home index returns CollegeBean groups; homeListVideos below pages one group's videos by
     * collegeId and pageNo.
     */
    @POST("api/home/index")
    fun homeVideos(): Observable<BasicResponse<ArrayList<CollegeBean>>>

    @POST("api/home/listvideo")
    fun homeListVideos(@Query("collegeId") collegeId: Int, @Query("pageNo") pageNo: Int): Observable<BasicResponse<ArrayList<VideoBean>>>

    @POST("api/home/play")
    fun playVideo(@Query("id") videoId: Int): Observable<BasicResponse<Any>>

    /**
     * Keyword-only search; the four-argument overload further down uses the same path and adds
     * type, pageNo and pageSize for paged, filtered results.
     */
    @POST("api/home/search")
    fun search(@Query("keyword") keyword: String): Observable<BasicResponse<SearchResultBean>>

    @POST("api/home/configs")
    fun homeConfigs(): Observable<BasicResponse<ArrayList<HomeConfigBean>>>

    /**
     * The type code together with targetId identifies what was shared; the response body is
     * ignored as Any.
     */
    @POST("api/home/share")
    fun homeShare(@Query("type") type: Int, @Query("targetId") targetId: Int): Observable<BasicResponse<Any>>

    @POST("api/home/search")
    fun search(@Query("keyword") keyword: String, @Query("type") type: Int,
               @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int):
            Observable<BasicResponse<SearchResultBean>>


    /**
     * Paged list of the current user's published videos, one page per pageNo.
     */
    @POST("api/central/myVideolist")
    fun myPublishVideoList(@Query("pageNo") pageNo: Int): Observable<BasicResponse<ArrayList<VideoBean>>>

    /**
     * contentId and title travel as query parameters, while the video itself is the only multipart
     * part of the body.
     */
    @Multipart
    @POST("api/content/uploadvideo")
    fun contentUploadVideo(@Query("contentId") contentId: Int, @Query("title") title: String,
                           @Part file: MultipartBody.Part?): Observable<BasicResponse<Any>>

    /**
     * Generic upload whose payload comes back typed as a String.
     */
    @Multipart
    @POST("api/file/upload")
    fun fileUpload(@Part file: MultipartBody.Part?): Observable<BasicResponse<String>>

    @POST("api/course/list")
    fun myCourseList(): Observable<BasicResponse<ArrayList<MyCourseBean>>>

    @POST("api/content/deletevideo")
    fun deleteVideo(@Query("videoId") id: Int): Observable<BasicResponse<Any>>

    /**
     * addCourse sends the key certificateID, whereas deleteCourse sends the key id, so each call
     * expects a different identifier.
     */
    @POST("api/course/add")
    fun addCourse(@Query("certificateID") id: Int): Observable<BasicResponse<Any>>

    @POST("api/course/remove")
    fun deleteCourse(@Query("id") id: Int): Observable<BasicResponse<Any>>

    @POST("api/course/detail")
    fun courseDetail(@Query("catalogId") id: Int): Observable<BasicResponse<MyStudyCourseDetailBean>>

    @POST("api/course/start")
    fun startStudy(@Query("id") id: Int): Observable<BasicResponse<Any>>

    /**
     * Reports study time for the record id; the value is sent under the key seconds.
     */
    @POST("api/course/committime")
    fun commitStudyTime(@Query("id") id: Int,@Query("seconds") studyTime: Int): Observable<BasicResponse<Any>>

    /**
     * Marks a course step complete, sending the last catalog reached, the content id and a type
     * code in one request.
     */
    @POST("api/course/done")
    fun courseDone(@Query("lastcatalogId") lastCatalogId: Int, @Query("contentId") contentId: Int,
                   @Query("type") type: Int): Observable<BasicResponse<Any>>

    @POST("api/content/famousvideos")
    fun famousVideos(@Query("catalogId") id: Int): Observable<BasicResponse<ArrayList<VideoBean>>>

    @POST("api/study/catalogs")
    fun studyCatalogs(): Observable<BasicResponse<ArrayList<CourseBean>>>

    /**
     * Fetches questions by catalogId; contentQuestions below fetches them by contentId, and both
     * yield QuestionBean lists.
     */
    @POST("api/content/catalogId/questions")
    fun catalogQuestions(@Query("catalogId") catalogId: Int): Observable<BasicResponse<ArrayList<QuestionBean>>>

    @POST("api/content/questions")
    fun contentQuestions(@Query("contentId") contentId: Int): Observable<BasicResponse<ArrayList<QuestionBean>>>

    @POST("api/content/videos")
    fun contentVideos(@Query("contentId") contentId: Int): Observable<BasicResponse<ArrayList<VideoBean>>>

    /**
     * Wrong-answer and favorite question lists both use v2 favorite paths and take no parameters.
     */
    @POST("api/favorite/v2/wrongquestion")
    fun wrongQuestions(): Observable<BasicResponse<ArrayList<QuestionBean>>>

    @POST("api/content/question")
    fun questionDetail(@Query("questionId") questionId: Int): Observable<BasicResponse<QuestionBean>>

    @POST("api/favorite/v2/list")
    fun getCollectQuestions(): Observable<BasicResponse<ArrayList<QuestionBean>>>

    @POST("api/favorite/add")
    fun collectQuestion(@Query("questionId") questionId: Int): Observable<BasicResponse<Any>>

    /**
     * Adding a favorite sends questionId, but removal sends the key id, filled from collectId.
     */
    @POST("api/favorite/del")
    fun cancelCollect(@Query("id") collectId: Int): Observable<BasicResponse<Any>>

    /**
     * thumbUp and removeThumbUp take the same type and contentId pair, so toggling a like calls
     * one or the other with identical arguments.
     */
    @POST("api/comment/revokethumbup")
    fun removeThumbUp(@Query("type") type: Int, @Query("contentId") id: Int): Observable<BasicResponse<Any>>

    @POST("api/comment/thumbup")
    fun thumbUp(@Query("type") type: Int, @Query("contentId") id: Int): Observable<BasicResponse<Any>>

    /**
     * Full comment call. parentId and replayId position the comment within a thread, and the Int
     * payload is returned by the server. The two overloads below drop replayId, then parentId as
     * well, leaving those keys out of the URL.
     */
    @POST("api/comment/comment")
    fun comment(@Query("contentType") contentType: Int, @Query("contentId") id: Int,
                @Query("comment") comment: String, @Query("parentId") parentId: Int, @Query("replayId") replayId: Int):
            Observable<BasicResponse<Int>>

    @POST("api/comment/comment")
    fun comment(@Query("contentType") contentType: Int, @Query("contentId") id: Int,
                @Query("comment") comment: String, @Query("parentId") parentId: Int):
            Observable<BasicResponse<Int>>

    @POST("api/comment/comment")
    fun comment(@Query("contentType") contentType: Int, @Query("contentId") id: Int,
                @Query("comment") comment: String):
            Observable<BasicResponse<Int>>

    /**
     * Pages comments for a contentType and contentId pair; replyList below pages the replies under
     * a single parentId.
     */
    @POST("api/comment/list")
    fun commentList(@Query("contentType") contentType: Int, @Query("contentId") id: Int,
                    @Query("pageNo") pageNo: Int): Observable<BasicResponse<ArrayList<CommentBean>>>

    @POST("api/comment/listReplay")
    fun replyList(@Query("parentId") parentId: Int,
                  @Query("pageNo") pageNo: Int): Observable<BasicResponse<ArrayList<CommentBean>>>

    /**
     * Feedback tied to a target sends type, targetid and the text; the overload below omits
     * targetid.
     */
    @POST("api/feedback/comment")
    fun feedbackComment(@Query("type") type: Int, @Query("targetid") id: Int,
                        @Query("userfeedback") content: String): Observable<BasicResponse<Any>>

    @POST("api/feedback/comment")
    fun feedbackComment(@Query("type") type: Int,
                        @Query("userfeedback") content: String): Observable<BasicResponse<Any>>

    @POST("api/content/examinationRanking")
    fun examinationRanking(@Query("paperId") id: Int): Observable<BasicResponse<ExamRankBean>>

    @POST("api/content/listpaper")
    fun listPaper(@Query("catalogId") catalogId: Int): Observable<BasicResponse<ArrayList<PaperBean>>>

    /**
     * Submits a paper's answers together. data is nullable, and when it is null the data key is
     * omitted from the URL.
     */
    @POST("api/content/commitanswerAll")
    fun commitAnswerAll(@Query("id") paperId: Int, @Query("data") data: String?): Observable<BasicResponse<PaperSubmitBean>>

    /**
     * Returns the same PaperSubmitBean shape as commitAnswerAll, looked up by id.
     */
    @POST("api/content/answerReport")
    fun answerReport(@Query("id") id: Int): Observable<BasicResponse<PaperSubmitBean>>

    @POST("api/content/paperquestions")
    fun paperQuestions(@Query("id") id: Int): Observable<BasicResponse<ArrayList<QuestionBean>>>

    @POST("api/ad/getByLocation")
    fun getAdByLocation(@Query("locationId") locationId: Int): Observable<BasicResponse<ArrayList<AdvertBean>>>

    /**
     * Sends one practice answer, as a string, for a single question.
     */
    @POST("api/content/practice")
    fun contentPractice(@Query("questionId") id: Int, @Query("answer") answer: String): Observable<BasicResponse<Any>>

    @POST("api/content/questionContent")
    fun questionContent(@Query("questionId") id: Int): Observable<BasicResponse<CourseContentBean>>

    @POST("api/content/list")
    fun contentList(@Query("catalogId") catalogId: Int): Observable<BasicResponse<ArrayList<CourseContentBean>>>

    @POST("api/content/questionDetail")
    fun contentDetail(@Query("id") id: Int): Observable<BasicResponse<CourseContentBean>>

    /**
     * Starts answering with both catalogId and id, returning a StartAnswerBean.
     */
    @POST("api/content/startAnswer")
    fun startAnswer(@Query("catalogId") catalogId: Int, @Query("id") id: Int): Observable<BasicResponse<StartAnswerBean>>

    @POST("api/content/random/questions")
    fun randomQuestions(@Query("catalogId") catalogId: Int): Observable<BasicResponse<ArrayList<QuestionBean>>>
}
