package com.ldoublem.myframework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ldoublem.myframework.util.HttpUtil;
import com.ldoublem.myframework.util.Options;
import com.ldoublem.myframework.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrorex.activity.ActivityUpdateUser;
import com.pelrorex.entity.Bluetoothdata;
import com.pelrorex.entity.Device;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * Base of every screen. The window is drawn under translucent system bars (screens pad by
 * SystemBarUtils.getStatusBarHeight and checkDeviceHasNavigationBar), and the language saved
 * by switchLanguage is applied on every start.
 */
public class BaseActivity extends FragmentActivity {
    public SharedPreferencesUtil mSharedPreferencesUtil;
    public HttpUtil mHttpUtil;
    public FinalDb mFinalDb;
    public ImageLoader mImageloader;
    public DisplayImageOptions mOptions;

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        mSharedPreferencesUtil = new SharedPreferencesUtil(this);
        String language = mSharedPreferencesUtil.getInfo("language", "");
        if (!language.equals("")) {
            setLocale(language);
        }
        mHttpUtil = new HttpUtil();
        mFinalDb = FinalDb.create(this, "sports.db", false, SportsGlobalInfo.appdbver);
        mImageloader = ImageLoader.getInstance();
        mOptions = Options.getListOptions(R.drawable.whiteDrawable, R.drawable.whiteDrawable);
    }

    protected boolean isSwipeBack() {
        return false;
    }

    /**
     * The signed-in user (the one User row), or null when none is stored. It is read once and
     * kept; reload reads it again from the database.
     */
    public User getUserFromDb(boolean reload) {
        if (mUser == null || reload) {
            List<User> l = mFinalDb.findAllByWhere(User.class, null);
            mUser = l.isEmpty() ? null : l.get(0);
        }
        return mUser;
    }

    /**
     * Asks the server for the user's devices, saves new ones and updates stored ones by
     * Device_Id, then runs onSaved (which may be null). A failed request changes nothing.
     */
    public void GetDiviceInfo(final Runnable onSaved) {
        Map<String, String> mapValue = new HashMap<String, String>();
        mapValue.put("Device_User", getUserFromDb(false).getUser_Id() + "");

        mHttpUtil.getInfo(SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpGetDevice, mapValue, "", this, new HttpUtil.OnGetInfo() {

            @Override
            public void OnSucceed(String s, Msg mMsg) {

                if (mMsg.getMsgType() == 1) {
                    List<Device> lDevice = Device.parse(s);
                    for (Device d : lDevice) {
                        String deviceWhere = "Device_Id = " + DatabaseUtils.sqlEscapeString(d.getDevice_Id() + "");
                        List<Device> lhasDevice = mFinalDb.findAllByWhere(Device.class, deviceWhere);
                        if (lhasDevice == null || lhasDevice.size() == 0) {
                            mFinalDb.save(d);
                        } else {
                            mFinalDb.update(d, deviceWhere);
                        }
                    }
                    if (onSaved != null) {
                        onSaved.run();
                    }
                }

            }


            @Override
            public void OnFailured(VolleyError error) {

            }

        }, false);
    }

    /**
     * The user's device with the key of the connected Bluetooth address, or null while no device
     * is connected.
     */
    public Device getDevice() {
        if (!mSharedPreferencesUtil.getBooleanInfo("bluetoothaddressopen", false)) {
            return null;
        }
        return getDevice2();
    }

    /**
     * The user's device with the key of the last Bluetooth address, connected or not; null when
     * none is stored.
     */
    public Device getDevice2() {
        String where = "Device_Key = " + DatabaseUtils.sqlEscapeString(mSharedPreferencesUtil.getInfo("bluetoothaddress", ""));
        User u = getUserFromDb(false);
        if (u != null) {
            where += " AND Device_User = " + u.getUser_Id();
        }
        List<Device> l = mFinalDb.findAllByWhere(Device.class, where);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * The counts kept for the last Bluetooth address; all zero when none are saved yet.
     */
    public Bluetoothdata getBluetoothdata() {
        String json = mSharedPreferencesUtil.getInfo(bluetoothdataKey(), "");
        return json.equals("") ? new Bluetoothdata() : new Gson().fromJson(json, Bluetoothdata.class);
    }

    public void saveBluetoothdata(Bluetoothdata b) {
        mSharedPreferencesUtil.putInfo(bluetoothdataKey(), new Gson().toJson(b));
    }

    private String bluetoothdataKey() {
        return "bluetoothdata" + mSharedPreferencesUtil.getInfo("bluetoothaddress", "");
    }

    /**
     * True when the user lacks any of nickname, sex, birth date, height, weight or address; the
     * user is then sent to ActivityUpdateUser to fill them in.
     */
    public boolean isUserNoInfo() {
        User u = getUserFromDb(true);
        boolean noInfo = u != null && (isEmpty(u.getUser_NickName()) || isEmpty(u.getUser_Sex())
                || isEmpty(u.getUser_Birth()) || isEmpty(u.getUser_Height())
                || isEmpty(u.getUser_Weight()) || isEmpty(u.getUser_Address()));
        if (noInfo) {
            openActivity(ActivityUpdateUser.class);
        }
        return noInfo;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().equals("");
    }

    /**
     * Whether the resources' current language is Chinese.
     */
    public boolean isZh() {
        return getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

    /**
     * Saves "zh" or "en" under "language" and applies it to the resources; screens made from
     * now on show it.
     */
    public void switchLanguage(String language) {
        mSharedPreferencesUtil.putInfo("language", language);
        setLocale(language);
    }

    private void setLocale(String language) {
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(language.equals("zh") ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Registers a receiver of the app's own broadcasts that other apps can't reach: not exported
     * from API 33, and before that open only to senders holding the app's signature permission.
     */
    public static void registerAppReceiver(Context c, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            c.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.registerReceiver(receiver, filter, c.getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }

    public void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    public void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    /**
     * Height of the navigation bar in pixels, 0 when the device shows none.
     */
    public int checkDeviceHasNavigationBar() {
        Resources res = getResources();
        int show = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (show > 0 && res.getBoolean(show)) {
            int height = res.getIdentifier("navigation_bar_height", "dimen", "android");
            return height > 0 ? res.getDimensionPixelSize(height) : 0;
        }
        return 0;
    }
}
