/*
 * Callback pair for async data loads: success with a result, or failure.
 */
package com.garbetro.rc.utils;

public interface OnDataFinishedListener {
    void onDataSuccessfully(Object object);  //异步获取数据成功，回调接口

    void onDataFailed(); //异步获取数据失败，回调接口
}
