/*
 * String codes that paresResult compares with a response's status to choose its view state.
 */
package com.fenvoza.zvmodule.net.state

object StatusCode {
    const val REQUEST_CODE_FAIL = "0"
    const val REQUEST_CODE_SUCCESS = "1"
    const val REQUEST_TOKEN_ERROR = "401"
    const val REQUEST_CODE_SUCCESS_REPORTER = "200"
}
