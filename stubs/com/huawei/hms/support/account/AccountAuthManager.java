// Stand-in for HMS account sign-in (not served): entry point of sign-in; answers come from HuaweiIdSimulator.
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Context context, final AccountAuthParams params) {
        return new AccountAuthService() {
            @Override
            public Task<AuthAccount> silentSignIn() {
                return HuaweiIdSimulator.silentSignIn(params);
            }

            @Override
            public Intent getSignInIntent() {
                return HuaweiIdSimulator.signInIntent(params);
            }
        };
    }

    /** A null intent (the screen was closed) or a refused sign-in gives a failed task. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(HuaweiIdSimulator.CANCELLED, "sign-in cancelled"));
        }
        return HuaweiIdSimulator.parseResult(data);
    }
}
