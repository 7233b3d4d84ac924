/*
 * Builds Retrofit proxies for the server's REST interfaces and sets up the app's default Realm
 * database. Each getter makes its proxy on first use from one of two private builders and keeps it
 * in a static field for later calls. getRetrofit serves the main API through
 * RxErrorHandlingCallAdapterFactory, and getUploadRetrofit serves the upload host through the
 * plain RxJava adapter. The rk.server system property, read while a builder runs, replaces either
 * base address. initAppConfit should run before anything opens Realm through the default
 * configuration.
 */
package com.dalbetia.rkserverapi;

import android.content.Context;

import com.google.gson.Gson;
import com.dalbetia.rkserverapi.api.OrderApi;
import com.dalbetia.rkserverapi.api.PayApi;
import com.dalbetia.rkserverapi.api.UeApi;
import com.dalbetia.rkserverapi.api.UploadApi;
import com.dalbetia.rkserverapi.api.UserApi;
import com.dalbetia.rkserverapi.content.RKInterceptor;
import com.dalbetia.rkserverapi.content.RxErrorHandlingCallAdapterFactory;
import com.dalbetia.rkserverapi.content.ServerApiModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RKServerApi {

    public static final String SERVICE_ID = "02";//业务ID

    private static final String BASE_URL = "http://api.service.example:7190";
    private static final String UPLOAD_URL = "http://files.service.example";
    //系统属性rk.server设置时，两个地址都换成它(本地服务器)
    private static final String SERVER_PROPERTY = "rk.server";

    /**
     * Each proxy stays null until its getter's first call, and only that getter assigns it, so
     * setting rk.server after a proxy exists does not move that proxy to the new server.
     */
    private static UserApi userApi;
    private static UeApi ueApi;
    private static OrderApi orderApi;
    private static UploadApi uploadApi;
    private static PayApi payApi;

    /**
     * Builds a new OkHttpClient on every call. The logging interceptor is added first, so it runs
     * outermost and logs the request line before RKInterceptor can change the request.
     */
    private static Retrofit getRetrofit(String base_url) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(new RKInterceptor())
                .connectTimeout(5, TimeUnit.SECONDS)
                .build();
        // When rk.server is unset, getProperty returns the address that was passed in, so
        // getRetrofit(BASE_URL) resolves endpoint paths against BASE_URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER_PROPERTY, base_url))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit;
    }

    /**
     * Matches getRetrofit except for the upload address and RxJavaCallAdapterFactory, so upload
     * Observables are not wrapped by RxErrorHandlingCallAdapterFactory.
     */
    private static Retrofit getUploadRetrofit() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(new RKInterceptor())
                .connectTimeout(5, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER_PROPERTY, UPLOAD_URL))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit;
    }

    /**
     * Double-checked creation: the outer null test avoids locking once the proxy exists, and the
     * inner test stops a thread that waited on the lock from building a second proxy.
     */
    public static UserApi getUserApi(Context context) {
        if (userApi == null) {
            synchronized (UserApi.class) {
                if (userApi == null) {
                    userApi = getRetrofit(BASE_URL).create(UserApi.class);
                }
            }
        }
        return userApi;
    }

    public static UeApi getUeApi(Context context) {
        if (ueApi == null) {
            synchronized (UeApi.class) {
                if (ueApi == null) {
                    ueApi = getRetrofit(BASE_URL).create(UeApi.class);
                }
            }
        }
        return ueApi;
    }

    public static PayApi getPayApi(Context context) {
        if (payApi == null) {
            synchronized (UeApi.class) {
                if (payApi == null) {
                    payApi = getRetrofit(BASE_URL).create(PayApi.class);
                }
            }
        }
        return payApi;
    }

    public static OrderApi getOrderApi(Context context) {
        if (orderApi == null) {
            synchronized (OrderApi.class) {
                if (orderApi == null) {
                    orderApi = getRetrofit(BASE_URL).create(OrderApi.class);
                }
            }
        }
        return orderApi;
    }

    public static UploadApi getUploadApi(Context context) {
        if (uploadApi == null) {
            synchronized (UploadApi.class) {
                if (uploadApi == null) {
                    // Only this getter builds from getUploadRetrofit.
                    uploadApi = getUploadRetrofit().create(UploadApi.class);
                }
            }
        }
        return uploadApi;
    }

    /**
     * 初始化app级别数据库
     */
    public static void initAppConfit(Context context) {
        // Realm.init must run before the configuration builder below, because the builder needs
        // Realm to be initialized.
        Realm.init(context);
        // With deleteRealmIfMigrationNeeded, an existing app.realm whose schema does not match
        // version 3 and the listed modules is deleted and recreated empty rather than migrated, so
        // schema changes drop local data. Combining the default module with ServerApiModule puts
        // both sets of model classes in this one file.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(3)
                .name("app.realm")
                .deleteRealmIfMigrationNeeded()
                .modules(Realm.getDefaultModule(), new ServerApiModule())
                .build();
        // Realm.getDefaultInstance() then opens app.realm with these settings.
        Realm.setDefaultConfiguration(config);
    }
}
