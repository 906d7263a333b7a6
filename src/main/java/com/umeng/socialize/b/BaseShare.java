/*
 * Gathers share parameters from a media object into a string map and fields, then hands the share
 * entity and this object to a shared helper. Subclasses supply the type, the entity, parameter
 * checks and the share steps for each platform. parseMusic and parseVideo fill the "audio_url" and
 * "image_path_url" keys. They fall back to parseImageParams when the media has no image URL of its
 * own. They may overwrite shareText, and they fill shareUrl only when it is empty at entry.
 */
package com.umeng.socialize.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.g;
import com.umeng.socialize.bean.h;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.media.UMusic;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享基类，主要作用参数处理和执行分享
 */
public abstract class BaseShare {

	/**
	 * Set once per instance from g.b(); share() passes both the entity and this object to it.
	 */
	protected g shareHelper = g.b();
	protected Context context = null;

	protected String shareUrl; // 分享链接
	protected String shareText; // 分享文本

	public String content = "";
	public UMediaObject mediaObject = null;
	public static h shareInfo = null;

	protected boolean enabled = true;
	public com.umeng.socialize.bean.b shareEntity = null;

	public Map<String, String> params = new HashMap<String, String>();
	private static final String TAG = BaseShare.class.getName();

	public BaseShare() {
	}

	/**
	 * Keeps only the application context, so an Activity passed in is not held. A null argument
	 * leaves context null and skips the setup call.
	 */
	public BaseShare(Context applicationContext) {
		if (applicationContext != null) {
			context = applicationContext.getApplicationContext();
			com.umeng.socialize.net.a.a.a(com.umeng.socialize.c.h.a(context));
		}

	}

	public abstract int getType();

	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent intent);

	public abstract void share(Activity activity,
			com.umeng.socialize.controller.b.a.f listener);

	protected abstract void startShare(com.umeng.socialize.bean.b shareEntity,
			h shareInfo, com.umeng.socialize.controller.b.a.d listener);

	/**
	 * 根据UMImage，解析出图片url和本地路径；未设置分享url时一并设置 <br>
	 * 
	 * @param mediaObject
	 *            UMImage
	 */
	protected void parseImageParams(UMediaObject mediaObject) {
		if (mediaObject != null && mediaObject instanceof UMImage) {
			UMImage image = (UMImage) mediaObject;
			// When l() is false, m() is called before any paths are read.
			boolean hasLocalImage = image.l();

			if (!hasLocalImage) {
				image.m();
			}

			// A shareUrl set earlier wins; otherwise e() is used, or a() when e() is empty.
			if (TextUtils.isEmpty(shareUrl)) {
				if (!TextUtils.isEmpty(image.e())) {
					shareUrl = image.e();
				} else {
					shareUrl = image.a();
				}
			}
			String imgUrl = image.a();
			String imgLocalPath = image.j();
			// 如果本地路径不存在，置为空。
			imgLocalPath = (com.umeng.socialize.c.a
					.a(imgLocalPath)) ? imgLocalPath : "";

			params.put("image_path_local", imgLocalPath);
			params.put("image_path_url", imgUrl);
		} else {
			// Null or non-image input only logs; params and shareUrl stay unchanged.
			com.umeng.socialize.c.e.d(TAG,
					"parse image params error , uMediaObject is null or isn't instance of UMImage");
		}
	}

	protected abstract void setShowImage(boolean showImage);

	protected abstract com.umeng.socialize.bean.b createShareEntity();

	/**
	 * 当分享音频时，处理音频相关参数，主要是多媒体文件链接，和声音文件链接
	 * 
	 * @param mediaObject
	 */
	protected void parseMusic(UMediaObject mediaObject) {
		UMusic uMusic = (UMusic) mediaObject;
		params.put("audio_url", uMusic.a());
		// 分享的链接URL，未设置时，默认设置为音频的播放地址
		boolean isEmpty = TextUtils.isEmpty(shareUrl);

		// 设置音频图片显示
		if (!TextUtils.isEmpty(uMusic.d())) {
			params.put("image_path_url", uMusic.d());
		} else {
			UMImage uMImage = uMusic.i();
			parseImageParams(uMImage);
		}

		if (!TextUtils.isEmpty(uMusic.c())) {
			// 如果设置了分享文字，直接取分享文字
			shareText = uMusic.c();
		}

		if (isEmpty) {
			// 如果未设置分享链接，若存在targeturl，取targeturl 否则取音频url
			if (!TextUtils.isEmpty(uMusic.e())) {
				shareUrl = uMusic.e();
			} else {
				shareUrl = uMusic.a();
			}
		}
	}

	protected void parseVideo(UMediaObject mediaObject) {
		UMVideo uVideo = (UMVideo) mediaObject;
		params.put("audio_url", uVideo.a());
		// 分享的链接URL，未设置时，默认设置为视频的播放地址
		boolean isEmpty = TextUtils.isEmpty(shareUrl);

		// 设置视频图片显示
		if (!TextUtils.isEmpty(uVideo.d())) {
			params.put("image_path_url", uVideo.d());
		} else {
			UMImage uMImage = uVideo.i();
			parseImageParams(uMImage);
		}

		if (!TextUtils.isEmpty(uVideo.c())) {
			// 如果设置了分享文字，直接取分享文字
			shareText = uVideo.c();
		}

		if (isEmpty) {
			// 如果未设置分享链接，若存在targeturl，取targeturl 否则取视频url
			if (!TextUtils.isEmpty(uVideo.e())) {
				shareUrl = uVideo.e();
			} else {
				shareUrl = uVideo.a();
			}
		}
	}

	public abstract boolean checkParams();

	public abstract boolean isAvailable();

	/**
	 * Returns the cached entity when set; otherwise each call builds a new one through
	 * createShareEntity() without storing it.
	 */
	public final com.umeng.socialize.bean.b getShareEntity() {
		if (shareEntity != null) {
			return shareEntity;
		}

		return createShareEntity();
	}

	public void share() {
		shareHelper.a(this.getShareEntity());
		shareHelper.a(this);
	}
}
