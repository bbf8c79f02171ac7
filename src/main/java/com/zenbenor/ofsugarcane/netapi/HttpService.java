/*
 * Retrofit declarations of the machine backend, each returning a Flowable of the JSON body that
 * Gson decodes. HttpUtils.provideHttpService builds the implementation against the current base
 * URL. Most callers pass the Flowable to HttpUtils.rxNet, which reads the body's success flag to
 * choose between onNext and onNoMatch. Bodies go as JSON, @Field values as URL-encoded form
 * fields, and files as multipart parts.
 */
package com.zenbenor.ofsugarcane.netapi;

import com.zenbenor.ofsugarcane.data.bean.Ads;
import com.zenbenor.ofsugarcane.data.bean.AppUrl;
import com.zenbenor.ofsugarcane.data.bean.CashFlow;
import com.zenbenor.ofsugarcane.data.bean.MachineCleanRecord;
import com.zenbenor.ofsugarcane.data.bean.MachineCleanSetting;
import com.zenbenor.ofsugarcane.data.bean.MachineFault;
import com.zenbenor.ofsugarcane.data.bean.MachineInfo;
import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch;
import com.zenbenor.ofsugarcane.data.bean.MqttBody;
import com.zenbenor.ofsugarcane.data.bean.NuPayment;
import com.zenbenor.ofsugarcane.data.bean.NuRefund;
import com.zenbenor.ofsugarcane.data.bean.NuSale;
import com.zenbenor.ofsugarcane.data.bean.Order;
import com.zenbenor.ofsugarcane.data.bean.PayQRCode;
import com.zenbenor.ofsugarcane.data.bean.PickUpCode;
import com.zenbenor.ofsugarcane.data.bean.ProductPrice;
import com.zenbenor.ofsugarcane.data.bean.RealmOrder;
import com.zenbenor.ofsugarcane.data.bean.Response;
import com.zenbenor.ofsugarcane.data.bean.VersionInfo;
import com.zenbenor.ofsugarcane.service.AutoSyncService;

import java.util.ArrayList;

import io.reactivex.Flowable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Machine API (base URL: SP "api_base_url"). Paths are relative to the base URL.
 */
public interface HttpService {

    /**
     * The machine number goes as a form field, not as JSON, and the answer carries the machine's
     * info.
     */
    @FormUrlEncoded
    @POST("machine/active")
    Flowable<Response<MachineInfo>> activeMachine(@Field("machineNo") String machineNo);

    /**
     * The request type is nested in AutoSyncService, which builds it.
     */
    @POST("machine/temperature")
    Flowable<Response<Object>> uploadMachineTemp(@Body AutoSyncService.MachineTempRequest request);

    /**
     * The machine number goes in the query string while the price list is the JSON body.
     */
    @POST("product/price")
    Flowable<Response<Object>> updateProductPrice(@Query("machineNo") String machineNo, @Body ArrayList<ProductPrice> prices);

    /**
     * The same query form as updateProductPrice, but a GET that returns the machine's product
     * list.
     */
    @GET("product/list")
    Flowable<Response<ArrayList<ProductPrice>>> getMachineProduct(@Query("machineNo") String machineNo);

    /**
     * Posts the local price list and receives a price list back in the same request.
     */
    @POST("product/sync")
    Flowable<Response<ArrayList<ProductPrice>>> getListProductPrice(@Body ArrayList<ProductPrice> prices);

    @POST("paytype")
    Flowable<Response<MachinePayTypeSwitch>> getLatestPaymentType(@Body MachinePayTypeSwitch payType);

    @POST("clean/setting")
    Flowable<Response<MachineCleanSetting>> getLatestCleanSetting(@Body MachineCleanSetting setting);

    @POST("clean/record")
    Flowable<Response<Object>> uploadOperationRecord(@Body MachineCleanRecord record);

