/*
 * Builds and caches the Retrofit services for the machine API and the loyalty API, and runs their
 * calls through rxNet. On every call, each provider reads its base URL from settings, adds a
 * missing trailing slash and rebuilds the service only when the URL differs from the cached one,
 * so a changed setting applies on the next call without a restart. The loyalty client adds the
 * bearer token through an interceptor. rxNet runs a call on the IO scheduler and reports to an
 * OnHttpListener on the main thread.
 */
package com.zenbenor.ofsugarcane.netapi

import com.zenbenor.ofsugarcane.data.bean.ApiResponse
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.listener.OnBaseLoadListener
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.SPUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpUtils {
    /** Settings holding the base URLs; they default to this machine. */
    const val API_BASE_URL = "api_base_url"
    /**
     * Key of the loyalty base URL setting, read the same way as API_BASE_URL.
     */
    const val LOYALTY_BASE_URL = "loyalty_base_url"
    private const val DEFAULT_URL = "http://127.0.0.1:8080/"

    private val client = OkHttpClient()
    /**
     * The interceptor reads the key from settings on each request, so a changed key applies at
     * once without rebuilding the client.
     */
    private val loyaltyClient = client.newBuilder().addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder()
            .header("Authorization", "Bearer " + SPUtil.getString(Constant.LOYALTY_API_KEY, ""))
            .build())
    }.build()

    private var apiUrl = ""
    private var apiService: HttpService? = null
    private var loyaltyUrl = ""
    private var loyaltyService: LoyaltyHttpService? = null

    /** The Retrofit instance is rebuilt only when the base URL setting has changed. */
    @Synchronized
    fun provideHttpService(): HttpService {
        val url = baseUrl(API_BASE_URL)
        // If the stored URL changes between two calls, the second call gets a new service; an
        // unchanged URL reuses the cached one.
        if (apiService == null || url != apiUrl) {
            apiService = retrofit(url, client).create(HttpService::class.java)
            apiUrl = url
        }
        return apiService!!
    }

    @Synchronized
    fun provideLoyaltyHttpService(): LoyaltyHttpService {
        val url = baseUrl(LOYALTY_BASE_URL)
        if (loyaltyService == null || url != loyaltyUrl) {
            loyaltyService = retrofit(url, loyaltyClient).create(LoyaltyHttpService::class.java)
            loyaltyUrl = url
        }
        return loyaltyService!!
    }

    private fun baseUrl(key: String): String {
        val url = SPUtil.getString(key, DEFAULT_URL)
        // Retrofit requires a base URL ending in "/", and the slash makes relative paths such as
        // "machine/active" append to the last segment instead of replacing it.
        return if (url.endsWith("/")) url else "$url/"
    }

    private fun retrofit(url: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(url)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Runs the call on the IO scheduler and answers on the main thread: onNext when the body's
     * success flag holds (or the body has none), onNoMatch when it does not, onError on failure.
     * With showLoading, loadListener gets loadStart() first and loadComplete() at the end.
     */
    @JvmOverloads
    fun <T> rxNet(
        flowable: Flowable<T>,
        listener: OnHttpListener<T>,
        loadListener: OnBaseLoadListener? = null,
        showLoading: Boolean = false
    ): Disposable {
        // Without showLoading the load listener is ignored even when one is passed.
        val loading = if (showLoading) loadListener else null
        return flowable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading?.loadStart() }
            .doFinally { loading?.loadComplete() }
            .subscribe({ data ->
                val success = when (data) {
                    is Response<*> -> data.success
                    is ApiResponse<*> -> data.success
                    else -> true
                }
                // Only Response and ApiResponse carry a flag; any other body, such as AppUrl from
                // getAppUrl, counts as success.
                if (success) listener.onNext(data) else listener.onNoMatch(data)
            }, { t ->
                MyLog.e(Constant.TAG, "rxNet onError = $t")
                // doFinally also runs when the returned Disposable is disposed, so loadComplete
                // still fires after a cancelled call, but then no listener method runs.
                listener.onError(t)
            })
    }
}
