/*
 * Main control screen for a screen-filter app. onCreate binds views to one shared click handler,
 * restores the filter alpha and brightness state, starts and binds MainService and
 * ScreenFilterService, and registers receivers for the close, alpha and projection actions that
 * onDestroy later unregisters. The screenshot toggle runs from onClick through startScreenshot and
 * requestScreenCapture into onActivityResult with code 108, which stores the projection result and
 * enables the filter service. Request code 201 is reused for the overlay permission screen, and
 * onActivityResult redraws the filter when the user returns from it. onCreate also picks title
 * text, icons and colors from the current month and day, and onResume refreshes the sleep prompt
 * and the help text.
 */
package com.prinerio.protecteye;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tinycand.tagsview.TagsView;
import com.prinerio.protecteye.alive.KeepAliveActivity;
import com.prinerio.protecteye.colorpicker.ColorAdapter;
import com.prinerio.protecteye.help.WebActivity;
import com.prinerio.protecteye.filter.ColorManager;
import com.prinerio.protecteye.receiver.ProjectionControlReceiver;
import com.prinerio.protecteye.service.MainService;
import com.prinerio.protecteye.set.SettingActivity;
import com.prinerio.protecteye.util.ActivityUtils;
import com.prinerio.protecteye.util.AlphaConverter;
import com.prinerio.protecteye.util.BrightnessUtil;
import com.prinerio.protecteye.util.FilterState;
import com.prinerio.protecteye.util.Logger;
import com.prinerio.protecteye.util.PermissionUtils;
import com.prinerio.protecteye.util.VersionUtil;
import com.prinerio.protecteye.color.PageState;
import com.prinerio.protecteye.ui.ToastUtils;
import com.renneza.view.SetItemToggleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Several fields are package-private, and the connections, handler and listeners are built with
 * this activity as their argument.
 */
public class IndexActivity extends Activity implements View.OnClickListener {
    static final String TAG = "IndexActivity";



    /**
     * Starts as null. startScreenshot can copy it from mainService and onDestroy sets it back to
     * null, so every use in this class checks it for null first.
     */
    ScreenFilterService screenFilterService;

    /**
     * May be null at any point; each use here (startScreenshot, startScreenFilterService,
     * startMainService) checks it first.
     */
    MainService mainService;

    /**
     * Limits how often the help text asks for overlay permission. After two requests, later clicks
     * open the help dialog even without the permission.
     */
    private int helpClickCount = 0;

    ImageView lightView;
    SeekBar lightSeekBar;

    TextView alphaView;
    private View titleLayout;
    private TextView titleView;
    private ImageView rateView;
    private ImageView shareView;
    private ImageView helpView;
    private View crossView;
    private TextView adjustView;

    private TextView sleepPromptView;
    private TextView helpTextView;

    SetItemToggleView screenShotItem;

    private Dialog helpDialog;
    private Dialog storageDialog;
    private Dialog writeSettingsDialog;

