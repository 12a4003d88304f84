// Stand-in for HMS account sign-in (not served): the signed-in account (open ID, tokens asked for, authorised scopes).
package com.huawei.hms.support.account.result;

import com.huawei.hms.support.api.entity.auth.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unlike HMS's AuthAccount, which offers getIdToken and getAccessToken, this stub exposes the
 * tokens only through toJsonObject, and only when non-null.
 */
public class AuthAccount {
    private final String openId;
    private final String idToken;
    private final String accessToken;
    private final Set<Scope> authorizedScopes;

    public AuthAccount(String openId, String idToken, String accessToken, Set<Scope> authorizedScopes) {
        this.openId = openId;
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.authorizedScopes = Collections.unmodifiableSet(new LinkedHashSet<>(authorizedScopes));
    }

    public String getOpenId() {
        return openId;
    }

    public Set<Scope> getAuthorizedScopes() {
        return authorizedScopes;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("openId", openId);
        if (idToken != null) {
            o.put("idToken", idToken);
        }
        if (accessToken != null) {
            o.put("accessToken", accessToken);
        }
        JSONArray scopes = new JSONArray();
        for (Scope s : authorizedScopes) {
            scopes.put(s.getScopeUri());
        }
        o.put("authorizedScopes", scopes);
        return o;
    }
}
