package com.external.a.b;

import com.external.androidquery.callback.AjaxStatus;

/**
 * Stand-in for the bundled android-query's request status under its shrunk name: carries the code
 * and message of the real com.androidquery.callback.AjaxStatus.
 */
public class c extends AjaxStatus {

    public c(com.androidquery.callback.AjaxStatus status) {
        super(status.getCode(), status.getMessage());
    }
}
