package com.prinerio.protecteye.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.prinerio.protecteye.EPApplication;
import com.prinerio.protecteye.R;

import java.io.File;

public class ShareUtils {
    public static Intent createShareIntent(String filepath) {

        Uri contentUri;
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            contentUri = Uri.fromFile(new File(filepath));
            intent.putExtra("file_path", contentUri);
        } else {
            // FileProvider throws IllegalArgumentException when the file is outside the paths
            // configured for this authority.
            contentUri = FileProvider.getUriForFile(EPApplication.getInstance(), "com.prinerio.protecteye.fileprovider", new File(filepath));
            intent.putExtra("file_path", contentUri);
            // Lets the receiving app read the content URI without holding a storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return createShareIntent(intent, contentUri);
    }

    /**
     * Shares an image that is already a content or file URI.
     */
    public static Intent createShareIntent(Uri contentUri) {
        return createShareIntent(new Intent(), contentUri);
    }

    private static Intent createShareIntent(Intent intent, Uri contentUri) {
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.setType("image/*");
        return Intent.createChooser(intent, EPApplication.getInstance().getResources().getString(R.string.share));
    }
}
