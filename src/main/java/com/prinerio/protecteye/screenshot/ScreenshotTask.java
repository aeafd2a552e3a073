/*
 * Saves a captured screen bitmap as a JPEG in the background, then shows it to the user in two
 * ways. doInBackground copies the first bitmap argument, writes it under the storage root in
 * EyeProtector/screenshot, asks the media scanner to index it, and posts a notification with open,
 * share and delete actions, returning a ScreenshotResult only when all of that worked.
 * onPostExecute, on the UI thread, adds a quarter-screen floating preview whose thumbnail, share
 * and close buttons get listener objects, and schedules DismissHandler to remove it after five
 * seconds. windowManager and floatView are package-private because those listeners and the handler
 * remove the preview and set floatView back to null.
 */
package com.prinerio.protecteye.screenshot;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.prinerio.protecteye.EPApplication;
import com.prinerio.protecteye.R;
import com.prinerio.protecteye.ui.ToastUtils;
import com.prinerio.protecteye.util.ActivityUtils;
import com.prinerio.protecteye.util.Logger;
import com.prinerio.protecteye.util.NotificationHelper;
import com.prinerio.protecteye.util.PathBuilder;
import com.prinerio.protecteye.util.ScreenUtils;

import common.io.file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 开启异步任务，保存图片
 *
 */
public class ScreenshotTask extends AsyncTask<Bitmap, Void, ScreenshotResult> {
    private static final String TAG = ScreenshotTask.class.getSimpleName();
    private LayoutInflater inflater;
    WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * The preview currently on screen, or null; whoever removes it nulls it so removal happens at
     * most once.
     */
    View floatView;
    /**
     * Created on first use in onPostExecute, which runs on the UI thread, so its messages are
     * handled on the main looper.
     */
    private Handler dismissHandler;

    /**
     * Uses the external storage root when it is mounted, else the app's internal files directory;
     * callers append their own subfolders.
     */
    public static String getScreenshotDir(Context context) {
        String sdCardExist = Environment.getExternalStorageState();
        String dir;
        if (Environment.MEDIA_MOUNTED.equals(sdCardExist)) {
            File file = Environment.getExternalStorageDirectory();
            dir = file.toString();
        } else {
            File file = context.getFilesDir();
            dir = file.toString();
        }
        return dir;
    }

