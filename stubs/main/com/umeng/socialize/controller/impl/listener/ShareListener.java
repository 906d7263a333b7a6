package com.umeng.socialize.controller.impl.listener;

/** Stand-in for the Umeng share SDK's share listener (type only). */
public interface ShareListener {
}
