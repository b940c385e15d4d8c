// Stand-in for Huawei's com.huawei.hmf.tasks.OnSuccessListener (HMS Core, not served by any registry).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
