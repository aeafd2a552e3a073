/*
 * Starts the intent passed in the "realIntent" extra for a result with request code 1, then turns
 * the returned data URI into a share intent. Every path finishes the activity, either right after
 * a rejected or missing intent or once the result arrives.
 */
package com.prinerio.protecteye.stealth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.prinerio.protecteye.EPApplication;
import com.prinerio.protecteye.R;
import com.prinerio.protecteye.util.Logger;
import com.prinerio.protecteye.ui.ToastUtils;
import com.prinerio.protecteye.util.ShareUtils;

/**
 * 启动传入的 realIntent，并将返回的数据分享出去
 */
public class StealthActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("StealthActivity", "--- onActivityResult: " + data);
        if (requestCode == 1) {
            // Only a successful result with data is shared; a cancelled or empty result falls
            // through to finish without any message.
            if (Activity.RESULT_OK == resultCode && data != null) {
                final Intent result = ShareUtils.createShareIntent(data.getData());
                if (result.resolveActivity(getPackageManager()) != null) {
                    startActivity(result);
                } else {
                    ToastUtils.showToast(EPApplication.getInstance(), R.string.no_app_can_be_shared_to);
                }
            }
        }
        // Runs for every request code and result so the activity never stays open after the
        // launched screen returns.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo("StealthActivity", "---- onCreate");
        final Intent intent = getIntent();
        final Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent != null) {
            // Clears every URI grant flag so the forwarded intent cannot pass this app's read,
            // write, persistable or prefix URI permissions on to the target.
            realIntent.setFlags(realIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            final ActivityInfo info = realIntent.resolveActivityInfo(getPackageManager(), 0);
            // Rejects a target that is a non-exported activity of this same package by finishing
            // instead; targets in other packages or that resolve to nothing are not stopped here.
            if (info != null && getPackageName().equals(info.packageName) && !info.exported) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
        startActivityForResult(realIntent, 1);
    }
}
