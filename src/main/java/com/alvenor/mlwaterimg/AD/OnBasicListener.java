package com.alvenor.mlwaterimg.AD;

/**
 * 逻辑请求结果事件接口
 */

public interface OnBasicListener {
    /**
     * 处理结果
     * @param hasAuthority 是否成功
     * @param msg 备注
     */
    void result(boolean hasAuthority, String msg);
}
