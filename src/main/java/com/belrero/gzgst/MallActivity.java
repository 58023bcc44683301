/*
 * Opens a shopping page in a full-screen WebView without the base title bar. On create,
 * loadMallUrlTask asks FileWS for the "mallurl" entry off the main thread. If the reply succeeds
 * it loads the url found under data; otherwise it shows the page-failed state. Four text buttons
 * give back, forward, reload and close.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.webservice.FileWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

public class MallActivity extends BaseActivity {
    WebView webView;
    TextView tvClose, tvRefresh, tvPre, tvNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayoutWidthOutTitle(R.layout.activity_mall);
        init();
        loadData();
    }

    private void init() {
        webView = (WebView) findViewById(R.id.webView);
        tvClose = (TextView) findViewById(R.id.tvClose);
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        tvPre = (TextView) findViewById(R.id.tvPre);
        tvNext = (TextView) findViewById(R.id.tvNext);
        // JavaScript is enabled so script-driven pages work inside the view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                setPageLoadNoData();
            }
        });

        tvClose.setOnClickListener(clickListener);
        tvRefresh.setOnClickListener(clickListener);
        tvPre.setOnClickListener(clickListener);
        tvNext.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back and forward move through this WebView's own history; reload repeats the current
            // page.
            if (v.getId() == R.id.tvPre)
                webView.goBack();
            else if (v.getId() == R.id.tvNext)
                webView.goForward();
            else if (v.getId() == R.id.tvRefresh)
                webView.reload();
            else if (v.getId() == R.id.tvClose)
                finish();

        }
    };

    private void loadData() {
        loadMallUrlTask task = new loadMallUrlTask();
        // The empty parameter is not read; doInBackground always requests "mallurl".
        task.execute("");
    }

    private class loadMallUrlTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                setPageLoadFail();
            } else if (JsonUtil.GetJsonStatu(result)) {
                // The url is read from the nested data object of the reply, as in data.url.
                String url = JsonUtil.GetString(JsonUtil.GetJsonObject(result, "data"), "url");
                webView.loadUrl(url);
            } else {
                showShortToast(JsonUtil.GetString(result, "msg"));
                setPageLoadFail();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            FileWS ws = new FileWS();
            return ws.GetJsonData("mallurl");
        }

    }

}
