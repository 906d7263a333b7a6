package com.external.androidquery.callback;

/**
 * Stand-in for the bundled copy of android-query's request status: hands on to the real
 * com.androidquery.callback.AjaxStatus.
 */
public class AjaxStatus extends com.androidquery.callback.AjaxStatus {

    public AjaxStatus(int code, String message) {
        super(code, message);
    }
}
