// Stand-in for HMS account sign-in (not served): the phone's account and this app's granted scopes, with a control surface (sign in, consent, refuse) for the example host and tests.
package com.huawei.hms.support.account;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class HuaweiIdSimulator {
    /** Status codes of failed sign-ins (ApiException.getStatusCode). */
    public static final int SIGN_IN_REQUIRED = 2001;
    public static final int CONSENT_REQUIRED = 2002;
    public static final int CANCELLED = 2003;

    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    private static final String EXTRA_STATUS = "hms.account.status";
    private static final String EXTRA_OPEN_ID = "hms.account.openId";
    private static final String EXTRA_SCOPES = "hms.account.scopes";
    private static final String EXTRA_ID_TOKEN = "hms.account.idToken";
    private static final String EXTRA_ACCESS_TOKEN = "hms.account.accessToken";

    private static String openId;
    private static final Set<String> GRANTED = new LinkedHashSet<>();

    private HuaweiIdSimulator() {
    }

    // ---- control surface ----

    /** The person signs the phone into an account; null signs out (and drops every grant). */
    public static synchronized void setAccount(String id) {
        if (id == null || !id.equals(openId)) {
            GRANTED.clear();
        }
        openId = id;
    }

    /** The person approves the sign-in screen: grants what it asks for; the returned intent is its result. */
    public static synchronized Intent consent(Intent signInIntent) {
        Intent result = new Intent();
        if (openId == null) {
            return result.putExtra(EXTRA_STATUS, SIGN_IN_REQUIRED);
        }
        String[] asked = signInIntent.getStringArrayExtra(EXTRA_SCOPES);
        if (asked != null) {
            GRANTED.addAll(Arrays.asList(asked));
        }
        return result.putExtra(EXTRA_STATUS, 0)
                .putExtra(EXTRA_OPEN_ID, openId)
                .putExtra(EXTRA_SCOPES, GRANTED.toArray(new String[0]))
                .putExtra(EXTRA_ID_TOKEN, signInIntent.getBooleanExtra(EXTRA_ID_TOKEN, false))
                .putExtra(EXTRA_ACCESS_TOKEN, signInIntent.getBooleanExtra(EXTRA_ACCESS_TOKEN, false));
    }

    /** The person refuses the sign-in screen; the returned intent is its result. */
    public static Intent refuse(Intent signInIntent) {
        return new Intent().putExtra(EXTRA_STATUS, CANCELLED);
    }

    public static synchronized void reset() {
        openId = null;
        GRANTED.clear();
    }

    // ---- SDK side ----

    static synchronized Task<AuthAccount> silentSignIn(AccountAuthParams params) {
        if (openId == null) {
            return Task.forException(new ApiException(SIGN_IN_REQUIRED, "no account signed in"));
        }
        if (!GRANTED.containsAll(Arrays.asList(requested(params)))) {
            return Task.forException(new ApiException(CONSENT_REQUIRED, "consent required"));
        }
        return Task.forResult(account(openId, GRANTED.toArray(new String[0]),
                params.isIdTokenRequested(), params.isAccessTokenRequested()));
    }

    static Intent signInIntent(AccountAuthParams params) {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_SCOPES, requested(params))
                .putExtra(EXTRA_ID_TOKEN, params.isIdTokenRequested())
                .putExtra(EXTRA_ACCESS_TOKEN, params.isAccessTokenRequested());
    }

    static Task<AuthAccount> parseResult(Intent data) {
        int status = data.getIntExtra(EXTRA_STATUS, CANCELLED);
        String id = data.getStringExtra(EXTRA_OPEN_ID);
        String[] scopes = data.getStringArrayExtra(EXTRA_SCOPES);
        if (status != 0 || id == null || scopes == null) {
            return Task.forException(new ApiException(status != 0 ? status : CANCELLED, "sign-in failed"));
        }
        return Task.forResult(account(id, scopes, data.getBooleanExtra(EXTRA_ID_TOKEN, false),
                data.getBooleanExtra(EXTRA_ACCESS_TOKEN, false)));
    }

    /** The caller's scopes, plus "openid" when the account ID or ID token is asked for. */
    private static String[] requested(AccountAuthParams params) {
        ArrayList<String> list = new ArrayList<>();
        if (params.isIdRequested() || params.isIdTokenRequested()) {
            list.add("openid");
        }
        for (Scope s : params.getScopeList()) {
            list.add(s.getScopeUri());
        }
        return list.toArray(new String[0]);
    }

    private static AuthAccount account(String id, String[] scopes, boolean idToken, boolean accessToken) {
        Set<Scope> set = new LinkedHashSet<>();
        for (String s : scopes) {
            set.add(new Scope(s));
        }
        // Each token here is a fixed prefix plus a random UUID, and the ID token is not a signed
        // JWT as in HMS, so no server can verify either token.
        return new AuthAccount(id, idToken ? "idt-" + UUID.randomUUID() : null,
                accessToken ? "at-" + UUID.randomUUID() : null, set);
    }
}
