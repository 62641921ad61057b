/*
 * Displays a game-task web page in a WebView with a title bar and a bottom bar. onCreate loads the
 * URL passed in the "url" extra; when none is passed, it builds a query from AdManager parameters,
 * the device id and the current time, and signs it with a Hasher keycode. A packagename value
 * parsed from the passed URL decides, in onCreate and again in onResume, whether the bottom bar is
 * shown and clickable, depending on whether that package is installed. Back presses step back
 * through the WebView history before closing the activity.
 */
package com.drabevia.sdk.mduisdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.Hasher;

public class CplWebViewActivity extends FragmentActivity {
    private WebView webView;
    private TitleBar titleBar;
    private FrameLayout bottomLayout;
    String packageName;

    // 用外部浏览器打开链接，以 www 开头的地址补上 http://
    static void openInBrowser(CplWebViewActivity activity, String url) {
        // If no app can handle the ACTION_VIEW intent, the ActivityNotFoundException is caught and
        // the call has no effect.
        try {
            String fullUrl = url.startsWith("www") ? "http://" + url : url;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(fullUrl));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onBackPressed() {
        if(webView!=null&&webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mdtec_ll_cpl);
        webView = findViewById(R.id.webview);
        titleBar = findViewById(R.id.titlebar);
        bottomLayout = findViewById(R.id.bottom_ll);
        titleBar.setTitle("游戏任务");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE sends every load to the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CplWebViewClient webViewClient = new CplWebViewClient(CplWebViewActivity.this);
        webView.setWebViewClient(webViewClient);
        String url = "";
        if(getIntent()!=null){
            Bundle bundle=getIntent().getExtras();
            if(bundle!=null){
                url = bundle.getString("url");
            }
        }
        // URLs are parsed only when they contain "&", and the last match wins. For example,
        // "x?a=1&packagename=com.demo.app" yields "com.demo.app". A packagename placed directly
        // after "?" is not matched, because that piece starts with the path.
        if(!TextUtils.isEmpty(url)&&url.contains("&")){
            String[]params=url.split("&");
            for(int i=0;i<params.length;i++){
                if(params[i]!=null&&params[i].startsWith("packagename=")){
                   packageName=params[i].replace("packagename=","");
                }
            }
        }
        if(TextUtils.isEmpty(url)){
            String appid = AdManager.getInstance(CplWebViewActivity.this).getParam(Constants.APP_ID);
            String cuid = AdManager.getInstance(CplWebViewActivity.this).getParam(Constants.CUID);
            String channelid = AdManager.getInstance(CplWebViewActivity.this).getParam(Constants.CHANNEL_ID);
            StringBuffer unifiedBuffer = new StringBuffer();
            unifiedBuffer.append("t=2").append("&cid=").append(appid)
                    .append("&cuid=").append(cuid).append("&deviceid=")
                    .append(AppUtils.getDeviceId(CplWebViewActivity.this)).append("&unixt=")
                    .append(System.currentTimeMillis());
            // The hash input is the query string with channelid appended. channelid itself never
            // goes into the URL, and keycode is appended only after hashing, so it is not part of
            // its own input.
            String keycode = Hasher.hash(unifiedBuffer.toString() + channelid);
            String gamePageUrl = "http://ad.example/cpl/?" + unifiedBuffer.append("&keycode=").append(keycode).toString();
            webView.loadUrl(gamePageUrl);
        }else{
            webView.loadUrl(url);
        }
        // packageName stays null when the URL had no matching pair, and that hides the bar.
        if(packageName!=null&& AppUtils.isAppInstalled(CplWebViewActivity.this,packageName)){
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setOnClickListener(new CplBottomClickListener(this));
        }else{
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on resume, so an app installed while this activity was in the background
        // makes the bar appear; if the package is still missing, the visibility set earlier is
        // left unchanged.
        if(packageName!=null&& AppUtils.isAppInstalled(CplWebViewActivity.this,packageName)){
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setOnClickListener(new CplResumeClickListener(this));
        }
    }
}