    @Override
    public void onClick(final View v) {
        // Cases that end with break fall through to finish() below and close the screen: the close
        // item, the cross and the done button. Every other case returns, and the activity stays
        // open.
        switch (v.getId()) {
            case R.id.setItem_close:
            case R.id.tlt_cross: {
                // The filter is disabled through the binding before the service is stopped. The
                // service was started as well as bound, so only stopService ends it.
                if (screenFilterService != null) {
                    screenFilterService.disable();
                }

                Intent intent = new Intent(getApplicationContext(), ScreenFilterService.class);
                stopService(intent);
                break;
            }
            case R.id.setItem_look_far: {
                Intent intent = new Intent(getApplicationContext(), LookfarActivity.class);
                startActivity(intent);
                return;
            }
            case R.id.setItem_keep_alive: {
                Intent intent = new Intent(this, KeepAliveActivity.class);
                startActivity(intent);
                return;
            }
            case R.id.setItem_setting: {
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                return;
            }
            case R.id.img_rate: {
                // startActivity throws when no installed app handles the market URI. The exception
                // is caught here and turned into a toast.
                try {
                    openAppInMarket(getPackageName());
                } catch (Exception e) {
                    Toast.makeText(this, R.string.no_app_market, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                return;
            }
            case R.id.img_share: {
                // The share work runs on a new thread rather than on the UI thread.
                new Thread(new ShareRunnable(this)).start();
                return;
            }
            case R.id.img_help: {
                // getLanguage returns just the language code, so every Chinese locale selects the
                // zh page. Any other language gets the English page.
                String locale = Locale.getDefault().getLanguage();
                Logger.logVerbose(TAG, "--- locale : " + locale);
                String url = "file:///android_asset/web/en/eyepro_help.htm";
                if ("zh".equals(locale)) {
                    url = "file:///android_asset/web/zh/eyepro_help.htm";
                }
                Intent intent = new Intent(IndexActivity.this, WebActivity.class);
                intent.putExtra("intent_data_url", url);
                startActivity(intent);
                return;
            }
            case R.id.img_done: {
                // Without overlay permission the screen stays open and the system settings screen
                // is requested with code 201. onActivityResult handles the return.
                if (!ActivityUtils.canDrawOverlays(this)) {
                    ToastUtils.showToast(this, R.string.need_alert_permission, Toast.LENGTH_LONG);
                    ActivityUtils.requestOverlayPermission(this, 201);
                    return;
                }
                // The notification hint appears at most 10 times in total. On each eligible tap
                // nextInt(10) returns 0 to 9, and only 0, 1 and 2 show it, so the chance is 3 in
                // 10. The counter rises only when the toast is shown, and the screen then closes
                // through break.
                if (!PermissionUtils.areNotificationsEnabled()) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    int count = prefs.getInt("grant_notification_permission_prompt_count", 0);
                    if (count < 10) {
                        if (new Random().nextInt(10) < 3) {
                            ToastUtils.showToast(this, R.string.need_notification_permission, Toast.LENGTH_LONG);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("grant_notification_permission_prompt_count", count + 1);
                            editor.apply();
                        }
                    }
                }
                break;
            }
            case R.id.img_light: {
                // The toggle switches between brightness 0 and savedBrightness. Example: the
                // system value is 120, so a tap sets 0 and shows the open icon on black, and the
                // next tap restores the value read in onCreate.
                if (PermissionUtils.canWriteSettings()) {
                    int brightness = BrightnessUtil.getBrightness(getApplication());
                    if (brightness > 0) {
                        BrightnessUtil.setBrightness(getApplicationContext(), 0);
                        lightView.setImageResource(R.mipmap.ic_light_open);
                        lightView.setBackgroundColor(Color.BLACK);
                    } else {
                        BrightnessUtil.setBrightness(getApplicationContext(), savedBrightness);
                        lightView.setImageResource(R.mipmap.ic_light_close);
                        lightView.setBackgroundColor(Color.WHITE);
                    }
                } else {
                    showWriteSettingsDialog();
                }
                return;
            }
            case R.id.txt_power: {
                // resolveActivity is checked first so that startActivity is never called with no
                // handler, which would throw. Otherwise a toast is shown.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://source.example/");
                intent.setData(uri);
                PackageManager pm = EPApplication.getInstance().getPackageManager();
                ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(this, R.string.no_app_can_open_web_url);
                }
                return;
            }
            case R.id.setItem_screen_shot: {
                // If the filter service is not bound yet, this tap only starts and binds it, and
                // the user must tap again. When bound, a checked item is unchecked and capture
                // stops; otherwise storage permission is checked before startScreenshot runs.
                if (screenFilterService != null) {
                    if (screenShotItem.isChecked()) {
                        screenShotItem.setChecked(false);
                        screenFilterService.stopAll();
                        return;
                    }
                    if (!PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showStoragePermissionDialog();
                        return;
                    }
                    startScreenshot();

                } else {
                    startScreenFilterService();
                }
                return;
            }
            case R.id.txtView_title: {
                // hidden developer feature: shows the version on repeated clicks
                titleClickCount++;
                if (titleClickCount >= 2) {
                    String versionName = VersionUtil.getVersionName(getApplicationContext());
                    if (!TextUtils.isEmpty(versionName)) {
                        Toast.makeText(this, "Version " + versionName, Toast.LENGTH_SHORT).show();
                    }
                }
                // Each click cancels and re-posts message 11 with a 1500 ms delay, so a burst of
                // clicks delivers the message once, 1500 ms after the last click. The second and
                // later clicks in the burst show the version toast.
                mainHandler.removeMessages(11);
                mainHandler.sendEmptyMessageDelayed(11, 1500);
                return;
            }
            case R.id.txt_help: {
                // Without overlay permission, the first two clicks request it with code 201. From
                // the third click on, or as soon as permission is granted, the help dialog opens.
                if (!ActivityUtils.canDrawOverlays(this) && helpClickCount < 2) {
                    ActivityUtils.requestOverlayPermission(this, 201);
                    helpClickCount++;
                } else {
                    showHelpDialog();
                }
                return;
            }
            default:
                return;
        }
        finish();
    }

