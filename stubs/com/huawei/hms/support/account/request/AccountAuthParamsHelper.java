// Stand-in for HMS account sign-in (not served): builder of AccountAuthParams.
package com.huawei.hms.support.account.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

public class AccountAuthParamsHelper {
    private boolean idToken;
    private boolean id;
    private boolean accessToken;
    private final List<Scope> scopes = new ArrayList<>();

    public AccountAuthParamsHelper() {
    }

    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParamsHelper setId() {
        id = true;
        return this;
    }

    public AccountAuthParamsHelper setAccessToken() {
        accessToken = true;
        return this;
    }

    public AccountAuthParamsHelper setScopeList(List<Scope> scopeList) {
        scopes.clear();
        if (scopeList != null) {
            scopes.addAll(scopeList);
        }
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(idToken, id, accessToken, scopes);
    }
}
