/*
 * Shows a full-screen dialog whose WebView loads a payment portal, starts a WeChat or Alipay app
 * payment when the page's script asks for one, and reports a result code through a PayRequest
 * callback. Callers must call setInit before setPayRequest and show, because setInit builds the
 * PayHelper that both use and installs the WebView settings and clients. The page talks back
 * through the XFTJsApi bridge: payMessage stores the order JSON in resp and payType, and payClose
 * turns the shared errorCode into the code it reports. Payment callbacks write their result into
 * errorCode, and on success or cancel they send the WebView to the pay-result page. The
 * constructor registers a connectivity receiver and an EventBus subscriber, onEvent shows the
 * offline bar when a NetWorkEvent reports no network, and onStop removes both registrations.
 */
package cn.synelia.sdk.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.synelia.sdk.auth.config.SDKConfig;
import cn.synelia.sdk.auth.dialog.TUIKitDialog;
import cn.synelia.sdk.auth.event.NetWorkEvent;
import cn.synelia.sdk.auth.pay.alipay.AliPayTool;
import cn.synelia.sdk.auth.pay.listener.OnSuccessAndErrorListener;
import cn.synelia.sdk.auth.pay.wechat.pay.WechatPayTools;
import cn.synelia.sdk.auth.receiver.NetChangedReceiver;
import cn.synelia.sdk.auth.utils.AppUtils;
import cn.synelia.sdk.auth.utils.LogUtils;
import cn.synelia.sdk.auth.utils.NetUtils;
import cn.synelia.sdk.auth.utils.PayHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PayDialog extends Dialog {

    private ViewGroup mAuthMainLayout;
    /**
     * Set to null by the back, close-icon and back-key paths once destroyed; the payment callbacks
     * and the pay-result reloads check for null before using it.
     */
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String appId;
    private String orderId;
    private String merchantId;
    private String tmpToken;
    private Context mContext;
    /**
     * Built in setInit from the four identifiers; show reads the portal URL from it and
     * setPayRequest hands it the same callback.
     */
    protected PayHelper mHelper;
    /**
     * Every close path calls this without a null check, so setPayRequest must run before the
     * dialog can be closed or the page can call payClose.
     */
    private PayRequest request;

    private LinearLayout ll_net_root;
    private TextView btn_load;
    private RelativeLayout rl_toobar;
    private ImageView iv_back;

    private String TAG = "PayDialog";
    /**
     * Read on the main thread by the runnable that payMessage posts: 1 starts toWXPay, 2 starts
     * toAliPay, any other value starts nothing.
     */
    private int payType;
    /**
     * Order JSON from the latest payMessage call; toAliPay reads payReq from it and toWXPay reads
     * the WeChat fields.
     */
    private JsonObject resp = null;
    private String orderInfo = "";
    /**
     * JSON text built in toWXPay and passed to WechatPayTools.
     */
    private String payParam;
    private String redictUrl = "";
    /**
     * Starts as "999", the cancel code, and is overwritten by the payment callbacks. payClose
     * reports "0" only when a callback has left it at "0"; any other value is reported as "999".
     */
    private String errorCode = "999";
    /**
     * Set in show from mHelper. isPayPage compares every link against its scheme and host, so
     * in-page navigation depends on show having run first.
     */
    private String url;
    private NetChangedReceiver netChangedReceiver;
    private IntentFilter intentFilter;

    /**
     * mContext is assigned only after the two-argument constructor returns; the click handlers and
     * WebView callbacks read it later, when they fire.
     */
    public PayDialog(Context context) {
        this(context, R.style.Theme_Dialog_Instagram);
        LogUtils.e("PayDialog :", this.toString());
        this.mContext = context;
    }

    /**
     * Inflates the layout, stretches the window to fill the screen, wires the retry and close
     * buttons, and registers for connectivity broadcasts and EventBus events.
     */
    public PayDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.dialog_pay);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mAuthMainLayout = findViewById(R.id.layout_auth_main);
        mWebView = findViewById(R.id.wb_dialog_instagram);
        mProgressBar = findViewById(R.id.pb_dialog_instagram);
        mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progressbar_horizontal));

        ll_net_root = findViewById(R.id.ll_net_root);
        btn_load = findViewById(R.id.btn_load);
        rl_toobar = findViewById(R.id.rl_toobar);
        iv_back = findViewById(R.id.iv_back);

        //网络不可用点击重新加载按钮
        btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the WebView to reload, then checks the network once, 500 ms later: if it is
                // available the offline bar and toolbar are hidden, otherwise both are shown.
                reLoad();
                // A Handler built without a looper uses the current one, here the main thread's
                // because click handlers run on it, so the views can be changed inside run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetUtils.isNetWorkAvailable(mContext)) {
                            ll_net_root.setVisibility(View.GONE);
                            rl_toobar.setVisibility(View.GONE);
                        } else {
                            ll_net_root.setVisibility(View.VISIBLE);
                            rl_toobar.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            }
        });

        //关闭
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Destroying and nulling the WebView before dismiss makes later payment callbacks,
                // which check for null, skip their reloads.
                if (mWebView != null) {
                    mWebView.destroy();
                    mWebView = null;
                }
                LogUtils.e("点击返回按钮 退出支付页面");
                // A user cancel is reported through onSuccess with code "999"; onFailed is never
                // called from this class.
                errorCode = "999";
                request.onSuccess(errorCode);
                dismiss();
            }
        });

        //注册接收者，监听网络
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netChangedReceiver = new NetChangedReceiver();
        // From here until onStop, connectivity changes are delivered to NetChangedReceiver.
        context.registerReceiver(netChangedReceiver, intentFilter);
        //注册EventBus
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Returns this so the calls can be chained, as in setInit(...).setPayRequest(...).show().
     */
    public PayDialog setInit(String appId, String orderId, String merchantId, String tmpToken) {
        this.appId = appId;
        this.orderId = orderId;
        this.merchantId = merchantId;
        this.tmpToken = tmpToken;
        // Uses mContext, which only the one-argument constructor assigns.
        mHelper = new PayHelper(mContext, appId, orderId, merchantId, tmpToken);
        applyWebViewBasicSetting();
        return this;
    }

    public PayDialog setPayRequest(PayRequest request) {
        this.request = request;
        // The dialog and mHelper share one callback, so both report to the same listener.
        mHelper.setPayRequest(request);
        return this;
    }

    //重新加载支付页面
    public void reLoad() {
        LogUtils.e("SDK reload 支付页面");
        mWebView.reload();
    }

    private void clearCookie() {  //清除cookie
        CookieSyncManager.createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    protected void applyWebViewBasicSetting() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭webview中缓存
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, the wide viewport fits the page to the dialog's width.
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(false);

        mWebView.setWebChromeClient(new WebChromeClient() {
            //监听webView下载的进度变化
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Below 100 the bar shows the percentage; at 100 it is hidden until the next load
                // reports progress.
                if (progress < 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(progress);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("shouldOverrideUrlLoading 重定向----" + url);
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        new AlertDialog.Builder(mContext)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else {
                    // For example, if the portal is on https and a link points to the same host
                    // over http, the schemes differ, so the link goes to the system instead of
                    // this WebView.
                    if (url.startsWith("tel:") || !isPayPage(url)) {
                        Intent call = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        mContext.startActivity(call);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Exposed to page scripts as the global object android: the page calls payMessage to start
        // a payment and payClose to finish.
        mWebView.addJavascriptInterface(new XFTJsApi(), "android");
    }

    //只有支付页面所在的站点在 WebView 中加载，其余链接交给系统打开
    private boolean isPayPage(String url) {
        Uri page = Uri.parse(url);
        Uri portal = Uri.parse(this.url);
        return TextUtils.equals(page.getScheme(), portal.getScheme()) && TextUtils.equals(page.getHost(), portal.getHost());
    }

    @Override
    public void show() {
        super.show();
        url = mHelper.getUrlPortal();
        LogUtils.e("SDK支付URL----" + url);
        if (TextUtils.isEmpty(appId)) {
            LogUtils.e("appId参数为空");
            return;
        }
        if (TextUtils.isEmpty(orderId)) {
            LogUtils.e("订单编号orderId参数为空");
            return;
        }
        if (TextUtils.isEmpty(merchantId)) {
            LogUtils.e("商户编号merchantId参数为空");
            return;
        }
        if (TextUtils.isEmpty(tmpToken)) {
            LogUtils.e("tmpToken参数为空");
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        LogUtils.e("onBackPressed 退出支付页面");
        errorCode = "999";
        request.onSuccess(errorCode);
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        getContext().unregisterReceiver(netChangedReceiver);
    }

    //订阅网络变化事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetWorkEvent event) {
        LogUtils.e("onEvent: 支付页面网络是否可用" + event.available);
        if (event.available == false) {
            ll_net_root.setVisibility(View.VISIBLE);
            rl_toobar.setVisibility(View.VISIBLE);
        }
    }

    public class XFTJsApi {
        @JavascriptInterface
        public void payClose() {
            LogUtils.e("SDK JS callback payClose result errorCode -->" + errorCode);
            if (errorCode == "0" || errorCode.equals("0")) {
                request.onSuccess(errorCode);
            } else {
                errorCode = "999";
                request.onSuccess(errorCode);
            }
            dismiss();
        }

        //code 为 12 时按支付成功回调并关闭页面
        @JavascriptInterface
        public void payClose(String code) {
            LogUtils.e("SDK JS callback payClose result code -->" + code);

            // Any other code falls back to the payClose() rule. For example, code "3" with
            // errorCode "0" still reports "0", and with errorCode "1" it reports "999".
            if (code == "12" || code.equals("12")) {
                request.onSuccess("0");
                dismiss();
            } else {
                LogUtils.e("SDK JS callback payClose result errorCode -->" + errorCode);
                if (errorCode == "0" || errorCode.equals("0")) {
                    request.onSuccess(errorCode);
                } else {
                    errorCode = "999";
                    request.onSuccess(errorCode);
                }
                dismiss();
            }
        }

        @JavascriptInterface
        public void payMessage(String result) {
            LogUtils.e("SDK JS callback payMessage result -->" + result);
            resp = new JsonParser().parse(result).getAsJsonObject();
            if (resp != null) {
                payType = resp.get("payType").getAsInt();
                //JS 接口在子线程调用，支付和提示框在主线程
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (payType == 1) {
                            toWXPay();
                        } else if (payType == 2) {
                            toAliPay();
                        }
                    }
                });
            }
        }
    }

    /**
     * Without the Alipay app it shows a notice that cannot be cancelled and whose button does
     * nothing extra. Otherwise payReq from resp goes to AliPayTool, with mContext cast to
     * Activity, so the dialog must be built with an Activity context.
     */
    private void toAliPay() {
        if (!AppUtils.isAliPayInstalled(mContext)) {
            new TUIKitDialog(mContext)
                    .builder()
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .setTitle("未安装支付宝或支付宝版本过低")
                    .setDialogWidth(0.75f)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        } else {
            String payReq = resp.get("payReq").getAsString();
            AliPayTool.aliPay((Activity) mContext, payReq, new OnSuccessAndErrorListener() {
                @Override
                public void onSuccess(String code) {
                    LogUtils.e("SDK alipay onSuccess----" + code);
                    //刷新
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView == null) return;
                            // First goes to the pay-result page, then runs a script that reloads
                            // it so the page fetches its state again.
                            mWebView.loadUrl("https://openapi.payservice.example/ui/pay/#/pay-result");
                            mWebView.loadUrl("javascript:window.location.reload( true )");
                        }
                    });
                    // errorCode is stored for the later payClose call; the page reload is only
                    // posted at this point.
                    errorCode = code;
                }

                @Override
                public void onError(String code) {
                    LogUtils.e("SDK alipay onError----" + code);
                    // Code "1" or "999" sends the WebView to the pay-result page, "2" shows the
                    // not-installed notice, and any other code is only kept in errorCode.
                    errorCode = code;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView == null) return;
                            if (code == "1" || code.equals("1")) {
                                LogUtils.e(code + " code, SDK alipay onError----https://openapi.payservice.example/ui/pay/#/pay-result");
                                mWebView.loadUrl("https://openapi.payservice.example/ui/pay/#/pay-result");
                                mWebView.loadUrl("javascript:window.location.reload( true )");
                            } else if (code == "2" || code.equals("2")) {
                                new TUIKitDialog(mContext)
                                        .builder()
                                        .setCancelable(false)
                                        .setCancelOutside(false)
                                        .setTitle("未安装支付宝或支付宝版本过低")
                                        .setDialogWidth(0.75f)
                                        .setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .show();
                            } else if (code == "999" || code.equals("999")) {
                                //alipay cancel
                                LogUtils.e(code + " code, SDK alipay cancel----https://openapi.payservice.example/ui/pay/#/pay-result");
                                mWebView.loadUrl("https://openapi.payservice.example/ui/pay/#/pay-result");
                                mWebView.loadUrl("javascript:window.location.reload( true )");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Copies the eight WeChat fields from resp into a JSONObject, renaming package to
     * packageValue, and passes its text to WechatPayTools together with appid.
     */
    private void toWXPay() {
        if (!AppUtils.isWXInstalled(mContext)) {
            new TUIKitDialog(mContext)
                    .builder()
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .setTitle("未安装微信或微信版本过低")
                    .setDialogWidth(0.75f)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        } else {
            String partnerid = "";
            String prepayid = "";
            String appid = "";
            String packages = "";
            String timestamp = "";
            String noncestr = "";
            String sign = "";
            String signType = "";
            // If resp is null or empty, every field stays an empty string. In a non-empty resp, a
            // missing key makes get return null, and getAsString then throws.
            if (resp != null && resp.size() > 0) {
                partnerid = resp.get("partnerid").getAsString();
                prepayid = resp.get("prepayid").getAsString();
                appid = resp.get("appid").getAsString();
                packages = resp.get("package").getAsString();
                timestamp = resp.get("timestamp").getAsString();
                noncestr = resp.get("noncestr").getAsString();
                sign = resp.get("sign").getAsString();
                signType = resp.get("signType").getAsString();
            }
            // Overwrites the static SDKConfig.APP_ID with this order's app id before the payment
            // starts; the value is global and shared with every other reader of that field.
            SDKConfig.APP_ID = appid;

            JSONObject map = null;
            // The keys and values are all non-null strings, so put does not throw and map is set
            // by the time toString runs.
            try {
                map = new JSONObject();
                map.put("appid", appid);
                map.put("partnerid", partnerid);
                map.put("prepayid", prepayid);
                map.put("packageValue", packages);
                map.put("timestamp", timestamp);
                map.put("noncestr", noncestr);
                map.put("sign", sign);
                map.put("signType", signType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            payParam = map.toString();

            WechatPayTools.doWXPay(mContext, appid, payParam, new OnSuccessAndErrorListener() {
                @Override
                public void onSuccess(String code) {
                    LogUtils.e("onSuccess----" + code);
                    // Returns before storing code once the WebView has been destroyed, so after a
                    // close errorCode keeps "999".
                    if (mWebView == null) return;
                    //刷新
                    mWebView.loadUrl("https://openapi.payservice.example/ui/pay/#/pay-result");
                    mWebView.loadUrl("javascript:window.location.reload( true )");
                    errorCode = code;
                }

                @Override
                public void onError(String code) {
                    // Stored before the null check, so the code is kept even after the WebView has
                    // been destroyed. Code "1" is only logged, "2" shows the not-installed notice,
                    // and "999" sends the WebView to the pay-result page.
                    errorCode = code;
                    if (mWebView == null) return;
                    if (code == "1" || code.equals("1")) {
                        LogUtils.e(code + " code, SDK WX onError----https://openapi.payservice.example/ui/pay/#/pay-result");
                    } else if (code == "2" || code.equals("2")) {
                        new TUIKitDialog(mContext)
                                .builder()
                                .setCancelable(false)
                                .setCancelOutside(false)
                                .setTitle("未安装微信或微信版本过低")
                                .setDialogWidth(0.75f)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                    } else if (code == "999" || code.equals("999")) {
                        //weixin cancel
                        LogUtils.e(code + " code, SDK WX onError----https://openapi.payservice.example/ui/pay/#/pay-result");
                        //刷新
                        mWebView.loadUrl("https://openapi.payservice.example/ui/pay/#/pay-result");
                        mWebView.loadUrl("javascript:window.location.reload( true )");
                    }
                }
            });
        }
    }

    /**
     * 返回键退出支付页面，并以取消码回调结果
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null) {
                mWebView.destroy();
                mWebView = null;
            }
            LogUtils.e("onKeyDown  退出支付页面");
            errorCode = "999";
            request.onSuccess(errorCode);
            dismiss();
        }
        // Keys other than back go straight to the default Dialog handling.
        return super.onKeyDown(keyCode, event);
    }
}
