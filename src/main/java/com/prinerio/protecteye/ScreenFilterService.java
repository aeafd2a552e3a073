/*
 * Keeps a full-screen tinted overlay window above other apps and drives it from a foreground
 * notification, broadcasts and a shared colour channel. Colour and alpha live in fields, and
 * invalidate applies them to the static overlay view. When the shared FilterState is paused,
 * invalidate removes the view instead; either way it then posts the current percentage to the
 * handler. The notification's buttons send package-limited broadcasts to receivers that onCreate
 * registers with listeners holding this service. A shake queues a ShakeTask on a one-thread
 * executor, which hides the layer, mirrors the screen through MediaProjection into an ImageReader
 * and passes the frame to ScreenshotTask.
 */
package com.prinerio.protecteye;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.prinerio.protecteye.receiver.ProjectionControlReceiver;
import com.prinerio.protecteye.receiver.SleepPromptReceiver;
import com.prinerio.protecteye.screenshot.ScreenshotTask;
import com.prinerio.protecteye.util.AlphaConverter;
import com.prinerio.protecteye.util.FilterState;
import com.prinerio.protecteye.util.Logger;
import com.prinerio.protecteye.util.NotificationHelper;
import com.prinerio.protecteye.util.ScreenUtils;
import com.prinerio.protecteye.util.cache.LiveDataCache;
import com.prinerio.protecteye.color.FlagHolder;
import com.prinerio.protecteye.color.PageState;
import com.prinerio.protecteye.ui.ToastUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 绘制防护层面板的后台服务
 */
public class ScreenFilterService extends Service {

	static final String TAG = "ScreenFilterService";

	/**
	 * Returned from onBind. Its getService hands a bound caller this same instance, so the caller
	 * can call the public methods directly.
	 */
	private final IBinder mBinder = new LocalBinder();
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * Static, so it is shared across service instances. Null means no overlay is attached:
	 * showBlackScreen creates it, and invalidate (when paused) and onDestroy detach it and reset
	 * it to null.
	 */
	private static View filterView;
	/**
	 * The three channels hold 0..255 and are only combined with alpha inside invalidate through
	 * Color.argb. Until a setColor call, a new instance draws black.
	 */
	private int colorRed = 0;
	private int colorGreen = 0;
	private int colorBlue = 0;
	/**
	 * Raw overlay alpha, 0..255. setColor(PageState) sets 153 or 63, and onStartCommand clamps its
	 * steps into 0..229.
	 */
	int alpha;

	private CloseReceiver closeReceiver; // 管理通知栏关闭按钮的广播
	private AlphaControlReceiver alphaReceiver; // 管理通知栏调节按钮的广播
	private ProjectionControlReceiver projectionReceiver; // 给通知栏截屏按钮管理的广播
	private SleepPromptReceiver sleepPromptReceiver; // 休眠提示广播

	RemoteViews notificationViews; // 通知栏
	Notification notification; // 通知实例

	/**
	 * Capture permission result stored by setProjectionIntent; null means there is no permission.
	 * The field is static, so it can be stored before the service exists. It is cleared when the
	 * virtual display cannot be created or the image reader is missing.
	 */
	private static Intent projectionIntent = null;
	private static boolean sIsRunning = false;
	private ServiceProgressObserver progressObserver;
	private MediaProjection mediaProjection;
	private VirtualDisplay mVirtualDisplay;
	/**
	 * Set true by ShakeTask before a capture and reset by captureScreen when the capture ends.
	 * While it is true, new shake tasks quit at once.
	 */
	private static boolean sIsCapturingScreen = false;

	/**
	 * These are filled once, when showBlackScreen first builds the overlay, from the default
	 * display. The image reader and the virtual display are sized from them, so both need that
	 * overlay build to have happened first.
	 */
	private int screenDensity;
	private int screenWidth;
	private int screenHeight;
	private ImageReader imageReader;

	private SensorManager sensorManager;
	ShakeSensorListener shakeListener;
	private Vibrator vibrator;
	/**
	 * Per-axis acceleration threshold in m/s²; onCreate loads it from preferences with a default
	 * of 17.
	 */
	private float shakeSensitivity;
	/**
	 * Only numbers shake tasks for the log lines.
	 */
	private int shakeCount;
	/**
	 * Capture tries left for the current shake; ShakeTask sets it before the first one.
	 */
	private int captureTriesLeft;
	/**
	 * True once disable has run. It stops invalidate from posting the percentage message and
	 * selects the full teardown path in onDestroy.
	 */
	private boolean disabled = false;

	/**
	 * A zero-length array used purely as the monitor for the capture block in ShakeTask.
	 */
	byte[] lock = new byte[0]; // 特殊的加锁方法