    /**
     * Counts taps on the title. It is incremented in onClick and read when deciding whether to
     * show the version.
     */
    int titleClickCount = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.logDebug(TAG, "--- onCreate");
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_index);

        titleLayout = findViewById(R.id.layout_title);
        titleView = findViewById(R.id.txtView_title);
        rateView = findViewById(R.id.img_rate);
        helpView = findViewById(R.id.img_help);
        shareView = findViewById(R.id.img_share);
        lightView = findViewById(R.id.img_light);
        lightSeekBar = findViewById(R.id.seekBar_light);
        sleepPromptView = findViewById(R.id.tlt_sleep_prompt);
        alphaView = findViewById(R.id.tlt_alpha);
        crossView = findViewById(R.id.tlt_cross);
        adjustView = findViewById(R.id.txtView_adjust);

        colorTags = findViewById(R.id.autoLine_colors);
        TagsView.setDebug(false);

        helpTextView = findViewById(R.id.txt_help);
        screenShotItem = findViewById(R.id.setItem_screen_shot);

        findViewById(R.id.setItem_look_far).setOnClickListener(this);
        findViewById(R.id.setItem_close).setOnClickListener(this);
        findViewById(R.id.setItem_setting).setOnClickListener(this);
        findViewById(R.id.setItem_keep_alive).setOnClickListener(this);
        TextView powerView = findViewById(R.id.txt_power);
        // setFlags replaces the whole paint flag set, so anti-aliasing is turned on again on the
        // next line after the underline is applied.
        powerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        powerView.getPaint().setAntiAlias(true);

        powerView.setOnClickListener(this);
        screenShotItem.setOnClickListener(this);
        lightView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        helpTextView.setOnClickListener(this);
        findViewById(R.id.img_done).setOnClickListener(this);
        helpView.setOnClickListener(this);
        rateView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The key defaults to true when absent, so this block runs on the very first launch only.
        // Writing false afterwards means the shortcut broadcast and the red permission hint run
        // once per install data.
        if (prefs.getBoolean("preference_is_first_launch", true)) {
            createShortcut(this);
            helpTextView.setText(R.string.need_alert_permission);
            helpTextView.setTextColor(Color.RED);
            prefs.edit().putBoolean("preference_is_first_launch", false).apply();
        }

        // alpha
        int alpha = prefs.getInt("preference_alpha_value", 76);
        // The stored value is an alpha, 76 by default, and is converted to a percent before it
        // reaches the seek bar. Results above 90 are replaced by 80, so a converted 95 shows as
        // progress 80 with the label "80%".
        alpha = AlphaConverter.alphaToPercent(alpha);
        if (alpha > 90) alpha = 80;
        lightSeekBar.setProgress(alpha);
        alphaView.setText(alpha + "%");

        // Color Picker
        colorItems = ColorManager.getInstance().getColorItems();
        colorAdapter = new ColorAdapter(this, colorItems);

        colorAdapter.setOnColorSelectedListener(new IndexProgressListener(this));

        colorTags.setAdapter(colorAdapter);

        // MainService is started and bound first. The filter service is then started as well as
        // bound, so it keeps running after onDestroy unbinds it, until the close path calls
        // stopService.
        startMainService();

        Intent intent = new Intent(getApplicationContext(), ScreenFilterService.class);
        startService(intent);
        bindService(intent, screenFilterConnection, BIND_IMPORTANT);

        // Each receiver wraps a listener that holds this activity. All of them are unregistered in
        // onDestroy.
        closeReceiver = new CloseReceiver(new IndexCloseListener(this));
        alphaReceiver = new AlphaControlReceiver(new IndexAlphaListener(this));

        IntentFilter closeFilter = new IntentFilter("com.prinerio.protecteye.INTENT_ACTION_CLOSE");
        registerReceiver(closeReceiver, closeFilter);

        IntentFilter alphaFilter = new IntentFilter("com.prinerio.protecteye.INTENT_ACTION_ALPHA_CONTROL");
        registerReceiver(alphaReceiver, alphaFilter);

        // The projection receiver exists only on Lollipop and later. Below that it stays null,
        // which onDestroy checks before unregistering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionReceiver = new ProjectionControlReceiver(new IndexScreenshotListener(this));
            IntentFilter projectionFilter = new IntentFilter("com.prinerio.protecteye.INTENT_ACTION_PROJECTION_CONTROL");
            registerReceiver(projectionReceiver, projectionFilter);
        }

        crossView.setOnClickListener(this);
        // savedBrightness is read before any toggle so that the light button can restore it later.
        // The icon mapping matches onClick: brightness above 0 shows the close icon on white.
        lightSeekBar.setOnSeekBarChangeListener(new IndexSeekBarListener(this));
        // save system's brightness
        savedBrightness = BrightnessUtil.getBrightness(getApplicationContext());

        if (BrightnessUtil.getBrightness(getApplication()) > 0) {
            lightView.setImageResource(R.mipmap.ic_light_close);
            lightView.setBackgroundColor(Color.WHITE);
        } else {
            lightView.setImageResource(R.mipmap.ic_light_open);
            lightView.setBackgroundColor(Color.BLACK);
        }
        // A stored brightness of 0 or less would make the restore step set 0 again. It is replaced
        // by 100, so the toggle always lights the screen back up.
        if (savedBrightness <= 0) savedBrightness = 100;

        // Theme
        int color = getResources().getColor(R.color.bean_green);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.bean_green, getTheme());
        }
        // Only logs the installed market apps; nothing here uses the result.
        logAppMarkets(this);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        Logger.logDebug(TAG, "YEAR is = " + year);

        // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12. For example, a raw 11
        // becomes 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        Logger.logVerbose(TAG, "MONTH is = " + month);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Logger.logVerbose(TAG, "DAY_OF_MONTH = " + String.valueOf(day));
        // CASE 12.25 Merry Christmas：
        if ((month == 12 && (day == 25 || day == 24))) {
            String string = getResources().getString(R.string.merry_christmas);
            // applied TTF
            Typeface party = Typeface.createFromAsset(getAssets(), "fonts/VIVALDII.TTF");
            adjustView.setTypeface(party);
            adjustView.setText(string);
            adjustView.setTextColor(Color.RED);

            shareView.setImageResource(R.mipmap.ic_christmas_deer);
            helpView.setImageResource(R.mipmap.ic_christmas_hat_3);
            rateView.setImageResource(R.mipmap.ic_christmas_tree);
            // setRotation exists only from Honeycomb on, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                helpView.setRotation(20.5f);
            }

            color = getResources().getColor(R.color.orange_red);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.orange_red, getTheme());
            }
            applyStatusBarColor(this, R.color.orange_red);
        } else if ((month == 12 && day == 31)) {
            // CASE 12.31
            String string = getResources().getString(R.string.say_goodbye_to_this_year, year);

            adjustView.setText(string);
            applyStatusBarColor(this, R.color.bean_green);
            // CASE 1.1 Happy New Year
        } else if (month == 1 && (day == 1 || day == 2 || day == 3)) {
            String string = getResources().getString(R.string.happy_new_year);
            // applied TTF
            Typeface party = Typeface.createFromAsset(getAssets(), "fonts/VIVALDII.TTF");
            adjustView.setTypeface(party);

            adjustView.setText(string);
            adjustView.setTextColor(Color.RED);

            shareView.setImageResource(R.mipmap.icon_firework);
            helpView.setImageResource(R.drawable.ic_balloon_2);

            color = getResources().getColor(R.color.orange_red);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.orange_red, getTheme());
            }

            applyStatusBarColor(this, R.color.orange_red);
            // CASE 2.14
        } else if (month == 2 && day == 14) {
            String string = getResources().getString(R.string.happy_valentines_day);
            // applied TTF
            Typeface party = Typeface.createFromAsset(getAssets(), "fonts/VIVALDII.TTF");
            adjustView.setTypeface(party);

            adjustView.setText(string);
            adjustView.setTextColor(Color.RED);

            shareView.setImageResource(R.mipmap.icon_rose_2);
            helpView.setImageResource(R.mipmap.icon_movie);
            rateView.setImageResource(R.mipmap.icon_xican_2);

            color = getResources().getColor(R.color.rose_red);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.rose_red, getTheme());
            }

            applyStatusBarColor(this, R.color.rose_red);
            // Spring Festival 2019
        } else if (2019 == year && month == 2 && (day >= 4 && day <= 8)) {
            String string = getResources().getString(R.string.happy_spring_festival);
            // applied TTF
            Typeface party = Typeface.createFromAsset(getAssets(), "fonts/VIVALDII.TTF");
            adjustView.setTypeface(party);

            adjustView.setText(string);
            adjustView.setTextColor(Color.RED);

            shareView.setImageResource(R.mipmap.icon_lantern);
            helpView.setImageResource(R.drawable.ic_pig_head_l_4);
            rateView.setImageResource(R.mipmap.icon_firework);

            color = getResources().getColor(R.color.orange_red);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.orange_red, getTheme());
            }

            applyStatusBarColor(this, R.color.orange_red);
            // CASE 6.1 International Children Day
        } else if (month == 6 && day == 1) {
            String string = getResources().getString(R.string.happy_children_day);
            // applied TTF
            Typeface party = Typeface.createFromAsset(getAssets(), "fonts/VIVALDII.TTF");
            adjustView.setTypeface(party);

            adjustView.setText(string);
            adjustView.setTextColor(Color.RED);

            shareView.setImageResource(R.mipmap.ic_lollipop);
            helpView.setImageResource(R.mipmap.ic_windmill);
            rateView.setImageResource(R.mipmap.ic_paradise_2);

            color = getResources().getColor(R.color.orange_red);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.orange_red, getTheme());
            }

            applyStatusBarColor(this, R.color.orange_red);
            // CASE 6.23 Olympics
        } else if (month == 6 && day == 23) {
            String string = getResources().getString(R.string.happy_olympics);
            // applied TTF
            Typeface party = Typeface.createFromAsset(getAssets(), "fonts/VIVALDII.TTF");
            adjustView.setTypeface(party);

            adjustView.setText(string);
            adjustView.setTextColor(Color.RED);

            shareView.setImageResource(R.mipmap.ic_torch);
            helpView.setImageResource(R.mipmap.ic_swim2);
            rateView.setImageResource(R.mipmap.ic_basketball);

            color = getResources().getColor(R.color.orange_red);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.orange_red, getTheme());
            }

            applyStatusBarColor(this, R.color.orange_red);
            // CASE   10.31 Halloween or 11.1 All Hallow's Day
        } else if ((month == 10 && day == 31) || (month == 11 && day == 1)) {
            // This branch matches two days, but only the first of them changes the label text. The
            // icons change on both days, and the title keeps its default color.
            if (month == 10 && day == 31) {
                String string = getResources().getString(R.string.trick_or_treat);
                // applied TTF
                Typeface party = Typeface.createFromAsset(getAssets(), "fonts/VIVALDII.TTF");
                adjustView.setTypeface(party);

                adjustView.setText(string);
                adjustView.setTextColor(Color.RED);
            }
            shareView.setImageResource(R.drawable.ic_wich_hat_black_m_4);
            helpView.setImageResource(R.drawable.ic_candy_color_m);
            rateView.setImageResource(R.drawable.ic_pumpkin_color_m);
            applyStatusBarColor(this, R.color.bean_green);
        } else {
            applyStatusBarColor(this, R.color.bean_green);
        }
        // Applies whatever color the chain above chose. With no match, this is the default theme
        // color.
        titleLayout.setBackgroundColor(color);

        // The prompt is shown on every creation while overlay permission is missing. The negative
        // button has no listener, so it only dismisses the dialog.
        if (!ActivityUtils.canDrawOverlays(EPApplication.getInstance())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle(R.string.alert_permission)
                    .setMessage(R.string.need_alert_permission_or_not)
                    .setPositiveButton(R.string.set, new CommonPermissionClickListener(this))
                    .setNegativeButton(R.string.i_not_believe, null);
            builder.show();
        }
    }

    /**
     * colorId is a color resource id, not a color value. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
     * set for setStatusBarColor to take effect. Below Lollipop nothing changes, and lookup
     * failures are only logged.
     */
    public static void applyStatusBarColor(Activity activity, int colorId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The theme-aware getColor overload exists only from M on, so older versions
                    // use the single-argument form.
                    window.setStatusBarColor(activity.getResources().getColor(colorId, activity.getTheme()));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(colorId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts a launcher shortcut request with the app name, the launcher icon and an intent
     * that reopens this activity. Nothing reports whether a launcher acted on it.
     */
    public static void createShortcut(Context context) {
        Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
        shortCutIntent.putExtra("duplicate", false);//是否重复
        Intent launchIntent = new Intent(context, IndexActivity.class);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        context.sendBroadcast(shortCutIntent);
    }

    /**
     * Acts only when the intent carries the request flag set to true. It then either goes straight
     * to startScreenshot or first shows the storage permission dialog, and writes the flag back as
     * false on the same intent object.
     */
    void handlePermissionRequest(Intent intent) {
        if (intent == null) return;

        boolean shouldRequestPermission = intent.getBooleanExtra("intent_extra_request_permission", false);
        if (!shouldRequestPermission) return;

        if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // has permission, then start
            startScreenshot();
        } else {
            // no permission, request permission
            showStoragePermissionDialog();
        }

        // reset the flag
        intent.putExtra("intent_extra_request_permission", false);
    }

    /**
     * Falls back to the service instance held by MainService when this activity has none bound,
     * and does nothing if both are missing. A stored projection result enables capture at once.
     * Otherwise FilterState is marked active, the layer is redrawn and the system capture prompt
     * is requested, and onActivityResult code 108 finishes the flow.
     */
    private void startScreenshot() {
        if (screenFilterService == null && (mainService != null && mainService.getScreenFilterService() != null)) {
            screenFilterService = mainService.getScreenFilterService();
        }
        if (screenFilterService == null) return;

        // 1. already exist projection intent?
        if (screenFilterService.hasProjectionIntent()) {
            screenFilterService.enable();
            screenShotItem.setChecked(true);
        } else {
            FilterState.getInstance().setActive(true);
            screenFilterService.invalidate();
            requestScreenCapture();
        }
    }

    /**
     * The dialog is built once and reused. The isShowing check keeps repeated clicks from stacking
     * a second copy.
     */
    private void showHelpDialog() {
        if (helpDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog);
            builder.setTitle(R.string.help)
                    .setMessage(R.string.help_set_permission_content)
                    .setNegativeButton(R.string.close, null)
                    .setPositiveButton(R.string.set, new ResetDialogClickListener(this));
            helpDialog = builder.create();
        }
        if (!helpDialog.isShowing()) {
            helpDialog.show();
        }
    }

    /**
     * Built lazily and reused like the help dialog. Its only button starts the permission step
     * through OverlayPermissionClickListener.
     */
    private void showStoragePermissionDialog() {
        if (storageDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setMessage(R.string.please_grant_storage_screenshot_permission)
                    .setTitle(R.string.permission)
                    .setPositiveButton(R.string.start, new OverlayPermissionClickListener(this));

            storageDialog = builder.create();
        }
        if (!storageDialog.isShowing()) {
            storageDialog.show();
        }
    }

    /**
     * Same lazy, reuse-and-show-once pattern. The positive button is handled by
     * StoragePermissionClickListener.
     */
    private void showWriteSettingsDialog() {
        if (writeSettingsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setMessage(R.string.please_grant_write_settings_permission)
                    .setTitle(R.string.permission)
                    .setPositiveButton(R.string.start, new StoragePermissionClickListener(this));

            writeSettingsDialog = builder.create();
        }
        if (!writeSettingsDialog.isShowing()) {
            writeSettingsDialog.show();
        }
    }

    /**
     * Starts and binds the screen filter service.
     */
    final void startScreenFilterService() {
        // Used when the screenshot item is tapped before the service is bound. It also asks
        // MainService to bind the filter, when MainService is available.
        Intent intent = new Intent(getApplicationContext(), ScreenFilterService.class);
        startService(intent);
        bindService(intent, screenFilterConnection, BIND_IMPORTANT);
        if (mainService != null) {
            mainService.startBindScreenFilter();
        }
    }

    /**
     * startService is called every time, but bindService only while no MainService reference is
     * held, so a repeat call does not add a second binding.
     */
    private void startMainService() {
        Intent intent = new Intent(getApplicationContext(), MainService.class);
        startService(intent);
        if (mainService == null) {
            bindService(intent, mainServiceConnection, BIND_IMPORTANT);
        }
    }

    /**
     * The connection and handler fields are set when the activity object is constructed, before
     * onCreate binds with them.
     */
    private ServiceConnection screenFilterConnection = new IndexFilterConnection(this);

    private Handler mainHandler = new IndexHandler(this);

    private CloseReceiver closeReceiver;
    private AlphaControlReceiver alphaReceiver;
    private ProjectionControlReceiver projectionReceiver;

    private ServiceConnection mainServiceConnection = new IndexServiceConnection(this);

    /**
     * Opens the store page for the given package. Four market package names are checked in a fixed
     * order, and the intent is pinned to the first one installed. If none is installed, the intent
     * stays unpinned for the system to resolve, and startActivity throws if nothing can handle it.
     */
    public void openAppInMarket(String packageName) {
        Logger.logDebug(TAG, "--- oppenAppInMarket :" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));

        String marketPackage = "com.meizu.mstore";
        if (isPackageInstalled(this, marketPackage)) {
            // meizu's market
            intent.setPackage(marketPackage);
        } else {
            marketPackage = "com.baidu.appsearch";
            if (isPackageInstalled(this, marketPackage)) {
                // baidu's market
                intent.setPackage(marketPackage);
            } else {
                marketPackage = "com.android.vending";
                if (isPackageInstalled(this, marketPackage)) {
                    // googleplay
                    intent.setPackage(marketPackage);
                } else {
                    marketPackage = "com.tencent.android.qqdownloader";
                    if (isPackageInstalled(this, marketPackage)) {
                        // tencent market
                        intent.setPackage(marketPackage);
                    }
                }
            }
        }

        startActivity(intent);
    }

    /**
     * Null or empty names return false without a lookup, and NameNotFoundException is turned into
     * false. GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * The brightness that the light toggle restores. It is set once in onCreate and is never 0 or
     * less after that.
     */
    private int savedBrightness;

    // variable for adjust color
    List<PageState> colorItems = new ArrayList<>();
    TagsView colorTags;
    private ColorAdapter colorAdapter;

    /**
     * 使用系统API申请截屏
     */
    public void requestScreenCapture() {
        // MediaProjection exists from Lollipop on, so on older versions the request silently does
        // nothing. On success the capture prompt's result comes back with code 108.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 108);
    }

    /**
     * Lists every activity that declares the app market category and logs each package name. The
     * caller uses only this logging.
     */
    public void logAppMarkets(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String pkg = list.get(i).activityInfo.packageName;
            Logger.logWarn(TAG, "packageName : " + pkg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logWarn(TAG, "--- onActivityResult : " + requestCode + " resultCode : " + resultCode + " data " + data);

        super.onActivityResult(requestCode, resultCode, data);
        // 201 is the overlay settings screen opened by requestOverlayPermission, and 108 is the
        // screen-capture prompt. Any other code is ignored.
        switch (requestCode) {
            case 201: {
                boolean canDrawOverlays = ActivityUtils.canDrawOverlays(this);
                // Without a bound service there is nothing to redraw yet; the binding redraws the
                // layer when it connects.
                if (!canDrawOverlays || screenFilterService == null) return;

                // The filter is drawn once active and once inactive, so FilterState ends as false
                // and the layer is redrawn now that drawing over other apps is allowed.
                FilterState.getInstance().setActive(true);
                screenFilterService.invalidate();
                FilterState.getInstance().setActive(false);
                screenFilterService.invalidate();
                break;
            }
            case 108: {
                // Is data not null ?
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The projection result is stored on ScreenFilterService itself, so
                    // hasProjectionIntent() lets later starts skip the capture prompt. The active
                    // flag set in startScreenshot is cleared whether or not the user agreed.
                    // Before the binding connects, only the result is kept.
                    ScreenFilterService.setProjectionIntent(data);
                    if (screenFilterService != null) {
                        screenFilterService.enable();
                        screenShotItem.setChecked(true);
                    }
                } else {
                    Toast.makeText(this, R.string.please_grant_screenshot_permission, Toast.LENGTH_LONG).show();
                }
                FilterState.getInstance().setActive(false);

                if (screenFilterService == null) return;
                screenFilterService.invalidate();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logWarn(TAG, "--- onDestroy --");
        // Null below Lollipop, because the receiver is registered only from Lollipop on.
        if (projectionReceiver != null) {
            unregisterReceiver(projectionReceiver);
        }

        // Both connection fields are private and assigned only at construction, so this block and
        // the one below run on every destroy. The close and alpha receivers are unregistered in
        // this block.
        if (screenFilterConnection != null) {
            unbindService(screenFilterConnection);
            screenFilterService = null;
            unregisterReceiver(closeReceiver);
            unregisterReceiver(alphaReceiver);
        }

        if (mainServiceConnection != null) {
            unbindService(mainServiceConnection);
            mainService = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Screenshot requests that arrive as a new intent for the running activity go through the
        // same flag check as handlePermissionRequest.
        handlePermissionRequest(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runtime permission results. Code 202 continues the screenshot flow once storage is
        // granted, and code 201 only reports a denial.
        switch (requestCode) {
            case 201: {
                // An empty grantResults array, which can occur when the request is interrupted,
                // counts as a denial here.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // 用户拒绝权限请求
                    ToastUtils.showToast(this, R.string.please_grant_screenshot_permission);
                }
                break;
            }
            case 202: {
                // Storage granted: capture setup continues in startScreenshot.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // 用户接受权限请求
                    startScreenshot();
                } else {
                    // 用户拒绝权限请求
                    ToastUtils.showToast(this, R.string.please_grant_storage_permission);
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        Logger.logDebug(TAG, "--- onResume");
        super.onResume();
        // The sleep prompt shows from hour 23 through hour 4. Example: at hour 23 the test hour <
        // 23 fails, so the prompt is visible; at hour 5 it is hidden.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Logger.logWarn(TAG, "hour : " + hour);
        if (hour >= 5 && hour < 23) {
            sleepPromptView.setVisibility(View.GONE);
        } else {
            sleepPromptView.setVisibility(View.VISIBLE);
        }

        // Checked on every resume, so returning from the overlay settings screen updates the text
        // and color. This also replaces the red first-launch hint set in onCreate once permission
        // exists.
        boolean visible = ActivityUtils.canDrawOverlays(this);
        if (!visible) {
            this.helpTextView.setTextColor(Color.RED);
            this.helpTextView.setText(R.string.need_alert_permission);
        } else {
            this.helpTextView.setText(R.string.does_not_work);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.helpTextView.setTextColor(getResources().getColor(R.color.bean_green, getTheme()));
            } else {
                this.helpTextView.setTextColor(getResources().getColor(R.color.bean_green));
            }
        }
    }

}
