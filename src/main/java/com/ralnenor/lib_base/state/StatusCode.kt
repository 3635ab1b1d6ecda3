/*
 * Holds server result codes as strings, including success, failure and expired token.
 */
package com.ralnenor.lib_base.state

object StatusCode {
    const val REQUEST_CODE_SUCCESS = "1"
    const val REQUEST_CODE_SUCCESS_200 = "200"
    const val REQUEST_CODE_FAIL = "0"

    const val REQUEST_TOKEN_ERROR = "401" //token过期了
}
