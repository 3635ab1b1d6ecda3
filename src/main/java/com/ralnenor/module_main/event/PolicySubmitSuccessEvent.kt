package com.ralnenor.module_main.event

/**政策上报成功事件
 * */
class PolicySubmitSuccessEvent {
}
