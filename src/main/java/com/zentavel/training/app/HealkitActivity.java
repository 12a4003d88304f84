/*
 * A simple screen with two buttons: one closes it, the other hands an authorisation deep link to
 * whichever app handles its scheme, through ACTION_VIEW.
 */
package com.zentavel.training.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 运动健康数据同步页：返回关闭本页，按钮打开运动健康App的授权页
 */
public class HealkitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healkit);
        // Back only finishes this activity. The second button's startActivity throws
        // ActivityNotFoundException when no installed app handles the link's scheme, and nothing
        // here catches it.
        findViewById(R.id.back_home).setOnClickListener(v -> finish());
        // The same authorisation link as HealthKitModule.authorized.
        findViewById(R.id.bn1).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("huaweischeme://healthapp/oauth/thirdPartyAccountAuth?app_id=YOUR_APP_ID"))));
    }
}
