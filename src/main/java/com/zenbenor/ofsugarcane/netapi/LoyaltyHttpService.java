package com.zenbenor.ofsugarcane.netapi;

import com.zenbenor.ofsugarcane.data.bean.ApiResponse;
import com.zenbenor.ofsugarcane.data.bean.GetUserRequest;
import com.zenbenor.ofsugarcane.data.bean.Response;
import com.zenbenor.ofsugarcane.data.bean.TransactionRequest;
import com.zenbenor.ofsugarcane.data.bean.UserData;

import io.reactivex.Flowable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Loyalty API (base URL: SP "loyalty_base_url"); HttpUtils adds the bearer token.
 */
public interface LoyaltyHttpService {

    /** Finds the user by phone number, or creates one (status_code 201). */
    @POST("users")
    Flowable<ApiResponse<UserData>> getUser(@Body GetUserRequest request);

    /**
     * Answers with Response, while getUser answers with ApiResponse; rxNet reads success from
     * either.
     */
    @POST("transactions")
    Flowable<Response<Object>> uploadTransaction(@Body TransactionRequest request);
}
