// Stand-in for Huawei HMS 2.x com.huawei.hms.support.api.hwid.HuaweiId (plain): with no HMS core every sign-in
// ends with SERVICE_MISSING and no account.
package com.huawei.hms.support.api.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public class HuaweiId {

    public static final Api<HuaweiIdSignInOptions> SIGN_IN_API = new Api<>("HuaweiID.API");

    public static final HuaweiIdApi HuaweiIdApi = new HuaweiIdApi();

    public static class HuaweiIdApi {
        public PendingResult<SignInResult> signIn(Activity activity, HuaweiApiClient client) {
            return new PendingResult<>(new SignInResult(Status.SERVICE_MISSING, null));
        }

        /**
         * Ignores data and always fails, unlike HMS, which parses the sign-in intent.
         */
        public SignInResult getSignInResultFromIntent(Intent data) {
            return new SignInResult(Status.SERVICE_MISSING, null);
        }
    }
}
