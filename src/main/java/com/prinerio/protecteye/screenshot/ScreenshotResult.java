/*
 * Carries a saved screenshot's bitmap and file path from doInBackground to onPostExecute and the
 * preview's click listeners.
 */
package com.prinerio.protecteye.screenshot;

import android.graphics.Bitmap;

public class ScreenshotResult {
    private Bitmap bitmap;
    private String path;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
