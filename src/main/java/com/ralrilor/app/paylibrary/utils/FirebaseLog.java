package com.ralrilor.app.paylibrary.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;
import com.ralrilor.app.paylibrary.system.SystemAttribution;

/**
 * {@hide}
 * {@link #trackCreateOrderStatus(int, String, OrderBean, String)} 请求任务创建订单状态
 * {@link #trackIAPSystemPayStatus(int, String, OrderBean, String)} 请求系统支付流程状态
 * {@link #trackProductListFetchStatus(int, String, String, String)} 上报 拉取商品列表状态
 * {@link #trackDeveloperPayInvoke(String, int, String, String, String)} 上报 开发者主动请求支付回调状态
 * {@link #trackDeveloperPayStart(String, int, String, String, String)} 上报 开发者发起支付操作
 * {@link #trackCheckUpStatus(String, int, String, OrderBean, int, String)} 后台 check 状态
 *
 */
public class FirebaseLog {

    /**
     * Allowed requestFlag values for trackCheckUpStatus, sent unchanged as request_flag.
     */
    public static final String REQUEST_FLAG_PAY = "pay";
    public static final String REQUEST_FLAG_LOSE = "lose";

    /**
     * Values for the result parameter: -1 when a step begins, then 0 or 1 for its outcome.
     */
    public static final int REQUEST_RESULT_FLAG_START = -1;
    public static final int REQUEST_RESULT_FLAG_FAILED = 0;
    public static final int REQUEST_RESULT_FLAG_SUCCESS = 1;

    private FirebaseAnalytics firebaseAnalytics;

    private static FirebaseLog instance;

    /**
     * Created lazily on first call; until init(Context) succeeds, events only go to SDKLog.
     */
    public static FirebaseLog getInstance() {
        if (null == instance) {
            instance = new FirebaseLog();
        }
        return instance;
    }

    /**
     * FirebasePlatform 初始化
     * @param context  Context
     */
    public void init(Context context) {
        // Error is caught as well as Exception, so nothing propagates from init; firebaseAnalytics
        // then stays null and track only logs locally.
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        catch (Error error) {
            error.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报: 拉取商品列表状态
     *
     * result                  结果
     * valid_product_ids       有效商品ID
     * info                    附加信息
     * pay_product_type        pay_product_type
     */
    public void trackProductListFetchStatus(int result, String payProductType, String validProductIds, String info) {
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        bundle.putString("valid_product_ids", validProductIds);
        bundle.putString("info", info);
        bundle.putString("pay_product_type", payProductType);

        track("iap_fetch_products", bundle);
    }

    /**
     * 上报: 开发者主动请求支付回调状态
     *
     * result       0 失败; 1 成功
     * placement_id 支付点
     * client_id    client id
     * user_id      user id
     * info         附加信息
     */
    public void trackDeveloperPayInvoke(String placementId, int result, String clientId, String userId, String info) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("client_id", clientId);
        bundle.putString("user_id", userId);
        bundle.putInt("result", result);
        bundle.putString("info", info);

        track("iap_pay_developer_invoke", bundle);
    }

    /**
     * 上报: 开发者发起支付操作
     *
     * placement_id   支付点
     * placement_type 支付点类型
     * client_id      client id
     * user_id        用户id
     * product_id     商品ID
     *
     */
    public void trackDeveloperPayStart(String placementId, int placementType, String clientId, String userId, String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putInt("placement_type", placementType);
        bundle.putString("client_id", clientId);
        bundle.putString("user_id", userId);
        bundle.putString("product_id", productId);

        track("iap_pay_begin", bundle);
    }

    /**
     * 上报: 请求任务创建订单状态
     *
     * placement_id       支付点
     * placement_type     支付点类型
     * user_id            用户id
     * product_id         商品ID
     * product_price      商品价格
     * result             结果
     * info               附加信息
     * order_number       订单号
     */
    public void trackCreateOrderStatus(int result, String placementId, OrderBean orderBean, String info) {
        // orderBean must not be null in this and the other order-based methods, since its getters
        // are read unconditionally; client_id always comes from PaySdk.
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putInt("placement_type", orderBean.getPlacementType());
        bundle.putString("client_id", PaySdk.getClientId());
        bundle.putString("user_id", orderBean.getUserId());
        bundle.putString("product_id", orderBean.getProductId());
        bundle.putDouble("product_price", orderBean.getPrice());
        bundle.putInt("result", result);
        bundle.putString("info", info);
        bundle.putString("order_number", orderBean.getOrderNum());

        track("iap_order_create", bundle);
    }

    /**
     * 上报: 请求系统支付流程状态
     *
     * placement_id   支付点
     * placement_type 支付点类型
     * user_id        用户id
     * product_id     商品ID
     * product_price  商品价格
     * result         结果
     * info           附加信息
     * transaction_id 第三方交易id
     * order_number   订单号
     */
    public void trackIAPSystemPayStatus(int result, String placementId, OrderBean orderBean, String info) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putInt("placement_type", orderBean.getPlacementType());
        bundle.putString("client_id", PaySdk.getClientId());
        bundle.putString("user_id", orderBean.getUserId());
        bundle.putString("product_id", orderBean.getProductId());
        bundle.putDouble("product_price", orderBean.getPrice());
        bundle.putInt("result", result);
        bundle.putString("info", info);
        // The third-party order number goes out as transaction_id, while getOrderNum goes to
        // order_number.
        bundle.putString("transaction_id", orderBean.getThirdOrderNum());
        bundle.putString("order_number", orderBean.getOrderNum());

        track("iap_sys_pay", bundle);
    }

