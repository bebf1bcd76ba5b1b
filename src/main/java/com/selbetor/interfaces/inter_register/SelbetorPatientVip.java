/*
 * Declares Retrofit endpoints for a patient's record files, chat records, health history,
 * medication entries and re-examination appointments. Each method returns a Call, and no request
 * is sent until the caller executes or enqueues it. Every method takes the Authorization header
 * value as its first argument, so a token must be at hand before any request is built. Creates and
 * updates send the model object as the body, converted by the Retrofit instance's converter. Reads
 * pick records by patient id, doctor id or hid, in the path or in the query.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.ChatRecord;
import com.selbetor.model.domain.model.PHHFile;
import com.selbetor.model.domain.model.PatientHealthHistory;
import com.selbetor.model.domain.model.Pill;
import com.selbetor.model.domain.model.ReExamDating;
import com.selbetor.model.domain.model.ResultPassHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Relative paths resolve against the base URL of the Retrofit instance that creates this
 * interface.
 */
public interface SelbetorPatientVip {

    /**
     * The list call below returns files without their content, so a caller that needs the content
     * fetches each file by hid afterwards.
     */
    @POST("patient/phhf")
    Call<ResultPassHelper> createPHHFile(@Header("Authorization") String authorization,
                                         @Body PHHFile phhFile);
    //列表显示内容，不带文件
    @GET("patient/phhf/{patientId}")
    Call<List<PHHFile>> listPHHFileBrief(@Header("Authorization") String authorization,@Path("patientId") String patientId);

    //根据病历的hid获取病历
    @GET("patient/phhf/f/{hid}")
    Call<PHHFile> getPHHFile(@Header("Authorization") String authorization,@Path("hid") Long hid);

    /**
     * Shares the patient/phhf/ prefix with the list call, but its segment is a record hid rather
     * than a patient id, and a null hid cannot fill the path.
     */
    @DELETE("patient/phhf/{hid}")
    Call<ResultPassHelper> deletePHHFile(@Header("Authorization") String authorization,@Path("hid") Long hid);

    /**
     * Creation and the update below send the same ChatRecord body and differ only in verb, POST
     * here and PUT there.
     */
    @POST("patient/cr")
    Call<ResultPassHelper> createChatReocrd(@Header("Authorization") String authorization,
                                            @Body ChatRecord chatRecord);

    @GET("patient/cr/{patientId}")
    Call<List<ChatRecord>> listChatRecord(@Header("Authorization") String authorization,@Path("patientId") String patientId);

    @PUT("patient/cr")
    Call<ResultPassHelper> updateChatRecord(@Header("Authorization") String authorization,
                                            @Body ChatRecord chatRecord);


    @POST("patient/phh")
    Call<ResultPassHelper> createPatientHealthHistory(@Header("Authorization") String authorization,
                                                      @Body PatientHealthHistory patientHealthHistory);

    //返回一条记录，不做成列表
    @GET("patient/phh/{patientId}")
    Call<PatientHealthHistory> getPatientHealthHistory(@Header("Authorization") String authorization, @Path("patientId") String patientId);

    @PUT("patient/phh")
    Call<ResultPassHelper> updatePatientHealthHistory(@Header("Authorization") String authorization,
                                                      @Body PatientHealthHistory patientHealthHistory);

    /**
     * Same body and verb as updatePatientHealthHistory, but the extra doc segment sends it to a
     * separate route.
     */
    @PUT("patient/phh/doc")
    Call<ResultPassHelper> doctorUpdatePHH(@Header("Authorization") String authorization,
                                           @Body PatientHealthHistory patientHealthHistory);

    //藥物记录
    @POST("patient/pill")
    Call<ResultPassHelper> createPill(@Header("Authorization") String authorization,
                                      @Body Pill pill);

    /**
     * The patient id is URL-encoded into the path, so reserved characters stay inside one segment.
     */
    @GET("patient/pill/{patientId}")
    Call<List<Pill>> getPills(@Header("Authorization") String authorization,
                              @Path("patientId") String patientId);

    /**
     * Deletes by hid, the record key, not by the patient id that getPills uses.
     */
    @DELETE("patient/pill/{hid}")
    Call<ResultPassHelper> deletePill(@Header("Authorization") String authorization,@Path("hid") Long hid);

    @PUT("patient/pill")
    Call<ResultPassHelper> updatePill(@Header("Authorization") String authorization,
                                      @Body Pill pill);

    //复诊安排-----------------------------------------------------------------------------------------------------
    @GET("patient/dating/lastest/{doctorId}")
    Call<List<ReExamDating>> lastestDating(@Header("Authorization") String authorization,
                                           @Path("doctorId") String doctorId);

    @POST("patient/dating")
    Call<ResultPassHelper> createDating(@Header("Authorization") String authorization,
                                        @Body ReExamDating dating);

    /**
     * The flag travels as a query parameter literally named Boolean, and passing null leaves it
     * off the URL.
     */
    @GET("patient/dating/{patientId}")
    Call<List<ReExamDating>> getDating(@Header("Authorization") String authorization,@Path("patientId") String patientId,@Query("Boolean") Boolean bool);


    /**
     * Each filter is an optional query value that is dropped when null, so a call with only
     * patientId sends patient/dating/query?patientId=... with no flag or doctor filter.
     */
    @GET("patient/dating/query")
    Call<List<ReExamDating>> queryDating(@Header("Authorization") String authorization,
                                         @Query("patientId") String patientId,
                                         @Query("Boolean") Boolean bool,
                                         @Query("doctorId") String doctorId);

    /**
     * Returns one ReExamDating rather than a list, and takes both ids as query values instead of
     * path segments.
     */
    @GET("patient/dating/lastest/patient")
    Call<ReExamDating> lastestPatientDating(@Header("Authorization") String authorization,
                                            @Query("doctorId") String doctorId,
                                            @Query("patientId") String patientId);
}
