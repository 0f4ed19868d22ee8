/*
 * Shows a web page in a WebView, taking the page title and address from the "Title" and "WebSit"
 * intent extras and keeping clicked links inside this screen.
 */
package com.example.qingzhou.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Function_Gather;

public class Activity_WEB extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Function_Gather.SetZhangTai(  this );
        Intent intent = getIntent();
        String Title  = intent.getStringExtra("Title");
        String WebSit = intent.getStringExtra("WebSit");
        Function_Gather.Set_Title(  this,Title);
        WebView webView = findViewById( R.id.webView );
        webView.loadUrl( WebSit );
        webView.setWebViewClient(new WebViewClient() {   //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中

       @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
                 // Returning true tells the WebView the load was already handled by view.loadUrl,
                 // so it does not process the URL a second time.
                 return true;
         }
    });
    }
}
