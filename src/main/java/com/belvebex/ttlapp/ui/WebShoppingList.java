/*
 * Hosts the shop's home page in a pull-to-refresh WebView, with JavaScript on and a
 * WebViewAddMethod bridge exposed to page scripts as "Device". Loading progress drives what is
 * shown: the view starts hidden and appears, with the pull indicator closed and the refresh time
 * stamped, once progress reaches 80. A delayed check after startup and after each pull swaps in
 * the bundled no-network page if the device is offline and progress is still below 80. On resume,
 * a pending sign flag starts a background fetch whose result reaches the main thread as SET_DATA
 * and opens SignIn. Back steps through page history, then asks to confirm exit.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.SignInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.ListenInfoService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyConfirmDialog;
import com.belvebex.ttlapp.view.PullToRefreshBase;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.WebViewAddMethod;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * 功能摘要：商城首页商品列表
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebShoppingList extends Activity {
    // 创建弹窗
    private MyConfirmDialog confirmDialog;
    /**
     * Bound to the main thread because onCreate creates it; the worker thread in getSignInfo posts
     * here so startActivity and loadUrl run on the UI thread.
     */
    public goodHandler handler;
    private Context context;
    private WebView home_WebView;
    private PullToRefreshWebView mPullWebView;
    /**
     * Replaced by the worker thread in getSignInfo and read by the SET_DATA case, which packs it
     * into the SignIn intent.
     */
    private SignInfo signInfo;
    private boolean isSigning;


    private RelativeLayout sign_in_layout;
    private PopupWindow sign_in_popup;
    private View sign_in_view;
    private TextView sign_in_number, sign_in_word1, sign_in_word2, sign_in_day;
    private ImageView sign_in_M;
    /**
     * Message codes for goodHandler; only LOADING_URL and SET_DATA have a case, and every other
     * code falls to the default branch and does nothing.
     */
    public final int SHOW_DAILOG = 1, CLOSE_DAILOG = 2, LOADING_URL = 3,
            SET_DATA = 4, SIGN_SUCCESS = 5, SIGN_DEFAULT = 6, REFRESH = 7;

    private String url = "https://shop.example/wap/index.html";

    /**
     * Produces the last-refresh label as two-digit month and day followed by 24-hour time.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Latest progress, 0 to 100, stored by ProgressClient; the delayed offline checks treat 80 or
	 * more as loaded and then leave the page alone.
	 */
	private int urlPro = 0;

    /**
     * Runs when the user confirms exit in the dialog built by onKeyDown, stops the background
     * services this screen knows about, saves messages and ends the process.
     */
    private View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Constant.isFirst = false;
            if (null != Constant.lastRunTime) {
                // Converts the elapsed milliseconds to whole seconds, e.g. 90,500 ms gives 90
                // because long division truncates.
                Constant.lastUseTime = (System.currentTimeMillis() - Constant.lastRunTime) / 1000;
            }
            if (Constant.listenServiceType) {
                Intent intentService = new Intent(WebShoppingList.this,
                        ListenInfoService.class);
                stopService(intentService);
            }
            if (null != MutiChatActivity.xmppIntent) {
                stopService(MutiChatActivity.xmppIntent);
                // Cleared so the static field no longer refers to the stopped chat service.
                MutiChatActivity.xmppIntent = null;
            }
            // Utils.saveMessage is given the hosting parent activity rather than this one.
            Utils.saveMessage(WebShoppingList.this.getParent());
            finish();
            System.gc();
            System.runFinalization();
            System.exit(0);

            try {
                if (null != confirmDialog) {
                    confirmDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        signInfo = new SignInfo();
        context = this;
        // Must exist before initPage, which hands it to the JavaScript bridge and posts the
        // startup offline check on it.
        handler = new goodHandler();
        initPage();



    }

    //用于开启线程从子线程发送Message通知主线程更新 UI
    class goodHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_URL:
                    // Sends the view back to the home URL on the main thread, whoever posted the
                    // message.
                    home_WebView.loadUrl(url);
                    break;
                case SET_DATA:
                    // Reached only when getSignInfo found the user not yet signed in today; the
                    // fetched SignInfo travels in the extras under the key "signInfo".
                    Intent intent = new Intent(context, SignIn.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("signInfo", signInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 功能摘要：界面初始化
     */
    @SuppressLint("JavascriptInterface")
    private void initPage() {
        mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
        // The WebView sits inside the pull-to-refresh container, so settings, clients and
        // listeners are applied to this inner view.
        home_WebView = mPullWebView.getRefreshableView();
        WebSettings webSettings = home_WebView.getSettings();
        webSettings.setJavaScriptEnabled(true);// javascript是必须要使用的
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(false);// 不许file url（file:///android_asset/ 仍可加载）
        webSettings.setLoadWithOverviewMode(true);

        // Together with overview mode, lets the page's viewport set the layout width and first
        // shows the page zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        // Page scripts reach the bridge as window.Device; it receives the context, this view, the
        // handler, the home URL and this activity.
        home_WebView.addJavascriptInterface(new WebViewAddMethod(context, home_WebView, handler, url, this), "Device"); // 为JS绑定交互接口

        home_WebView.setWebChromeClient(new ProgressClient());
        home_WebView.setFocusable(true);
        home_WebView.setFocusableInTouchMode(true);
        home_WebView.requestFocus();
        home_WebView.requestFocusFromTouch();
        // Stays hidden until ProgressClient reports at least 80, so a barely started load is not
        // shown.
        home_WebView.setVisibility(View.GONE);

        // After Constant.web_outTime milliseconds, shows the no-network page only when the device
        // is offline and loading never reached 80.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Utils.checkNetwork(context) && urlPro < 80) {
                    home_WebView.loadUrl("file:///android_asset/nonetwork.html");
                }
            }
        }, Constant.web_outTime);

        mPullWebView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<WebView> refreshView) {
                        if (Utils.checkNetwork(context)) {
                            // Reload refreshes the current page, then loadUrl moves the view back
                            // to the home URL even if the user had navigated elsewhere.
                            home_WebView.reload();
                            home_WebView.loadUrl(url);
                        } else {
                            home_WebView.loadUrl("file:///android_asset/nonetwork.html");
                        }
                        // Re-arms the same offline timeout for each pull, since the startup check
                        // has already run.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!Utils.checkNetwork(context)
                                        && urlPro < 80) {
                                    home_WebView
                                            .loadUrl("file:///android_asset/nonetwork.html");
                                }
                            }
                        }, Constant.web_outTime);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<WebView> refreshView) {

                    }
                });
        mPullWebView.resetAUTO();


        home_WebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the WebView and then onKeyDown handle keys, so Back reaches
                // the history logic below.
                return false;
            }
        });
    }

    private class ProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	urlPro = newProgress;
            // 80 is the same threshold the offline checks use; later progress values up to 100
            // repeat these steps.
            if (newProgress >= 80) {
                home_WebView.setVisibility(View.VISIBLE);
                mPullWebView.onPullDownRefreshComplete();
                setLastUpdateTime();
            }
            Log.e("aaaaa", "ssssssss" + newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullWebView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // Zero is treated as no time and gives an empty label; setLastUpdateTime always passes the
        // current time.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the listen-count badge on the tab screen each time this tab comes forward.
        TableActivity.listen_num.setVisibility(View.GONE);
        if (Constant.isSign) {
            // Cleared before the fetch so another resume does not start a second request;
            // getSignInfo clears it again when finished.
            Constant.isSign = false;
            // Fetches only when online and a user is stored; otherwise the flag is simply dropped.
            if (Utils.checkNetwork(context) && UserService.getUsedUser(context) != null) {
                getSignInfo();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void getSignInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    signInfo = DataService.getSignInfo(context);
                    if (null != signInfo) {
                        // A zero signinToday is the only case that opens SignIn; a null result,
                        // any other value or a JSON error opens nothing.
                        if (signInfo.getSigninToday() == 0) {
                            handler.sendEmptyMessage(SET_DATA);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    Constant.isSign = false;
                }
            }

        }).start();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks through the WebView's own history first; the exit dialog appears only on
            // its first page.
            if (home_WebView.canGoBack()) {
                home_WebView.goBack();// 返回前一个页面
            } else {
                String dailogContent = "您确定要退出程序吗?";
                // Built on the parent activity and kept in a field; the dialog calls exitListener
                // when exit is confirmed.
                confirmDialog = new MyConfirmDialog(
                        WebShoppingList.this.getParent(), "温馨提示",
                        dailogContent, exitListener);
                try {
                    if (null != confirmDialog) {
                        confirmDialog.show();
                    }
                } catch (Exception e) {
                }
            }
            // Back is always consumed, so the system never closes this activity directly.
            return true;
        }
        return false;
    }
}
