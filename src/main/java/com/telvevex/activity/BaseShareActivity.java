/*
 * Base activity that prepares social sharing for its subclasses. onCreate calls
 * configurePlatforms, which registers the share targets and the per-platform handlers with one
 * controller obtained by name. share then sets the title and optional image on that controller,
 * builds one content object per messaging platform through shareWith, and finally passes the
 * activity to the controller. onActivityResult forwards login results to the handler that matches
 * the request code.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ZalteZa.activity.BaseActivity;
import com.umeng.socialize.b.a;
import com.umeng.socialize.b.RennSsoHandler;
import com.umeng.socialize.b.c;
import com.umeng.socialize.b.d;
import com.umeng.socialize.b.SsoHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.f;
import com.umeng.socialize.controller.g;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class BaseShareActivity extends BaseActivity {
	/**
	 * A single controller, looked up by this descriptor string, holds all the configuration and
	 * content used by this class.
	 */
	final g shareController = f.a("com.umeng.share");

    final String appId = "";
    final String appKey = "";
    final String wxAppId="";
    final String wxAppSecret="";

    final String qqAppId="";
    final String qqAppKey="";

    final String sinaAppKey = "";
    final String sinaRedirectUrl="";

    final String tencentAppId = "";
    
    private boolean isHttpUrl(String s){
    	return (s.toLowerCase().indexOf("http://") == 0 || s.toLowerCase().indexOf("https://") == 0);
    }
    
    protected void configurePlatforms(){
    	//增加WEIXIN,WEIXIN_CIRCLE,QQ,QZONE,TENCENT,EMAIL,DOUBAN,GENERIC,RENREN分享模式
    	shareController.a().a(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.TENCENT,
    			SHARE_MEDIA.EMAIL,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.GENERIC,SHARE_MEDIA.RENREN);

    	String appID = "";
		String appSecret = "";
		d qqSsoHandler = new d(this, appID, appSecret);
		qqSsoHandler.h();
		
		appID = "";
		appSecret = "";
		a renrenSsoHandler = new a(this, appID, appSecret);
		renrenSsoHandler.h();
    	
		// 添加微信平台
		com.umeng.socialize.weixin.a.a wxHandler = new com.umeng.socialize.weixin.a.a(this, "", "");
		wxHandler.h();

		// 添加微信朋友圈
		com.umeng.socialize.weixin.a.a wxCircleHandler = new com.umeng.socialize.weixin.a.a(this, "", "");
		wxCircleHandler.b(true);
		wxCircleHandler.h();
		
		shareController.a().a(new c());

		RennSsoHandler qqHandler = new RennSsoHandler(this, "", "", "");
		shareController.a().a(qqHandler);
    }
    
    public void share(String title, String url,
			String description, String artLink) {

    	// An empty or "undefined" title is replaced by a single space, so the controller always
    	// receives non-empty text.
    	if(title.length()==0||title.equals("undefined")){
    		title = " ";
    	}
    	
    	shareController.a(title);		

		// The url argument is used as the image address, not as the link, and a non-http value
		// clears any image left from an earlier share.
		if(url.length()>0&&isHttpUrl(url)){
    		UMImage ContentImage = new UMImage(this, url);
    		shareController.a(ContentImage);
    	}else{
    		shareController.a((UMImage) null);
    	}
		
		// Each platform gets its own content object, filled from the same arguments.
		shareWith(title, url, description, artLink, new WeiXinShareContent());
		shareWith(title, url, description, artLink, new CircleShareContent());
		shareWith(title, url, description, artLink, new QQShareContent());
		shareWith(title, url, description, artLink, new QZoneShareContent());
		
		shareController.a(this, false);
	}

	protected void shareWith(String title,String url,String description,String artLink, BaseShareContent mediaContent){
		

		// Only usable values are set. An empty or "undefined" title or description is left out,
		// and url and artLink are applied only when they are http(s) addresses. artLink is passed
		// to two separate setters.
		if(title.length()>0&&!title.equals("undefined")){
	    	mediaContent.d(title);
		}
		if(description.length()>0&&!description.equals("undefined")){
		    mediaContent.a(description);
	    }
		if(url.length()>0&&isHttpUrl(url)){
			mediaContent.a(new UMImage(this, url));
		}
		if(artLink.length()>0&&isHttpUrl(artLink)){
			mediaContent.b(artLink);
			mediaContent.c(artLink);
		}
		
		shareController.a(mediaContent);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		SsoHandler ssoHandler = shareController.a()
				.a(requestCode);

		// A null lookup means no registered handler matches requestCode, and nothing more is done
		// with the result.
		if (ssoHandler != null) {
			ssoHandler.onActivityResult(requestCode, resultCode, data);
		}
		
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Platforms are configured here in onCreate, so share should only be called after it has
	    // run.
	    configurePlatforms();
	}
	
}
