/*
 * A WebView that keeps the page address it was given and loads it on the first layout if nothing
 * has been loaded yet. Link clicks go through myclient, which keeps same-host links in the view
 * and hands the rest to an Intent. Pages can call MGExternalEvent through the "external" script
 * bridge, and each call becomes an EXTERNAL_EVENT for BrowserHandler. Every loadUrl overload
 * records the address and sets urlLoaded, which GetUrl and onLayout read.
 */
package com.quavatia.custom.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrazo.unipaas.gui.low.BrowserHandler;
import com.torrazo.unipaas.gui.low.HandlerBase;

import java.util.Map;

public class MgWebBrowser extends WebView {
	private String url;
	private boolean urlLoaded = false;
	myclient webclient = new myclient();
	
	public MgWebBrowser(Context context) {
		super(context);
		setWebViewClient(new myclient());
		setWebChromeClient(new WebChromeClient());
		this.addJavascriptInterface( new MyJavaScriptInterface(), "external"); 

 		/*Some HTML5 features are experimental or may change in the future and must be explicitly enabled in WebSettings*/
		WebSettings webSettings = this.getSettings();
		webSettings.setPluginsEnabled(true);
		webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}

	
	private class myclient extends WebViewClient
	{
	   @Override
	   public boolean shouldOverrideUrlLoading(WebView view, String url)
	   {
	      // Only a link within the host of the page the app set opens in the view, where script and
	      // the "external" bridge run; any other link goes to the device's own browser or app.
	      Uri link = Uri.parse(url);
	      // GetUrl is the last address loaded through the overrides, not the first one set. A link
	      // with no host always goes to the Intent. An empty GetUrl has a null host, so
	      // equalsIgnoreCase is false and every link leaves the view.
	      if (link.getHost() != null && link.getHost().equalsIgnoreCase(Uri.parse(GetUrl()).getHost()))
	         view.loadUrl(url);
	      else
	         try {
	            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, link));
	         } catch (ActivityNotFoundException e) {
	            e.printStackTrace();
	         }
	      // True in both branches, so the WebView never navigates on its own; the in-view case
	      // goes through the overridden loadUrl, which updates the stored address.
	      return true;
	   }
	}

	
    private class MyJavaScriptInterface {
	    @SuppressWarnings("unused")
	    @android.webkit.JavascriptInterface
	    public void MGExternalEvent(String Param) {
	    	// The page passes one string, which is wrapped so BrowserHandler receives an
	    	// ExternalEventArgs.
	    	ExternalEventArgs e = new ExternalEventArgs();
	    	e.Param = Param;
	    	OnExternalEvent(e);
	    }
    }  
    
    public class ExternalEventArgs {
    	public String Param;
    }
    

	public void PreformJavascript(String FunctionName)
	{
		// For example, FunctionName "f()" gives "javascript:f()". Calling super here also leaves
		// url and urlLoaded untouched.
		String StringToRun = String.format("javascript:%s", FunctionName);
		// runs the script without taking it as the page's url
		super.loadUrl(StringToRun);

	}	
	
	
	//this event is fired by the web page
    protected void OnExternalEvent (ExternalEventArgs e)
    {
    	try {
    		BrowserHandler.getInstance().handleEvent(HandlerBase.EventType.EXTERNAL_EVENT, this, e);
		} catch (Exception e1) {
			// Handler failures are only printed, so the page's call returns normally.
			e1.printStackTrace();
		}
    }
    
	public void SetUrl(String url){
		this.url = url;
	}
	
	public String GetUrl(){
		// Never null: an unset address reads as the empty string, and loadUrl() passes that on to
		// the WebView.
		return (url == null ? "" : url);
	}

	public boolean urlLoaded() {
		return urlLoaded;
	}

	public void loadUrl() {
		loadUrl(GetUrl());
	}
	
	@Override
	public void loadUrl(String url) {
			super.loadUrl(url);
			this.url = url;
			// Any address passed to this override, including one loaded directly by a caller,
			// stops onLayout from calling loadUrl() again.
			urlLoaded = true;
	}
	
	
	@Override
	public void loadUrl(String url, Map<String, String> extraHeaders) {
		super.loadUrl(url, extraHeaders);
		this.url = url;
		urlLoaded = true;
	}

	/**
	 * Override so the URL is loaded only when all sizes are known. 
	 * Loading the URL before the WebView was initialized prevented it from being
	 * loaded into the view, so loading is done on the layout event.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(!urlLoaded()){
			loadUrl();
		}
	}
		
	/**
	 * Override to set request to disallow our web viewer parent views to 
	 * handle touch event, so that the browser will be able to catch it for
	 * zooming
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

}
