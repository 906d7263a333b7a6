package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's media type (picture, music, video, platform content). */
public interface UMediaObject {
}