    /**
     * 上报: 后台 check 状态
     *
     * placement_id       支付点
     * placement_type     支付点类型
     * user_id            用户id
     * product_id         商品ID
     * product_price      商品价格
     * result             结果
     * info               附加信息
     * transaction_id     第三方交易id
     * order_number       订单号
     * request_flag       lose | pay
     * retry_number       重试的次数
     */
    public void trackCheckUpStatus(String requestFlag, int result, String placementId, OrderBean orderBean, int retryNumber, String info) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putInt("placement_type", orderBean.getPlacementType());
        bundle.putString("client_id", PaySdk.getClientId());
        bundle.putString("user_id", orderBean.getUserId());
        bundle.putString("product_id", orderBean.getProductId());
        bundle.putDouble("product_price", orderBean.getPrice());
        bundle.putInt("result", result);
        bundle.putInt("retry_number", retryNumber);
        bundle.putString("info", info);
        bundle.putString("transaction_id", orderBean.getThirdOrderNum());
        bundle.putString("order_number", orderBean.getOrderNum());
        bundle.putString("request_flag", requestFlag);

        track("iap_order_verify", bundle);
    }

    /**
     * 回调报告
     */
    public void trackIapCallback(int status, String placementId, OrderBean orderBean) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putString("placement_id", placementId);
        bundle.putString("client_id", PaySdk.getClientId());

        // orderBean may be null here, unlike the other order-based methods; the event then carries
        // only status, placement_id, client_id and the common fields.
        if (null != orderBean) {
            bundle.putInt("placement_type", orderBean.getPlacementType());
            bundle.putString("user_id", orderBean.getUserId());
            bundle.putString("product_id", orderBean.getProductId());
            bundle.putDouble("product_price", orderBean.getPrice());
            bundle.putString("transaction_id", orderBean.getThirdOrderNum());
            bundle.putString("order_number", orderBean.getOrderNum());
        }

        track("iap_pay_end", bundle);
    }

    /**
     * 上报具体流程
     *
     * @param eventName  String 事件名
     * @param bundle     Bundle 事件对应的参数
     */
    private void track(String eventName, Bundle bundle) {
        // A null bundle is tolerated so the common fields are always attached.
        if (null == bundle) {
            bundle = new Bundle();
        }

        // Common fields are added last, so they overwrite any caller key with the same name, such
        // as app_id.
        bundle.putString("pay_sdk_version_name", SystemAttribution.SDK_VERSION);
        bundle.putString("app_id", PaySdk.getAppId());
        // Sandbox mode is reported as "Gray", the same label used by the *_GRAY hosts in
        // SystemAttribution.
        bundle.putString("pay_sdk_env", (PaySdk.isSandbox() ? "Gray" : "Online"));
        // Logged before the null check, so events stay visible locally even when Firebase was
        // never initialised.
        SDKLog.log("FirebaseLog", "event:" + eventName + ",params:" + bundle.toString());
        // Null when init was not called or failed; the event is then dropped without error.
        if (null != firebaseAnalytics) {
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }
}
