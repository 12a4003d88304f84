// Stand-in for HMS account sign-in (not served): what a sign-in asks for (ID token, account ID, access token, scopes).
package com.huawei.hms.support.account.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountAuthParams {
    private final boolean idToken;
    private final boolean id;
    private final boolean accessToken;
    private final List<Scope> scopes;

    AccountAuthParams(boolean idToken, boolean id, boolean accessToken, List<Scope> scopes) {
        this.idToken = idToken;
        this.id = id;
        this.accessToken = accessToken;
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    public boolean isIdTokenRequested() {
        return idToken;
    }

    public boolean isIdRequested() {
        return id;
    }

    public boolean isAccessTokenRequested() {
        return accessToken;
    }

    public List<Scope> getScopeList() {
        return scopes;
    }
}
