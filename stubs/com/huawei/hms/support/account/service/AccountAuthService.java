// Stand-in for HMS account sign-in (not served): sign-in service for one set of AccountAuthParams.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.result.AuthAccount;

public interface AccountAuthService {
    /** Succeeds only if the phone's account has already granted everything asked for. */
    Task<AuthAccount> silentSignIn();

    /** The interactive sign-in screen; its result goes to AccountAuthManager.parseAuthResultFromIntent. */
    Intent getSignInIntent();
}