	// 去抖的任务池
	ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new SynchronousQueue<Runnable>(), new ShakeRejectionHandler(this));

	public class LocalBinder extends Binder {
		public ScreenFilterService getService() {
			return ScreenFilterService.this;
		}

	}

	/**
	 * The stored intent is reused by requestProjection every time the projection has to be
	 * recreated, for example after releaseProjection.
	 */
	public static void setProjectionIntent(Intent intent) {
		projectionIntent = intent;
	}

	/**
	 * Applies a colour picked on a page, with percent turned into alpha by integer maths:
	 * 60*255/100 = 153 and 25*255/100 = 63. FilterState is unpaused first so that invalidate draws
	 * the layer rather than removing it. The mode, percent and alpha are then saved so that
	 * onCreate and updateNotification can read them back.
	 */
	void setColor(PageState pageState) {
		// 滤镜激活
		FilterState.getInstance().setPaused(false);

		// 设置颜色
		int newAlpha;
		// Mode 0 is the no-color case, which gets the denser 60% layer.
		int percent;
		if (pageState.getMode() == 0) {
			// 无色
			percent = 60;
		} else {
			percent = 25;
		}
		// 计算透明度
		newAlpha = percent * 255 / 100;

		setAlpha(newAlpha);
		// The channels come from the packed color in getColor. Its alpha channel is ignored in
		// favor of the percentage above.
		setColor(Color.red(pageState.getColor()), Color.green(pageState.getColor()), Color.blue(pageState.getColor()));
		invalidate();

		// 保存数据
		Context applicationContext = getApplicationContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = preferences.edit();
		// onCreate maps modes 0..4 to fixed colours when it restores this key.
		editor.putInt("preference_color_radio", pageState.getMode());
		editor.putInt("preference_alpha", percent);
		editor.putInt("preference_alpha_value", newAlpha);
		editor.apply();
	}

	private boolean screenshotEnabled = false;
	/**
	 * enable sets this to true and stopAll sets it to false. The notification icon and ShakeTask
	 * both read it.
	 */
	private void setScreenshotEnabled(boolean enabled) {
		this.screenshotEnabled = enabled;
	}

	public static boolean isRunning() {
		return sIsRunning;
	}

	/**
	 * Builds and attaches the overlay only when filterView is null; otherwise it does nothing. It
	 * holds the same service monitor as invalidate, which calls it while already holding that lock
	 * (Java monitors are reentrant). Failures from addView are caught and answered with a
	 * permission toast.
	 */
	private void showBlackScreen() {
		synchronized (ScreenFilterService.this) {
			if (filterView == null) {
				windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				layoutInflater = LayoutInflater.from(getApplicationContext());
				filterView = layoutInflater.inflate(R.layout.shut_down, null);
				Logger.logVerbose(TAG, "---- blackScreen() mScreenFilterView: " + filterView + "\n@service: " + this);
				int gravityValue = Gravity.TOP | Gravity.LEFT;
				// The not-focusable and not-touchable flags let every touch and key reach the apps
				// underneath. The layout flags let the window extend past the screen and system
				// bar bounds.
				int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

				Display display = windowManager.getDefaultDisplay();

				// 全屏面板
				layoutParams = new WindowManager.LayoutParams();
				// From API 26 apps must use TYPE_APPLICATION_OVERLAY for windows over other apps;
				// older releases use the system overlay type.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				} else {
					layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
				}
				// A translucent pixel format, so the alpha of the background colour blends with
				// the content below.
				layoutParams.format = PixelFormat.RGBA_8888;

				// 挂载到左上角原点
				Logger.logWarn(TAG, "--- gravityValue" + gravityValue);
				layoutParams.gravity = gravityValue;
				layoutParams.x = 0;
				layoutParams.y = 0;

				Logger.logDebug(TAG, "--- flags :" + flags);
				layoutParams.flags = flags;

				// The window is a square whose side is the longer screen side plus 200dp, so it
				// spans the screen in either orientation. For example, 2340 + 550 = 2890 px when
				// 200dp converts to 550 px.
				int canvasWidth = Math.max(ScreenUtils.getScreenWidth(getApplicationContext()),
						ScreenUtils.getScreenHeight(getApplicationContext()));
				canvasWidth += ScreenUtils.dpToPx(getApplicationContext(), 200f);

				layoutParams.width = canvasWidth;
				layoutParams.height = canvasWidth;
				// 挂载面板到窗体上
				try {
					// A SecurityException and any other RuntimeException are handled alike: the
					// error is logged and the user is asked to check the pop-up permission.
					windowManager.addView(filterView, layoutParams);
				} catch (SecurityException e) {
					Logger.logInfo(TAG, "------ " + e.getMessage());
					ToastUtils.showToast(this, R.string.please_check_pop_ups_permission);
				} catch (RuntimeException e) {
					Logger.logInfo(TAG, "------ " + e.getMessage());
					e.printStackTrace();
					ToastUtils.showToast(this, R.string.please_check_pop_ups_permission);
				}

				// 计算屏幕相关参数, 为预备的 MediaProjection 做准备
				DisplayMetrics metrics = new DisplayMetrics();
				// This runs even if addView failed, so the capture sizes are known from the first
				// overlay build on.
				display.getMetrics(metrics);
				screenDensity = metrics.densityDpi;
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void createImageReader() {
		// An existing reader is reused. releaseProjection closes it and sets it to null, so the
		// next enable makes a fresh one. Only the latest frame is ever read, so one buffered image
		// is enough.
		if (imageReader == null) {
			imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
		}
	}

	/**
	 * Holds the FilterState paused flag as it was before ShakeTask hid the layer. captureScreen
	 * restores it on success or after the last failed try, so a user who had paused the filter
	 * stays paused.
	 */
	private FlagHolder pausedBeforeShot = new FlagHolder();
	/**
	 * 通知截屏结果和申请截屏权限的回调监视器
	 */
	private Handler handler = new NotificationHandler(this);

	/**
	 * 设定休眠提示闹钟: 05:00 - 23:00 之间定于当天23:00, 其余时间定于05:00
	 */
	final void scheduleSleepPrompt() {
		// Two worked cases for the first branch. At 14:30:00 nowInstant is 52,200,000 ms, so
		// timeLeft = 82,800,000 − 52,200,000 = 30,600,000 ms (8.5 h), which lands on 23:00.
		Calendar calendar = Calendar.getInstance();
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		final int nowMinute = calendar.get(Calendar.MINUTE);
		final int nowSecond = calendar.get(Calendar.SECOND);

		long timeLeft;
		Logger.logWarn(TAG, "-- nowHour : " + nowHour);
		if (nowHour >= 5 && nowHour < 23) {
			// 5:00 - 23:00
			long interval = 23 * 60 * 60 * 1000;
			// All terms fit in int: the largest, 23 h in milliseconds, is 82,800,000. They are
			// widened to long only on assignment.
			long nowInstant = nowHour * 60 * 60 * 1000 + nowMinute * 60 * 1000 + nowSecond * 1000;

			timeLeft = interval - nowInstant;
			Logger.logWarn(TAG, "-- timeLeft " + timeLeft);
		} else {
			// 23:00 - 次日05:00
			long interval = 6 * 60 * 60 * 1000;
			long nowInstant = 0;
			// The night branch counts time since 23:00. At 23:40 the offset is 40 min, so 6 h − 40
			// min = 5 h 20 min, which lands on 05:00. At 02:30 the hour counts as 3 h since 23:00,
			// so 6 h − 3.5 h = 2.5 h, again 05:00.
			if (23 == nowHour) {
				nowInstant = nowMinute * 60 * 1000 + nowSecond * 1000;
			} else {
				nowInstant = (nowHour + 1) * 60 * 60 * 1000 + nowMinute * 60 * 1000 + nowSecond * 1000;
			}
			timeLeft = interval - nowInstant;
			Logger.logWarn(TAG, "-- timeLeft " + timeLeft);
		}

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		long triggersAt = System.currentTimeMillis() + timeLeft;
		Intent intent = new Intent().setAction("com.prinerio.protecteye.INTENT_ACTION_SLEEP_PROMPT");
		// Limited to this package, to match the not-exported receiver registered in onCreate.
		intent.setPackage(EPApplication.getInstance().getPackageName());
		// A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each time.
		// AlarmManager.set therefore replaces any earlier sleep alarm instead of adding another.
		// RTC alarms do not wake the device; they are delivered when it is next awake.
		PendingIntent operation = PendingIntent.getBroadcast(this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC, triggersAt, operation);
	}

	// 管理截屏的类
	private MediaProjectionManager getProjectionManager() {
		return (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void captureScreen() {
		if (imageReader != null) {
			Image image = imageReader.acquireLatestImage();
			if (image == null) {
				Logger.logInfo(TAG, "---- screen shot image is null!");
				// Without a frame, a new virtual display is created and the capture is retried
				// while tries are left and the capture is still allowed. Then the layer comes
				// back and the user is told that the screenshot failed.
				if (--captureTriesLeft > 0 && hasProjectionIntent()) {
					restartCapture();
				} else {
					FilterState.getInstance().setPaused(pausedBeforeShot.isEnabled());
					handler.sendEmptyMessage(14);
					handler.sendEmptyMessage(16);
					setCapturingScreen(false);
				}
			} else {
				int width = image.getWidth();
				int height = image.getHeight();
				Image.Plane[] planes = image.getPlanes();
				ByteBuffer buffer = planes[0].getBuffer();
				int pixelStride = planes[0].getPixelStride(); // 像素距离

				int rowStride = planes[0].getRowStride();
				// Rows may be padded beyond the pixel data. For example, width 1080, pixelStride 4
				// and rowStride 4352 give rowDistance 32. That adds 8 extra columns, for a bitmap
				// 1088 wide whose byte size matches the buffer that copyPixelsFromBuffer reads.
				int rowDistance = rowStride - pixelStride * width;

				Bitmap bitmap = Bitmap.createBitmap(width + rowDistance / pixelStride, height, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(buffer);

				// Closed before handing off the bitmap, since a reader limited to one image cannot
				// acquire another while this one is open.
				image.close();
				new ScreenshotTask().execute(bitmap);
				// 图像恢复可视化
				FilterState.getInstance().setPaused(pausedBeforeShot.isEnabled());
				handler.sendEmptyMessage(14);
				try {
					// The one-second wait runs on the executor's only thread with
					// sIsCapturingScreen still true. Shakes in that second are therefore rejected
					// by the executor or quit by ShakeTask.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setCapturingScreen(false);
			}
		} else {
			// Without a reader nothing can be captured, so the display reference and the stored
			// permission are both dropped.
			mVirtualDisplay = null;
			setProjectionIntent(null);
		}
	}

	/**
	 * startCapture must set up the virtual display before captureScreen reads a frame, and the
	 * new display needs a moment to put its first frame on the reader.
	 */
	private void restartCapture() {
		startCapture();
		try {
			// This 100 ms pause is the only wait. If no frame has arrived by then, captureScreen
			// comes back through this method while tries remain.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		captureScreen();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void createVirtualDisplay() {
		// AUTO_MIRROR copies the default display into the reader's surface at the size and density
		// saved by showBlackScreen. A SecurityException clears the stored permission, so
		// hasProjectionIntent turns false, the next updateNotification offers the permission
		// request, and message 15 is sent.
		if (imageReader != null) {
			// Each capture makes a new display, so the previous one is released first.
			if (mVirtualDisplay != null) {
				mVirtualDisplay.release();
			}
			try {
				mVirtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight,
						screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null,
						null);
			} catch (SecurityException e) {
				Logger.logInfo(TAG, "---- " + e.getMessage());
				e.printStackTrace();
				mVirtualDisplay = null;
				setProjectionIntent(null);
				handler.sendEmptyMessage(15);
			}
		} else {
			mVirtualDisplay = null;
			setProjectionIntent(null);
		}

	}

	/**
	 * Takes effect on the next sensor event, since the listener reads the field each time. It is
	 * not saved to preferences here.
	 */
	public void setShakeSensitivity(float sensitivity) {
		shakeSensitivity = sensitivity;
	}

	/**
	 * Stores the value unclamped. Nothing changes on screen until invalidate runs.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setColor(int red, int green, int blue) {
		this.colorRed = red;
		this.colorGreen = green;
		this.colorBlue = blue;
	}

	public void setCapturingScreen(boolean capturing) {
		Logger.logVerbose(TAG, "---- setCapturingScreen " + capturing);
		sIsCapturingScreen = capturing;
	}

	/**
	 * 由通知栏启动的内部请求
	 */
	public void disable() {
		Logger.logVerbose(TAG, "--- disable ");
		setToDisable(true);
		// 设置透明
		setAlpha(0);
		invalidate();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		stopForeground(true);

		// 记录用户手动关闭屏幕过滤的时间
		Context context = EPApplication.getInstance();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// onCreate resets this timestamp to 0 the next time the service starts.
		editor.putLong("preference_manual_close_screen_filter_time", System.currentTimeMillis());
		editor.apply();
	}

	public void setToDisable(boolean disabled) {
		Logger.logVerbose(TAG, "---- setToDisable: " + disabled + " ram: " + this);
		this.disabled = disabled;
	}

	/**
	 * Builds a new RemoteViews on every call and posts it through startForeground with id 1, which
	 * replaces the previous notification. The percentage comes from the saved preference, not from
	 * the live alpha field; invalidate reports the live value separately through message 12.
	 */
	public void updateNotification() {

		// 让通知消息可点击
		Intent intent = new Intent(ScreenFilterService.this, IndexActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this.getApplicationContext(), 1, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// 关闭按钮添加广播跳转
		Intent closeIntent = new Intent().setAction("com.prinerio.protecteye.INTENT_ACTION_CLOSE");
		closeIntent.setPackage(EPApplication.getInstance().getPackageName());
		PendingIntent closePI = PendingIntent.getBroadcast(this.getApplicationContext(), 0, closeIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notificationViews = new RemoteViews(this.getPackageName(), R.layout.notification);
		// 关闭按钮绑定广播
		notificationViews.setOnClickPendingIntent(R.id.imgView_close, closePI);

		// 获取当前透明度参数
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// Saved values above 229 are shown as 204; for example, 230 shows as 204 while 229 stays.
		// The default of 76 applies when nothing has been saved yet.
		int alphaValue = preferences.getInt("preference_alpha_value", 76); // 默认30%
		int percent;
		int maxValue = 204; // 最大浓度80%
		if (alphaValue > (maxValue + 25)) {
			alphaValue = maxValue;
		}
		percent = AlphaConverter.alphaToPercent(alphaValue);

		// 通知按钮显示百分比
		String percentStr = percent + "%";
		notificationViews.setTextViewText(R.id.txtView_percent, percentStr);
		// 为通知栏的颜色加减调节按钮添加广播
		Intent plusIntent = new Intent().setAction("com.prinerio.protecteye.INTENT_ACTION_ALPHA_CONTROL");
		plusIntent.setPackage(EPApplication.getInstance().getPackageName());
		plusIntent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_ALPHA_SPAN", 5);
		// The plus, minus and pause intents share one action, and PendingIntent identity ignores
		// extras. Distinct request codes 1, 2 and 3 keep each button's extras from overwriting the
		// others.
		PendingIntent plusPI = PendingIntent.getBroadcast(this.getApplicationContext(), 1, plusIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationViews.setOnClickPendingIntent(R.id.imgView_plus, plusPI);
		Intent minusIntent = new Intent().setAction("com.prinerio.protecteye.INTENT_ACTION_ALPHA_CONTROL");
		minusIntent.setPackage(EPApplication.getInstance().getPackageName());
		minusIntent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_ALPHA_SPAN", -5);
		PendingIntent minusPI = PendingIntent.getBroadcast(this.getApplicationContext(), 2, minusIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationViews.setOnClickPendingIntent(R.id.imgView_minus, minusPI);

		Intent pauseIntent = new Intent().setAction("com.prinerio.protecteye.INTENT_ACTION_ALPHA_CONTROL");
		pauseIntent.setPackage(EPApplication.getInstance().getPackageName());
		// The extra asks for the opposite of the current state, so each tap toggles pause, and the
		// icon below shows the current state.
		if(FilterState.getInstance().isPaused()){
			pauseIntent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE", false);
		}else {
			pauseIntent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE", true);
		}
		PendingIntent pausePI = PendingIntent.getBroadcast(this.getApplicationContext(), 3, pauseIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationViews.setOnClickPendingIntent(R.id.imgView_pause, pausePI);


		if(FilterState.getInstance().isPaused()){
			notificationViews.setImageViewResource(R.id.imgView_pause, R.drawable.ic_noti_play_red);
		}else {
			notificationViews.setImageViewResource(R.id.imgView_pause, R.drawable.ic_noti_pause_normal);
		}
		// 为通知栏的截图按钮添加广播
		// 若系统版本支持, 则显示截屏按钮, 并发送截屏请求
		// 若未开启截屏权限功能, 则默认点击后跳转到权限申请页面
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 显示图标
			notificationViews.setViewVisibility(R.id.imgView_screen_shot, View.VISIBLE);
			notificationViews.setViewVisibility(R.id.txtView_click_2_set, View.GONE);

			// 选择图标
			PendingIntent screenshotPI;
			// There are three icon states: permission present with quick capture on, permission
			// present with it off, and no permission, where a tap opens IndexActivity to request
			// it.
			if (hasProjectionIntent()) {
				// 检测快速截屏是否开启
				Intent screenShotIntent = new Intent().setAction("com.prinerio.protecteye.INTENT_ACTION_PROJECTION_CONTROL");
				screenShotIntent.setPackage(EPApplication.getInstance().getPackageName());
				// As with pause, the extra asks to flip the current screenshot switch.
				if (isScreenshotEnabled()) {
					notificationViews.setImageViewResource(R.id.imgView_screen_shot, R.drawable.ic_notify_screen_shot_checked);
					screenShotIntent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_IS_TO_SCREENSHOT", false);
				} else {
					notificationViews.setImageViewResource(R.id.imgView_screen_shot, R.drawable.ic_noti_screen_shot_normal);
					screenShotIntent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_IS_TO_SCREENSHOT", true);
				}
				screenshotPI = PendingIntent.getBroadcast(EPApplication.getInstance(), 4, screenShotIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				// 如果快速截屏的会话参数为空, 则点击按钮申请截屏权限
				Intent pendingIntent = new Intent(ScreenFilterService.this, IndexActivity.class);
				pendingIntent.putExtra("intent_extra_request_permission", true);
				screenshotPI = PendingIntent.getActivity(this.getApplicationContext(), 5, pendingIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				notificationViews.setImageViewResource(R.id.imgView_screen_shot, R.drawable.ic_noti_screen_shot_normal);
			}
			notificationViews.setOnClickPendingIntent(R.id.imgView_screen_shot, screenshotPI);

		} else {
			// 当系统版本不兼容时
			notificationViews.setViewVisibility(R.id.imgView_screen_shot, View.GONE);
			notificationViews.setViewVisibility(R.id.txtView_click_2_set, View.VISIBLE);
		}

		Resources resources = getResources();

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification needs a channel, so the channel is created, or refreshed,
		// before the builder uses it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(getApplicationContext(), "eye_control");

			NotificationHelper.createChannel("eye_control",
					getString(R.string.channel_control_name), NotificationManager.IMPORTANCE_DEFAULT,
					getString(R.string.channel_control_description));

			builder.setChannelId("eye_control");
		} else {
			builder = new Notification.Builder(this.getApplicationContext());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			builder.setCustomContentView(notificationViews);
			builder.setCustomHeadsUpContentView(notificationViews);
		} else {
			builder.setContent(notificationViews);
		}

		// Ongoing keeps the notification from being swiped away while the service is in the
		// foreground.
		builder.setNumber(0).setSound(null)
				.setSmallIcon(R.drawable.ic_noti_small_icon_white)
				.setContentText(resources.getString(R.string.click_to_set))
				.setOngoing(true)
				.setAutoCancel(true).setContentIntent(pi);

		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

		Logger.logWarn(TAG, "hour : " + hourOfDay);

		// The title, percentage and hint text colours, plus the minus icon, follow whatever the
		// helper reports about the notification background.
		if (NotificationHelper.isNotificationDark(EPApplication.getInstance())){
			notificationViews.setTextColor(R.id.txtView_title, Color.WHITE);
			notificationViews.setTextColor(R.id.txtView_percent, Color.WHITE);
			notificationViews.setTextColor(R.id.txtView_click_2_set, Color.WHITE);
			notificationViews.setImageViewResource(R.id.imgView_minus, R.drawable.ic_noti_minus_white);
		}else {
			notificationViews.setTextColor(R.id.txtView_title, Color.BLACK);
			notificationViews.setTextColor(R.id.txtView_percent, Color.BLACK);
			notificationViews.setTextColor(R.id.txtView_click_2_set, Color.BLACK);
			notificationViews.setImageViewResource(R.id.imgView_minus, R.drawable.ic_noti_minus_gray);

		}

		// This uses the same 05:00–23:00 window as scheduleSleepPrompt to choose between the
		// protecting title and the sleep prompt.
		if (hourOfDay >= 5 && hourOfDay < 23) {
			notificationViews.setTextViewText(R.id.txtView_title,
					resources.getString(R.string.eye_protector_is_protecting));
			builder.setContentTitle(resources.getString(R.string.eye_protector_is_protecting));
		} else {
			notificationViews.setTextViewText(R.id.txtView_title, resources.getString(R.string.prompt_to_sleep));
			builder.setContentTitle(resources.getString(R.string.prompt_to_sleep));
		}
		notification = builder.build();
		startForeground(1, notification);
	}

	public int getAlpha() {
		return alpha;
	}

	/**
	 * 刷新透明滤镜的绘制图层
	 */
	public void invalidate() {
		synchronized (ScreenFilterService.this) {
			Logger.logDebug(TAG, "--- invalidate");
			if (FilterState.getInstance().isPaused()) {
				// 屏幕恢复可视化
					if (filterView != null) {
						if(filterView.isShown()){
							filterView.setBackgroundColor(Color.argb(0, this.colorRed, this.colorGreen, this.colorBlue));
							// 解开防护罩
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								if(filterView.isAttachedToWindow()){
									windowManager.removeViewImmediate(filterView);
								}
							}else {
								windowManager.removeViewImmediate(filterView);
							}
						}else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								if(filterView.isAttachedToWindow()){
									windowManager.removeViewImmediate(filterView);
								}
							}else {
								windowManager.removeViewImmediate(filterView);
							}
						}

						filterView = null;
					}
			} else {
				if (filterView == null) {
					// 重新创建防护层
					showBlackScreen();
				}
				// For example, alpha 153 with green A3, D5, 74 paints 0x99A3D574, since 153 is
				// 0x99.
				filterView.setBackgroundColor(Color.argb(alpha, this.colorRed, this.colorGreen, this.colorBlue));
			}

			// 通知栏数字刷新
			if (!this.disabled) {
				int percent = AlphaConverter.alphaToPercent(alpha);
				// The percentage travels in arg1. Removing earlier copies of message 12 first
				// keeps at most one pending notification refresh.
				Message message = this.handler.obtainMessage(12, percent, 0);
				this.handler.removeMessages(12); // 移除通知刷新
				this.handler.sendMessage(message);
			}
		}
	}

	public boolean isScreenshotEnabled() {
		return this.screenshotEnabled;
	}

	public boolean hasProjectionIntent() {
		return projectionIntent != null;
	}

	public boolean isToDisable() {
		Logger.logVerbose(TAG, "---- isToDisable: " + this.disabled + " ram: " + this);
		return this.disabled;
	}

	/**
	 * Releases in order: the virtual display, then the reader, then the projection. Each is set to
	 * null, so startCapture must obtain a projection again and enable must rebuild the reader
	 * before the next capture.
	 */
	public void releaseProjection() {

		// 解除与虚拟屏幕的绑定
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (this.mVirtualDisplay != null) {
				this.mVirtualDisplay.release();
				mVirtualDisplay = null;
			}
			if (this.imageReader != null) {
				this.imageReader.close();
				this.imageReader = null;
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (this.mediaProjection != null) {
				this.mediaProjection.stop();
				this.mediaProjection = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void requestProjection() {
		// With no stored permission result, no projection is created. An
		// ACTION_MAIN/CATEGORY_LAUNCHER activity is started in a new task instead, leaving
		// mediaProjection null.
		if (projectionIntent == null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			// Rebuilds the projection from the stored result intent, passing RESULT_OK as the
			// result code.
			this.mediaProjection = getProjectionManager().getMediaProjection(Activity.RESULT_OK, projectionIntent);
		}
	}

	/**
	 * 启动各种开关
	 */
	public void enable() {
		// 准备截屏相关资源
		createImageReader();

		// 启动摇一摇功能
		if (this.sensorManager == null) {
			this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		}
		if (this.sensorManager != null) {
			Sensor sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				// The listener object is kept across calls and re-created only after stopAll sets
				// it to null.
				if (this.shakeListener == null) {
					this.shakeListener = new ShakeSensorListener();
				}
				this.sensorManager.registerListener(this.shakeListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		// 修正标志位
		setScreenshotEnabled(true);
		// 刷新通知栏
		updateNotification();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int shakePromptCount = preferences.getInt("shake_to_screenshot_prompt_count", 0);
		if (shakePromptCount < 6) {
			// Toast提示
			ToastUtils.showToast(this, R.string.turn_on_screenshot_prompt);
			// 刷新提示数
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("shake_to_screenshot_prompt_count", shakePromptCount + 1);
			editor.apply();
		}
	}

	/**
	 * The projection is created lazily. createVirtualDisplay then makes a fresh display on every
	 * call.
	 */
	public void startCapture() {

		if (this.mediaProjection == null) {
			requestProjection();
		}
		createVirtualDisplay();
	}

	/**
	 * 停用摇一摇和截屏功能
	 */
	public void stopAll() {

		// 修正标志位
		setScreenshotEnabled(false);

		// 解绑摇一摇
		if (this.sensorManager != null && this.shakeListener != null) {
			this.sensorManager.unregisterListener(this.shakeListener);
		}
		this.shakeListener = null;
		this.sensorManager = null;

		// 释放截屏权限
		releaseProjection();

		// 刷新通知栏
		updateNotification();
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On API 33 and later the receivers are registered as not exported, so only broadcasts
		// from this app or the system reach them. All shown senders set this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logWarn(TAG, "--- onBind");
		return mBinder;
	}

	@Override
	public void onCreate() {
		Logger.logWarn(TAG, "--- onCreate ---");
		super.onCreate();

		sIsRunning = true;
		// LiveData.setValue must run on the main thread, and onCreate does.
		LiveDataCache.getInstance().getLiveData("channel_screen_filter_running", Boolean.class).setValue(true);
		// 初始化服务状态
		setToDisable(false);

		// 广播
		closeReceiver = new CloseReceiver(new ServiceCloseListener(this));
		IntentFilter closeIntentFilter = new IntentFilter("com.prinerio.protecteye.INTENT_ACTION_CLOSE");
		registerAppReceiver(closeReceiver, closeIntentFilter);
		alphaReceiver = new AlphaControlReceiver(new ServiceAlphaListener(this));
		IntentFilter alphaIntentFilter = new IntentFilter("com.prinerio.protecteye.INTENT_ACTION_ALPHA_CONTROL");
		registerAppReceiver(alphaReceiver, alphaIntentFilter);
		sleepPromptReceiver = new SleepPromptReceiver(new SleepPromptListener(this));
		IntentFilter sleepPromptFilter = new IntentFilter("com.prinerio.protecteye.INTENT_ACTION_SLEEP_PROMPT");
		registerAppReceiver(sleepPromptReceiver, sleepPromptFilter);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			projectionReceiver = new ProjectionControlReceiver(new ServiceScreenshotListener(this));
			IntentFilter screenshotFilter = new IntentFilter("com.prinerio.protecteye.INTENT_ACTION_PROJECTION_CONTROL");
			registerAppReceiver(projectionReceiver, screenshotFilter);
		}

		LiveDataCache cache = LiveDataCache.getInstance();
		// Only picks made while the service runs apply: it restores the saved colour and alpha
		// below, and observeForever hands on the last pick at once.
		progressObserver = new ServiceProgressObserver(this);
		cache.getLiveData("channel_update_filter_color", PageState.class).observeForever(progressObserver);
		progressObserver.observing = true;

		// 显示通知栏
		updateNotification();

		// 初始化构造防护层
		if (filterView == null) {
			showBlackScreen();
		}

		// 手动关闭屏幕过滤的时间置空
		Context context = getApplicationContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Starting the service clears the time that disable records.
		editor.putLong("preference_manual_close_screen_filter_time", 0);
		editor.apply();

		// 读取Preference参数
		// 默认透明度
		int alpha = preferences.getInt("preference_alpha_value", 76); // 默认30%
		int maxAlphaValue = 204; // 最大浓度80%
		// For example, a saved 230 becomes 204 and a saved 229 is kept.
		int alphaTemp = alpha > (maxAlphaValue + 25) ? maxAlphaValue : alpha;
		setAlpha(alphaTemp);
		// 默认颜色
		int customColor = preferences.getInt("preference_color_radio", 0);
		// Modes 0..4 map to fixed colours. Any other stored mode leaves the channels at their
		// initial 0.
		switch (customColor) {
		case 0: // 无
			setColor(0, 0, 0);
			break;
		case 1: // 护眼绿
			setColor(0xA3, 0xD5, 0x74);
			break;
		case 2: // 黄色
			setColor(0xFF, 0xFF, 0);
			break;
		case 3: // 文艺
			setColor(0xCF, 0x95, 0x7F);
			break;
		case 4: // 浅红色
			int shallowRed = getResources().getColor(R.color.reddish);
			setColor(Color.red(shallowRed), Color.green(shallowRed), Color.blue(shallowRed));
			break;
		default:
			break;
		}
		invalidate();

		// Message 11 is posted two seconds after startup.
		handler.sendEmptyMessageDelayed(11, 2 * 1000);

		// 开启休眠提示
		scheduleSleepPrompt();

		// 加载摇一摇参数
		this.shakeSensitivity = preferences.getFloat("preference_shake_sensitivity", 17);
	}

	@Override
	public void onDestroy() {
		Logger.logWarn(TAG, "--- onDestroy ---");

		// After disable, this path unregisters the receivers, detaches the overlay and clears
		// every pending handler message and callback. Otherwise the receivers stay registered and
		// a destroy broadcast is sent instead.
		if (this.disabled) {
			// 正常关闭

			// 解除广播
			unregisterReceiver(closeReceiver);
			unregisterReceiver(alphaReceiver);
			if (this.projectionReceiver != null) {
				unregisterReceiver(this.projectionReceiver);
				this.projectionReceiver = null;
			}
			if (this.sleepPromptReceiver != null) {
				unregisterReceiver(this.sleepPromptReceiver);
				this.sleepPromptReceiver = null;
			}

			// 解除滤镜绑定
			if (filterView != null && filterView.isShown()) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						if(filterView.isAttachedToWindow()){
							this.windowManager.removeViewImmediate(filterView);
						}
					}else {
						this.windowManager.removeViewImmediate(filterView);
					}
					filterView = null;
				} catch (IllegalArgumentException e) {
					Logger.logInfo(TAG, "------ " + e.getMessage());
				}
			}

			// 强行结束刷新线程
			if (this.handler != null) {
				// A null token removes every pending message and runnable from the handler.
				this.handler.removeCallbacksAndMessages(null);
			}

		} else {
			// 非正常关闭
			// 发送服务被销毁的广播
			this.sendBroadcast(new Intent("com.dbjtech.waiqin.destroy"));
		}

		// 解绑摇一摇
		if (this.sensorManager != null && this.shakeListener != null) {
			// The shake listener is unregistered on both paths.
			this.sensorManager.unregisterListener(this.shakeListener);
		}

		// 解绑截图管理
		releaseProjection();
		// After shutdown a running task may finish, but any further execute calls from sensor
		// events are rejected.
		executor.shutdown();
		sIsRunning = false;
		LiveDataCache.getInstance().getLiveData("channel_screen_filter_running", Boolean.class).setValue(false);
		// Observers added with observeForever stay registered until removed, so the observer must
		// be detached here.
		LiveDataCache.getInstance().getLiveData("channel_update_filter_color", PageState.class).removeObserver(progressObserver);

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Extras arrive only from intents that carry them. An intent without extras leaves the
		// pause state alone, adds 0 to alpha and simply redraws.
		Logger.logWarn(TAG, "--- onStartCommand: " + intent);
		// 远程通知栏启动的intent携带数据
		if (intent != null) {
			// 透明控制
			Serializable extraObj = intent.getSerializableExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE");
			Boolean isToPause = null;
			if(extraObj != null){
				isToPause = (Boolean) extraObj;
			}
			Logger.logVerbose(TAG, "----- extraObj: " + extraObj);
			if (isToPause != null) {
				FilterState.getInstance().setPaused(isToPause);
			}

			// 透明度控制
			int alphaSpanPercent = intent.getIntExtra("com.prinerio.protecteye.INTENT_EXTRA_ALPHA_SPAN", 0);
			// Integer maths gives a step of 12 for 5% and −12 for −5%, because Java truncates
			// toward zero. For example, 220 + 12 = 232, which is then capped to 229.
			int alphaSpan = alphaSpanPercent * 255 / 100;
			Logger.logWarn(TAG, "mAlpha " + this.alpha + " spanPercent :" + alphaSpanPercent + " alphaSpan " + alphaSpan);
			this.alpha += alphaSpan;
			if (this.alpha > 229) { // 204 + 25
				this.alpha = 229;
			}
			if (this.alpha < 0) {
				this.alpha = 0;
			}
			Logger.logWarn(TAG, "final mAlpha :" + this.alpha);
			// 刷新面板
			setAlpha(this.alpha);
			invalidate();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 监听摇一摇事件
	 */
	public class ShakeSensorListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		/**
		 * Ignores events while the screen is off or the device is not interactive, using the older
		 * API up to KitKat.
		 */
		public void onSensorChanged(SensorEvent event) {

			// 屏幕关闭时忽略摇一摇
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				if (!powerManager.isScreenOn()) {
					return;
				}
			} else {
				if (!powerManager.isInteractive()) {
					return;
				}
			}

			// 任一轴的加速度超过灵敏度阈值即视为摇一摇
			float[] values = event.values;
			// The threshold is read on every event, so setShakeSensitivity applies at once.
			float threshold = ScreenFilterService.this.shakeSensitivity;
			if (Math.abs(values[0]) > threshold || Math.abs(values[1]) > threshold
					|| Math.abs(values[2]) > threshold) {
				// Every sample over the threshold makes a task; debouncing is left to the
				// executor.
				shakeCount++;
				ShakeTask task = new ShakeTask();
				task.setTaskId(shakeCount);
				// The executor has one worker and a SynchronousQueue with no capacity. A task is
				// accepted only when the worker is idle, so shakes during a capture, including its
				// sleeps, go to ShakeRejectionHandler instead of queueing.
				ScreenFilterService.this.executor.execute(task);
			}

		}
	}

	public class ShakeTask implements Runnable {

		private int taskId;

		public int getTaskId() {
			return taskId;
		}

		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}

		/**
		 * Runs on the executor's single worker, so two ShakeTasks never run at once. The flag
		 * check and set below therefore cannot interleave with another task.
		 */
		public void run() {
			Logger.logWarn(TAG, "----- run shake isCapturingScreen =" + sIsCapturingScreen + " " + taskId);
			if (vibrator == null) {
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}

			// A capture needs both the stored permission and the switch turned on by enable.
			if( hasProjectionIntent() && isScreenshotEnabled()) {
				if (!sIsCapturingScreen) {
					sIsCapturingScreen = true;
					synchronized (lock) {
						// 手机震动
						vibrator.vibrate(170);
						// 隐藏滤镜
						pausedBeforeShot.setEnabled(FilterState.getInstance().isPaused());
						FilterState.getInstance().setPaused(true);
						handler.sendEmptyMessage(14); // 刷新滤镜
						// The 300 ms sleep leaves time for message 14 to be handled before the
						// mirror starts.
						try {
							// 等待刷新
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// With the counter at 5, captureScreen gets five attempts at a frame
						// before giving up.
						captureTriesLeft = 5;
						restartCapture();
					}
				} else {
					Logger.logError(TAG, "----- already capturing, quit task " + taskId + " -----");
				}
			} else {
				// Without the permission or the switch, the user gets a 1000 ms vibration,
				// compared with 170 ms for a capture, and message 16, the same message sent after
				// a capture finally fails.
				vibrator.vibrate(1000);
			 	handler.sendEmptyMessage(16);
			}
		}
	}

}