    /**
     * The annotation only silences lint; nothing here checks the API level at run time.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected ScreenshotResult doInBackground(Bitmap... args) {
        ScreenshotResult ret=null;
        // With no usable bitmap the task returns null and onPostExecute shows nothing.
        if(args==null||args.length<1||args[0]==null){
            return ret;
        }
        String path = null;
        File fileImage = null;
        // Takes a bitmap over the whole source area; this bm, not args[0], is saved, shown in the
        // notification and returned.
        Bitmap bm=Bitmap.createBitmap(args[0],0,0,args[0].getWidth(),args[0].getHeight());
        if (bm != null) {
            try {
                String screenShotPath = getScreenshotDir(EPApplication.getInstance()) + File.separator +
                        "EyeProtector" +File.separator+ "screenshot";
                // The folder must exist before a file name is built and created inside it.
                FileUtils.makeDirs(screenShotPath);
                path = PathBuilder.buildPath(screenShotPath, "Screenshot_", ".jpg");

                fileImage = new File(path);
                // An existing file is not an error; the output stream below overwrites its
                // contents.
                if (!fileImage.exists()) {
                    fileImage.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(fileImage);
                try {
                    // Quality 100 keeps the most detail; the finally closes the stream even if
                    // compress or flush throws, and that IOException is then caught below.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                //刷新相册
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(fileImage);
                intent.setData(uri);
                EPApplication.getInstance().sendBroadcast(intent);
            } catch (FileNotFoundException e) {
                fileImage = null;
                e.printStackTrace();
            } catch (IOException e) {
                fileImage = null;
                e.printStackTrace();
            }
        }
        // fileImage is null when any write step failed, so no notification is posted and null is
        // returned.
        if (fileImage != null) {

            NotificationManager mNotificationManager = (NotificationManager) EPApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // On API 26+ every notification needs a channel; creating "eye_screen_shot" again on
            // later screenshots reuses the existing channel, which is silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(EPApplication.getInstance(),
                        "eye_screen_shot");
                String name = EPApplication.getInstance().getString(R.string.channel_screen_shot_name);
                String description = EPApplication.getInstance().getString(R.string.channel_screen_shot_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel("eye_screen_shot", name, importance);
                mChannel.setSound(null,null);//没声音
                mChannel.setDescription(description);
                mNotificationManager.createNotificationChannel(mChannel);
                builder.setChannelId("eye_screen_shot");
            } else {
                builder = new Notification.Builder(EPApplication.getInstance());
            }

            builder.setSmallIcon(R.drawable.ic_share_s_3, Integer.MAX_VALUE)
                    .setNumber(0)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setLargeIcon(bm)
                    .setContentTitle(EPApplication.getInstance().getResources().getString(R.string.screen_shot))
                    .setAutoCancel(true);
            Uri contentUri = FileProvider.getUriForFile(EPApplication.getInstance(), "com.prinerio.protecteye.fileprovider", new File(path));
            //设置前台活动
            Intent openIntent=new Intent();
            openIntent.setAction(Intent.ACTION_VIEW);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                openIntent.setDataAndType(Uri.fromFile(new File(path)),"image/*");
            }
            else {
                openIntent.setDataAndType(contentUri,"image/*");
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            PendingIntent fullPending= PendingIntent.getActivity(EPApplication.getInstance(),0,
                    openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(fullPending);

            //通知布局
            RemoteViews notificationView = new RemoteViews(EPApplication.getInstance().getPackageName(), R.layout.item_pic_notify);
            // The same RemoteViews object is handed to the builder and gets the click intents
            // below; that still works because the notification is only built at notify.
            notificationView.setImageViewBitmap(R.id.img_icon, bm);
            // The share and delete icon pair depends on whether the notification background is
            // reported dark.
            if(NotificationHelper.isNotificationDark(EPApplication.getInstance())){
                notificationView.setImageViewResource(R.id.imgView_share,R.drawable.ic_share_s_3);
                notificationView.setImageViewResource(R.id.imgView_delete,R.drawable.ic_dustbin_6);
            }else {
                notificationView.setImageViewResource(R.id.imgView_share,R.drawable.ic_share_dark);
                notificationView.setImageViewResource(R.id.imgView_delete,R.drawable.ic_notify_del_dark);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(notificationView);
            }else{
                builder.setContent(notificationView);
            }

            //点分享
            Intent shareIntent=new Intent("com.prinerio.protecteye.ACTION_SHARE_IMAGE");
            // setPackage keeps the broadcast inside this app.
            shareIntent.setPackage(EPApplication.getInstance().getPackageName());
            shareIntent.putExtra("file_path", new File(path).getAbsolutePath());
            // Share intents from successive screenshots differ only in extras, so they match one
            // PendingIntent; FLAG_UPDATE_CURRENT rewrites its file_path to the newest file.
            PendingIntent sharePending= PendingIntent.getBroadcast(EPApplication.getInstance(),1,
                    shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.imgView_share,sharePending);

            //点删除
            Intent deleteIntent=new Intent("com.prinerio.protecteye.ACTION_DELETE_FILE");
            deleteIntent.setPackage(EPApplication.getInstance().getPackageName());
            deleteIntent.putExtra("file_path",new File(path).getAbsolutePath());
            // FLAG_CANCEL_CURRENT cancels any earlier delete PendingIntent before making a new one
            // with this file's path.
            PendingIntent deletePending= PendingIntent.getBroadcast(EPApplication.getInstance(),2,deleteIntent,PendingIntent.FLAG_CANCEL_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.imgView_delete,deletePending);

            // The fixed id 11 makes each new screenshot replace the previous notification.
            mNotificationManager.notify(11, builder.build());
            ret=new ScreenshotResult();
            ret.setBitmap(bm);
            ret.setPath(path);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ScreenshotResult screenshotResult) {
        super.onPostExecute(screenshotResult);
        if (null != screenshotResult) {
            // Without overlay permission the preview is skipped, though the notification was
            // already posted.
            if (!ActivityUtils.canDrawOverlays(EPApplication.getInstance())) {
                return;
            }
            if (windowManager == null) {
                windowManager = (WindowManager) EPApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                inflater = LayoutInflater.from(EPApplication.getInstance());
                layoutParams = new WindowManager.LayoutParams();
                int screenWidth = ScreenUtils.getScreenWidth(EPApplication.getInstance());
                int screenHeight = ScreenUtils.getScreenHeight(EPApplication.getInstance());
                // The preview is a quarter of each screen dimension, e.g. 1080x1920 gives 270x480.
                layoutParams.width = screenWidth / 4;
                layoutParams.height = screenHeight / 4;
                layoutParams.x = 0;
                // With bottom gravity, y lifts the preview 20dp above the screen's bottom edge.
                layoutParams.y = ScreenUtils.dpToPx(EPApplication.getInstance(), 20.0F);//相对于gravity的调整
                // TYPE_APPLICATION_OVERLAY is required from API 26; older versions use
                // TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                // The preview takes no key focus, and touches outside it go to the windows behind.
                layoutParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                layoutParams.format = PixelFormat.RGBA_8888;
                int gravityValue=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                Logger.logWarn(TAG, "--- gravityValue" + gravityValue);
                layoutParams.gravity = gravityValue;
            }
            try {
                // A null root fits here because the view is added straight to the window manager
                // as a top-level window.
                floatView = inflater.inflate(R.layout.window_share_img, null);
                ImageView imgShareContent = floatView.findViewById(R.id.img_share_content);
                ImageView imgShare = floatView.findViewById(R.id.img_share);
                ImageView imgClose = floatView.findViewById(R.id.img_delete);
                imgShareContent.setImageBitmap(screenshotResult.getBitmap());
                imgShareContent.setOnClickListener(new OpenImageListener(this, screenshotResult));
                imgShare.setOnClickListener(new ShareImageListener(this, screenshotResult));
                imgClose.setOnClickListener(new ClosePreviewListener(this));
                windowManager.addView(floatView, layoutParams);

                // Messages are sent delayed by 5000 ms; if a click already removed the preview,
                // DismissHandler finds floatView null and does nothing.
                if (dismissHandler == null) {
                    dismissHandler = new DismissHandler(this);
                }
                dismissHandler.sendEmptyMessageDelayed(0, 5000);
            } catch (SecurityException e) {
                Logger.logInfo(TAG,"------ " + e.getMessage());
                ToastUtils.showToast(EPApplication.getInstance(), R.string.please_check_pop_ups_permission);
            }
        }
    }

}