    /**
     * Both feedback calls post the same MqttBody shape: the first asks for the stored state of a
     * message, the second records it.
     */
    @POST("mqtt/feedback/check")
    Flowable<Response<MqttBody>> checkMqttFeedback(@Body MqttBody body);

    @POST("mqtt/feedback")
    Flowable<Response<MqttBody>> updateMqttFeedback(@Body MqttBody body);

    @POST("pay/qrcode")
    Flowable<Response<PayQRCode>> getOnlinePayQrCode(@Body Order order);

    /**
     * Only the trade number keys this lookup; nothing else is sent.
     */
    @GET("pay/result")
    Flowable<Response<Boolean>> getOnlinePayResult(@Query("machineTradeNo") String machineTradeNo);

    @POST("order/result")
    Flowable<Response<Boolean>> uploadBillResult(@Body RealmOrder order);

    /**
     * The whole Order is posted here, as with pay/qrcode, and the answer is a PickUpCode.
     */
    @POST("pickup/check")
    Flowable<Response<PickUpCode>> checkPickUpCodeByUserId(@Body Order order);

    /**
     * Form-encoded, like activeMachine: only the trade number is sent.
     */
    @FormUrlEncoded
    @POST("pickup/confirm")
    Flowable<Response<Object>> confirmPickUpCodeFormal(@Field("machineTradeNo") String machineTradeNo);

    @POST("pickup/result")
    Flowable<Response<Object>> updatePickUpBillResult(@Body Order order);

    @POST("fault")
    Flowable<Response<String>> uploadMachineFault(@Body MachineFault fault);

    /**
     * All sales go as one JSON list in a single request.
     */
    @POST("sale")
    Flowable<Response<Boolean>> uploadSale(@Body ArrayList<NuSale> sales);

    /**
     * A single int form field.
     */
    @FormUrlEncoded
    @POST("cup/amount")
    Flowable<Response<Boolean>> uploadCupAmount(@Field("cupAmount") int cupAmount);

    @POST("payment")
    Flowable<Response<Boolean>> uploadPayment(@Body NuPayment payment);

    @POST("refund")
    Flowable<Response<Object>> uploadRefund(@Body NuRefund refund);

    /**
     * Sends a list of refunds, where uploadRefund sends one.
     */
    @POST("refund/list")
    Flowable<Response<Boolean>> updateRefund(@Body ArrayList<NuRefund> refunds);

    @POST("cashflow")
    Flowable<Response<Object>> uploadCashFlow(@Body CashFlow cashFlow);

    @GET("ads")
    Flowable<Response<ArrayList<Ads>>> getAds(@Query("machineId") String machineId);

    /**
     * The banner list arrives as a JSON string inside data; MainModel parses it into BannerData.
     */
    @GET("banner")
    Flowable<Response<String>> getBannerList();

    /** Not wrapped in Response. */
    @GET("app/url")
    Flowable<AppUrl> getAppUrl();

    /**
     * Used by SettingModel and by the remote update command; both read VersionInfo.vsCode for the
     * comparison.
     */
    @GET("app/version")
    Flowable<Response<VersionInfo>> checkNewVersion();

    /**
     * The file is one part and the machine number another; the caller builds the RequestBody for
     * the text part.
     */
    @Multipart
    @POST("upload/realm")
    Flowable<Response<Object>> uploadRealmFile(@Part MultipartBody.Part file, @Part("machineNo") RequestBody machineNo);

    /**
     * The same multipart shape as uploadRealmFile, plus a timestamp text part.
     */
    @Multipart
    @POST("upload/screenshot")
    Flowable<Response<Object>> uploadScreenshot(@Part MultipartBody.Part file, @Part("machineNo") RequestBody machineNo,
                                                @Part("timestamp") RequestBody timestamp);

    /**
     * Only the file part; the log upload names it "logFile" and deletes the zip only when success
     * is true.
     */
    @Multipart
    @POST("upload/log")
    Flowable<Response<Object>> uploadMachineLogFile(@Part MultipartBody.Part file);
}
