/*
 * Runs the app's main screen: a bottom tab bar over five fragments, plus control of a Bluetooth LE
 * sports device through a BluetoothLeService bound into the static field bluetoothservice.
 * Commands arrive as broadcasts on BlueBoothflag with a string "type" extra, and
 * ReceiveBlueBoothBroadCast routes each one to a connect, sync, close, reset, device-info, upload
 * or user-profile method. Readings gather in laddHis, and addHis turns the first-to-last
 * differences into a His record that addHisData posts to the server. Each His is stored locally by
 * savehis with an upload flag. After a timed upload succeeds, mHandler re-posts the stored records
 * still flagged "0". Device writes wait 2 or 3 seconds via postDelayed on the fl_main view, after
 * the notification setup calls.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.VolleyError;
import com.ldoublem.myframework.activity.fragment.Fragment1;
import com.ldoublem.myframework.base.BaseActivity;
import com.ldoublem.myframework.util.HttpUtil;
import com.ldoublem.myframework.util.StringUtil;
import com.ldoublem.myframework.util.adapter.FragmentBottomTabAdapter;
import com.ldoublem.myframework.view.BottomBtn;
import com.pelrorex.entity.Bluetoothdata;
import com.pelrorex.entity.Device;
import com.pelrorex.entity.His;
import com.pelrorex.entity.HisSuccess;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.entity.addHis;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.fragment.FragmentMy;
import com.pelrorex.fragment.FragmentPaiHang;
import com.pelrorex.fragment.FragmentTarget;
import com.pelrorex.ldoublem.myframework.R;
import com.pelrorex.service.BluetoothLeService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ActivityMain extends BaseActivity implements FragmentBottomTabAdapter.OnExtraCheckedChangedListener {
    /**
     * Set in connection.onServiceConnected and null until the first bind completes; every
     * Bluetooth method below checks it before use and shows a "please discover" toast when it is
     * null.
     */
    public static BluetoothLeService bluetoothservice;
    public static ActivityMain instance = null;
    /**
     * Assigned to this activity in onCreate.
     */
    public static ActivityMain mcontext;
    /**
     * Intent action for both incoming commands and broadcasts this activity sends itself:
     * closeBlueTooth sends type "4" and the receiver's type "2" branch sends type "8". Because the
     * receiver listens on the same action, it also handles those.
     */
    public static String BlueBoothflag = "com.ldoublem.sportapp.bluebooth";

    public BottomBtn BottomBtn1;
    public BottomBtn BottomBtn2;
    public BottomBtn BottomBtn3;
    public BottomBtn BottomBtn4;
    public BottomBtn BottomBtn5;

    /**
     * Position of the selected tab, kept up to date by OnExtraCheckedChanged; onKeyDown uses it to
     * pick where a back press goes, and index 0 triggers FragmentTarget refreshes.
     */
    public int bottomIndex = 0;

    /**
     * Index-aligned with BottomBtns, imagesId, imagesnomalId and titles; position i in each list
     * belongs to the same tab, so all must keep five entries in the same order.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    public List<BottomBtn> BottomBtns = new ArrayList<BottomBtn>();

    public FrameLayout tab_content;

    private LinearLayout bottomsly;
    private FragmentBottomTabAdapter mtabAdapter;

    /**
     * Highlighted icons for tabs 0 to 4, chosen by setSelect for the selected index; imagesnomalId
     * holds the matching unselected icons.
     */
    private int[] imagesId = new int[]{R.drawable.menu1_active, R.drawable.menu2_active,
            R.drawable.menu3_active, R.drawable.menu4_active, R.drawable.menu5_active};
    private int[] imagesnomalId = new int[]{R.drawable.menu1, R.drawable.menu2,
            R.drawable.menu3, R.drawable.menu4, R.drawable.menu5};

    /**
     * Filled in onCreate before initView runs, because initView reads titles[i] for each button.
     */
    private String[] titles = null;

    public ProgressDialog mProgressDialog;

    /**
     * Stays empty when getDeviceId throws. Sent as His_PhoneId and used as a filter in getHislist
     * and savehis.
     */
    String telephoneDeviceId = "";
    /**
     * Static, so the same connection object is used by bindService in connBlueTooth and
     * unbindService in closeBlueTooth. When the service connects, the binder is cast to
     * LocalBinder, the service is stored, and init is called.
     */
    public static ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bluetoothservice = ((BluetoothLeService.LocalBinder) service).getAndroidService();
            bluetoothservice.init();
        }
    };

    /**
     * Readings for the current session. setHisLastUpdateData appends a zeroed baseline, and addHis
     * uses only the first and last entries to compute totals. Types 1 and 2 clear it after an
     * upload; type 0 keeps the last entry.
     */
    public List<addHis> laddHis = new ArrayList<addHis>();
    /**
     * Registered in initBroadCast and unregistered in onDestroy when not null.
     */
    public ReceiveBlueBoothBroadCast receiveBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_activity_main);

        // Must come before initView, which sets each button title from this array.
        titles = new String[]{
                getString(R.string.title_1),
                getString(R.string.title_2),
                getString(R.string.title_3),
                "通讯录",
                "百宝箱"};

        mcontext = this;
        // Order matters: initView fills BottomBtns, which setSelect (called from initFargments)
        // loops over to set icons.
        initBroadCast();
        initView();
        initFargments();

        // Pads the bottom of the main layout by the value from checkDeviceHasNavigationBar, so
        // content sits above that value in pixels.
        findViewById(R.id.fl_main).setPadding(0, 0, 0, checkDeviceHasNavigationBar());

        GetUserInfo();

        TelephonyManager telephonemanage = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId can throw, for example a SecurityException without phone permission; the
            // catch leaves telephoneDeviceId as "".
            telephoneDeviceId = telephonemanage.getDeviceId();
        } catch (Exception e) {
        }

        // Removes the downloaded-APK directory at every start.
        deleteapp();
    }

    /**
     * Retries stored uploads. The switch reads arg1, and both senders in this class
     * (sendEmptyMessage(0) and obtainMessage(0)) leave arg1 at its default 0, so they reach case
     * 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.arg1) {
                case 0:// 上传完毕。
                    // Loads the records for this phone, device and user whose His_hasUpdown is "0"
                    // (not yet uploaded) and re-posts each with type 3. On success, addHisData
                    // marks each one 1 through savehis, and the record's kept His_DataId makes
                    // savehis update the same row.
                    List<His> hisl = getHislist(telephoneDeviceId, getDevice2().getDevice_Id() + "", getUserFromDb(false).getUser_Id() + "", "0");
                    for (His h : hisl) {
                        addHisData(h, 3);
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Deletes a file or directory tree depth first. Children are removed before their directory
     * because File.delete fails on a non-empty directory. When the path does not exist, it sends
     * message 0 so mHandler retries pending uploads.
     */
    public void DeleteFile(File file) {
        if (!file.exists()) {//如果文件本身就不存在，就不用删了
            mHandler.sendEmptyMessage(0);
            return;
        } else {
            if (file.isFile()) {//如果它是一个文件，则直接删除
                file.delete();
            } else if (file.isDirectory()) {//否则它是一个目录
                File[] childFile = file.listFiles();

                // listFiles returns null when the directory can't be read; that case and an empty
                // directory are both deleted directly.
                if (childFile == null || childFile.length == 0) {//如果它为空目录
                    file.delete();//直接删除
                    return;
                }

                for (File f : childFile) {//删除子目录（递归）
                    DeleteFile(f);
                }
                file.delete();//目录被清空了，删除当前目录
            }
        }
        return;
    }

    private void deleteapp() {
        // The directory path comes from ActivitySetting.getApkDir; DeleteFile is called only when
        // it exists.
        File tf = new File(ActivitySetting.getApkDir(this));
        if (tf.exists()) {
            DeleteFile(tf);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    private void initView() {
        // Clearing first keeps a second call from adding the buttons twice.
        BottomBtns.clear();
        BottomBtn1 = (BottomBtn) findViewById(R.id.menu1);
        BottomBtn2 = (BottomBtn) findViewById(R.id.menu2);
        BottomBtn3 = (BottomBtn) findViewById(R.id.menu3);
        BottomBtn4 = (BottomBtn) findViewById(R.id.menu4);
        // Buttons 4 and 5 are hidden but stay in BottomBtns, so indices still line up with the
        // five titles, icons and fragments.
        BottomBtn4.setVisibility(View.GONE);
        BottomBtn5 = (BottomBtn) findViewById(R.id.menu5);
        BottomBtn5.setVisibility(View.GONE);
        BottomBtns.add(BottomBtn1);
        BottomBtns.add(BottomBtn2);
        BottomBtns.add(BottomBtn3);
        BottomBtns.add(BottomBtn4);
        BottomBtns.add(BottomBtn5);

        tab_content = (FrameLayout) findViewById(R.id.tab_content);

        for (int i = 0; i < BottomBtns.size(); i++) {
            BottomBtns.get(i).getTitle().setText(titles[i]);
        }
    }

    private void initFargments() {
        bottomsly = (LinearLayout) findViewById(R.id.ly_bottom);

        // Five fragments to match the five buttons; the two Fragment1 instances fill positions 3
        // and 4, whose buttons are hidden.
        fragments.clear();
        fragments.add(new FragmentTarget());
        fragments.add(new FragmentPaiHang());
        fragments.add(new FragmentMy());
        fragments.add(new Fragment1());
        fragments.add(new Fragment1());

        // The adapter gets the fragment list, the container id tab_content and the bottom bar
        // layout. Tab clicks come back through OnExtraCheckedChanged, registered on the next line.
        mtabAdapter = new FragmentBottomTabAdapter(this, fragments,
                R.id.tab_content, bottomsly, false);

        mtabAdapter.setOnExtraCheckedChangedListener(this);

        bottomIndex = 0;
        // Starts on tab 0 and paints its active icon and title color by hand, since no click has
        // happened yet.
        setSelect(bottomIndex, true);

    }

    /**
     * When b is true, gives the tab at index the active icon and title color and all other tabs
     * the normal ones. When b is false nothing changes, so an uncheck event leaves the current
     * look.
     */
    private void setSelect(int index, boolean b) {

        if (b) {
            for (int i = 0; i < BottomBtns.size(); i++) {
                if (i == index) {
                    BottomBtns.get(i).setImage(imagesId[i]);
                    BottomBtns.get(i).setSelectTitleColor(true);
                } else {
                    BottomBtns.get(i).setImage(imagesnomalId[i]);
                    BottomBtns.get(i).setSelectTitleColor(false);
                }
            }
        } else {

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void OnExtraCheckedChanged(View view, int index, boolean ischeck) {
        // Records the index before repainting, so onKeyDown and the receiver see the newly
        // selected tab.
        bottomIndex = index;
        setSelect(index, ischeck);
    }

    /**
     * A back press on tab 2 or tab 1 goes to that fragment's own onKeyDown; on any other tab it
     * opens the exit dialog. Returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomIndex == 2) {
                if (fragments.get(2) instanceof FragmentMy) {
                    FragmentMy fMy = (FragmentMy) fragments.get(2);
                    fMy.onKeyDown(keyCode, event);
                }
            } else if (bottomIndex == 1) {
                if (fragments.get(1) instanceof FragmentPaiHang) {
                    FragmentPaiHang fMy = (FragmentPaiHang) fragments.get(1);
                    fMy.onKeyDown(keyCode, event);
                    ;
                }
            } else {
                geout();

            }
        }

        return false;
    }

    /**
     * Exit confirmation. OK closes the Bluetooth link and calls addHis(1), which uploads the
     * session and finishes in addHisData's callbacks, or finishes at once if fewer than two
     * readings exist. Cancel has a null listener, so it only dismisses.
     */
    public void geout() {
        AlertDialogWrapper.Builder b = new AlertDialogWrapper.Builder(this).setTitle(R.string.tv_hint);
        b.positiveColorRes(R.color.google_red);
        b.negativeColorRes(R.color.themeColor);
        b.neutralColorRes(R.color.themeColor);
        b.widgetColorRes(R.color.themeColor);
        b.setMessage(R.string.tv_is_coloseapp).setPositiveButton(R.string.tv_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        closeBlueTooth();
                        addHis(1);

                    }
                }).setNeutralButton(R.string.tv_cancel, null);
        b.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on the root view so blueToothOpen runs on the UI thread after the resumed layout
        // is attached.
        findViewById(R.id.fl_main).post(new Runnable() {
            public void run() {
                blueToothOpen();
            }
        });
    }

    @Override
    protected boolean isSwipeBack() {
        return false;
    }

    /**
     * Sends the stored user's phone to the user-info endpoint. When the reply's MsgType is 1, all
     * stored User rows are replaced by the parsed user, and then isUserNoInfo and
     * GetDiviceInfo(null) run. Failures are ignored.
     */
    private void GetUserInfo() {
        Map<String, String> mapValue = new HashMap<String, String>();
        mapValue.put("User_Phone", getUserFromDb(false).getUser_Phone());

        mHttpUtil.getInfo(SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpGetUserInfo, mapValue, "", this, new HttpUtil.OnGetInfo() {

            @Override
            public void OnSucceed(String s, Msg mMsg) {
                if (mMsg.getMsgType() == 1) {

                    User u = User.parseUser(s);
                    mFinalDb.deleteAll(User.class);
                    mFinalDb.save(u);
                    isUserNoInfo();
                    GetDiviceInfo(null);
                }

            }


            @Override
            public void OnFailured(VolleyError error) {

            }

        }, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }

        // Runs after unregistering the receiver. Then the "bluetoothaddressopen" flag is cleared
        // whether or not a GATT link was open.
        closeBlueTooth();
        mSharedPreferencesUtil.putBooleanInfo("bluetoothaddressopen",
                false);
    }

    public void initBroadCast() {
        // Listens only on BlueBoothflag; registration goes through the base class helper
        // registerAppReceiver.
        receiveBroadCast = new ReceiveBlueBoothBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BlueBoothflag);
        registerAppReceiver(this, receiveBroadCast, filter);
    }

    /**
     * Minutes between timed uploads. addHis(0) posts only when more than updateTime * 60 * 1000 =
     * 300000 ms have passed since lastupdateTime.
     */
    int updateTime = 5;
    /**
     * When true, a type "2" command also stores the open flag and start time, dismisses the
     * progress dialog and runs resetBlueTooth. It is set back to false after every type "2".
     */
    public boolean connBuleFromHistory = false;

    public class ReceiveBlueBoothBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Command codes: "1" connect to the address extra, "2" sync, "3" close, "4" reset, "5"
            // read device info, "6" upload as type 2, "7" link lost, "8" write the user profile to
            // the device.
            String message = arg1.getStringExtra("type");

            if (message.equals("1")) {// 连接硬件
                String address = arg1.getStringExtra("address");

                connBlueTooth(address);

            } else if (message.equals("2")) {// 同步硬件数据
                if (connBuleFromHistory) {
                    synBlueTooth();
                    Toast.makeText(ActivityMain.this, getString(R.string.tv_buletoothsyndiscoversuccess), Toast.LENGTH_SHORT).show();
                    mSharedPreferencesUtil.putBooleanInfo("bluetoothaddressopen",
                            true);
                    mSharedPreferencesUtil.putLongInfo("bluetoothaddressstart", System.currentTimeMillis());
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    resetBlueTooth();
                } else {
                    synBlueTooth();
                }

                connBuleFromHistory = false;
                // After any sync, broadcasts type "8" on the same action, so this receiver then
                // runs setdatainfo and sends the user's sex, age, height and weight to the device.
                Intent intent8 = new Intent(BlueBoothflag);
                intent8.putExtra("type", "8");
                sendBroadcast(intent8);

            } else if (message.equals("3"))
            {
                closeBlueTooth();

            } else if (message.equals("4"))
            {
                resetBlueTooth();
            } else if (message.equals("5")) {
                getdiviceInfo();
            } else if (message.equals("6")) {
                addHis(2);
            } else if (message.equals("7")) {
                // Link lost: clears the open flag, uploads what was gathered so far as type 2, and
                // refreshes FragmentTarget when tab 0 is showing.
                Toast.makeText(ActivityMain.this, R.string.tv_bluetoothbreak, Toast.LENGTH_SHORT).show();
                mSharedPreferencesUtil.putBooleanInfo("bluetoothaddressopen",
                        false);
                addHis(2);
                if (bottomIndex == 0) {
                    if (fragments.get(0) instanceof FragmentTarget) {
                        FragmentTarget fMy = (FragmentTarget) fragments.get(0);
                        fMy.setResum();
                    }
                }
            } else if (message.equals("8")) {
                setdatainfo(getUserFromDb(true));
            }
        }
    }

    /**
     * Needs both the bound service and its GATT service. The setNotify call on the fixed
     * characteristic UUID runs 3000 ms later on the UI thread; a missing GATT service does
     * nothing, and a missing bound service shows a toast.
     */
    public void synBlueTooth() {

        if (bluetoothservice != null) {
            BluetoothGattService bluetoothgattservice = bluetoothservice.getBluetoothService();
            if (bluetoothgattservice != null) {
                findViewById(R.id.fl_main).postDelayed(new Runnable() {
                    public void run() {
                        bluetoothservice.setNotify("0000fff2-0000-1000-8000-00805f9b34fb", true);
                    }
                }, 3000);
            }
        } else {
            Toast.makeText(ActivityMain.this, getString(R.string.tv_buletoothsynplasediscover), Toast.LENGTH_SHORT).show();
        }

    }

    public void connBlueTooth(String address) {
        Log.d("xx", "address:" + address);
        // BIND_AUTO_CREATE starts the service if needed; the address travels in the intent, and
        // connection.onServiceConnected calls init once bound.
        Intent intent1 = new Intent(ActivityMain.this, BluetoothLeService.class);
        intent1.putExtra("address", address);
        bindService(intent1, connection, Context.BIND_AUTO_CREATE);
    }

    @SuppressLint("NewApi")
    public void closeBlueTooth() {

        if (bluetoothservice != null) {
            if (bluetoothservice.gatt != null) {
                Intent intent4 = new Intent(ActivityMain.BlueBoothflag);
                intent4.putExtra("type", "4");
                sendBroadcast(intent4);
                bluetoothservice.gatt.disconnect();
                bluetoothservice.gatt.close();

                mSharedPreferencesUtil.putBooleanInfo("bluetoothaddressopen",
                        false);
                Intent intent2 = new Intent(ActivityBuleTooth.BlueBoothReturnflag);
                intent2.putExtra("type", "2");
                sendBroadcast(intent2);
            }
        }
        // unbindService throws IllegalArgumentException when the connection isn't bound. The catch
        // lets this run from both the exit dialog and onDestroy.
        try {
            unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh session on the device. It makes two setNotify calls at once, then 2000 ms
     * later writes the value 49 to a characteristic and resets the upload baseline through
     * setHisLastUpdateData. The FragmentTarget refresh happens right away, not after the delay.
     */
    public void resetBlueTooth() {

        if (bluetoothservice != null) {
            BluetoothGattService bluetoothgattservice = bluetoothservice.getBluetoothService();
            if (bluetoothgattservice != null) {
                bluetoothservice.setNotify("0000fff4-0000-1000-8000-00805f9b34fb", true);
                bluetoothservice.setNotify("0000fff3-0000-1000-8000-00805f9b34fb", true);
                findViewById(R.id.fl_main).postDelayed(new Runnable() {
                    public void run() {
                        bluetoothservice.write("0000fff1-0000-1000-8000-00805f9b34fb", 49);
                        setHisLastUpdateData(System.currentTimeMillis(), 0, 0);
                    }
                }, 2000);
                if (bottomIndex == 0) {
                    if (fragments.get(0) instanceof FragmentTarget) {
                        FragmentTarget fMy = (FragmentTarget) fragments.get(0);
                        fMy.setResum();
                    }
                }
            }
        } else {
            Toast.makeText(ActivityMain.this, getString(R.string.tv_buletoothsynplasediscover), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same setup as resetBlueTooth; after 2000 ms it asks the service to send its device-info
     * request.
     */
    public void getdiviceInfo() {

        if (bluetoothservice != null) {
            BluetoothGattService bluetoothgattservice = bluetoothservice.getBluetoothService();
            if (bluetoothgattservice != null) {
                bluetoothservice.setNotify("0000fff4-0000-1000-8000-00805f9b34fb", true);
                bluetoothservice.setNotify("0000fff3-0000-1000-8000-00805f9b34fb", true);
                findViewById(R.id.fl_main).postDelayed(new Runnable() {
                    public void run() {
                        bluetoothservice.writeGetdiviceInfo();

                    }
                }, 2000);
            }
        } else {
            Toast.makeText(ActivityMain.this, getString(R.string.tv_buletoothsynplasediscover), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same setup; after 2000 ms it writes the value 15 to the characteristic.
     */
    public void getnowdivicedataInfo() {

        if (bluetoothservice != null) {
            BluetoothGattService bluetoothgattservice = bluetoothservice.getBluetoothService();
            if (bluetoothgattservice != null) {
                bluetoothservice.setNotify("0000fff4-0000-1000-8000-00805f9b34fb", true);
                bluetoothservice.setNotify("0000fff3-0000-1000-8000-00805f9b34fb", true);
                findViewById(R.id.fl_main).postDelayed(new Runnable() {
                    public void run() {

                        bluetoothservice.write("0000fff1-0000-1000-8000-00805f9b34fb", 15);

                    }
                }, 2000);
            }
        } else {
            Toast.makeText(ActivityMain.this, getString(R.string.tv_buletoothsynplasediscover), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the user record into device parameters. Sex is 1 when the stored text contains "0" and
     * 2 otherwise. Age is 20 unless the birth date parses. Height is the stored value times 100,
     * truncated, so "1.75" gives 175, or 170 when absent. Weight is truncated, so "62.7" gives 62,
     * or 50 when absent.
     */
    private void setdatainfo(User u) {
        int sex = 1;
        if (u.getUser_Sex().contains("0"))//男
        {
            sex = 1;
        } else {
            sex = 2;
        }

        int age = 20;

        if (u.getUser_Birth() != null) {
            String old;
            try {
                old = StringUtil.getAge(StringUtil.getDayByString(u.getUser_Birth()));
                // Any parse failure is caught and age stays 20.
                age = Integer.valueOf(old);

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        int height = 170;
        if (u.getUser_Height() != null) {
            height = (int) (Float.valueOf(u.getUser_Height()) * 100);
        }

        int weight = 50;
        if (u.getUser_Weight() != null) {
            float wf = Float.valueOf(u.getUser_Weight());
            weight = (int) wf;
        }

        // Maps the stored device type 1, 2, 3 or 4 to 1, 7, 2 or 3; any other type, or no device,
        // sends 0.
        int id = 0;
        if (getDevice() != null) {
            int type = getDevice().getDevice_Type();
            if (type == 1) {
                id = 1;
            } else if (type == 2) {
                id = 7;
            } else if (type == 3) {
                id = 2;
            } else if (type == 4) {
                id = 3;
            }

        }

        getnowdivicedataInfo(sex, age, height, weight, id);
    }

    /**
     * Parameters are final so the delayed Runnable can capture them; writeInfo runs 2000 ms after
     * the setNotify calls.
     */
    public void getnowdivicedataInfo(final int sex, final int age, final int height, final int weight, final int deviceType) {

        if (bluetoothservice != null) {
            BluetoothGattService bluetoothgattservice = bluetoothservice.getBluetoothService();
            if (bluetoothgattservice != null) {
                bluetoothservice.setNotify("0000fff4-0000-1000-8000-00805f9b34fb", true);
                bluetoothservice.setNotify("0000fff3-0000-1000-8000-00805f9b34fb", true);
                findViewById(R.id.fl_main).postDelayed(new Runnable() {
                    public void run() {
                        System.out.println("---向设备发送用户信息");
                        bluetoothservice.writeInfo(sex, age, height, weight, deviceType);

                    }
                }, 2000);
            }
        } else {
            Toast.makeText(ActivityMain.this, getString(R.string.tv_buletoothsynplasediscover), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the adapter on without asking the user when it is off; onResume calls this each time
     * the screen returns.
     */
    private void blueToothOpen() {
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        if (!blueadapter.isEnabled()) {
            blueadapter.enable();
        }
    }

    /**
     * Starts a new measuring interval. It stores the current time as lastupdateTime, appends a
     * zeroed addHis as the baseline entry to laddHis, and zeroes the stored Bluetoothdata's Before
     * values when a record exists. The three parameters are not read.
     */
    public void setHisLastUpdateData(long time, int kll, int count) {
        mSharedPreferencesUtil.putLongInfo("lastupdateTime", System.currentTimeMillis());
        addHis ah = new addHis();
        ah.setC(0);
        ah.setK(0);
        ah.setT(0);
        laddHis.add(ah);

        Bluetoothdata b = getBluetoothdata();
        if (b != null) {
            b.setBeforeC(0);
            b.setBeforeK(0);
            b.setBeforeT(0L);
            saveBluetoothdata(b);
        }
    }

    /**
     * Differences between the last and first laddHis entries, computed by addHis(0) and set back
     * to 0 when any upload succeeds.
     */
    public int phT = 0;
    public int phC = 0;
    public int phK = 0;

    /**
     * Builds a His from the first and last laddHis entries, from the lastupdateTime stored at the
     * last baseline up to now. Type 0 is timed, type 1 is exit, type 2 is link-lost or an explicit
     * upload. Each field is last minus first; with C at 10 and then 25, His_HitTime is 15.
     */
    public void addHis(int type) {

        // Defaults to now when no time is stored, so the start and end dates then nearly match.
        long lastupdateTime = mSharedPreferencesUtil.getLongInfo("lastupdateTime", System.currentTimeMillis());
        long nowt = System.currentTimeMillis();

        if (type == 0)//定时
        {
            addHis addHisfirst = new addHis();
            addHis addHisl2 = new addHis();
            if (laddHis != null && !laddHis.isEmpty()) {
                addHisfirst = laddHis.get(0);
                addHisl2 = laddHis.get(laddHis.size() - 1);
                phC = addHisl2.getC() - addHisfirst.getC();
                phT = addHisl2.getT() - addHisfirst.getT();
                phK = addHisl2.getK() - addHisfirst.getK();
            }
            // Type 0 needs at least three readings and more than updateTime minutes since
            // lastupdateTime, or it only logs and waits.
            if (laddHis.size() > 2) {
                if (nowt - lastupdateTime > updateTime * 60 * 1000) {
                    His h = new His();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date_start = new Date(lastupdateTime);
                    Date date_end = new Date(nowt);

                    h.setHis_StartDate(sdf.format(date_start).toString());
                    h.setHis_EndDate(sdf.format(date_end).toString());
                    h.setHis_HitTime(addHisl2.getC() - addHisfirst.getC());
                    h.setHis_UserId(getUserFromDb(false).getUser_Id() + "");
                    h.setHis_EquId(getDevice().getDevice_Id() + "");
                    h.setHis_Calorie(addHisl2.getK() - addHisfirst.getK());
                    h.setHis_PhoneId(telephoneDeviceId);
                    h.setHis_Time(addHisl2.getT() - addHisfirst.getT());
                    addHisData(h, type);

                    // Keeps the last reading as the new first entry and moves lastupdateTime to
                    // now. The next interval then counts only from this point, with no gap or
                    // overlap.
                    laddHis.clear();
                    laddHis.add(addHisl2);
                    mSharedPreferencesUtil.putLongInfo("lastupdateTime", nowt);
                } else {
                    System.out.println("---时间未到");
                }
            }
        } else if (type == 1)//结束结束
        {

            mSharedPreferencesUtil.putBooleanInfo("bluetoothaddressopen",
                    false);
            // On exit, two or more readings are uploaded behind a progress dialog, and addHisData
            // finishes the activity in every outcome. With fewer, the activity finishes at once.
            if (laddHis.size() >= 2) {

                addHis addHisfirst = laddHis.get(0);
                addHis addHisl2 = laddHis.get(laddHis.size() - 1);

                His h = new His();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date_start = new Date(lastupdateTime);
                Date date_end = new Date(nowt);

                h.setHis_StartDate(sdf.format(date_start).toString());
                h.setHis_EndDate(sdf.format(date_end).toString());
                h.setHis_HitTime(addHisl2.getC() - addHisfirst.getC());
                h.setHis_UserId(getUserFromDb(false).getUser_Id() + "");
                h.setHis_EquId(getDevice2().getDevice_Id() + "");
                h.setHis_Calorie(addHisl2.getK() - addHisfirst.getK());
                h.setHis_PhoneId(telephoneDeviceId);
                h.setHis_Time(addHisl2.getT() - addHisfirst.getT());
                mProgressDialog = new ProgressDialog(ActivityMain.this);
                mProgressDialog.setMessage(getString(R.string.is_loading));
                mProgressDialog.show();
                addHisData(h, type);
                laddHis.clear();
            } else {
                finish();
            }

        } else if (type == 2)//history 添加。
        {
            // With fewer than two readings nothing is uploaded and laddHis is left as is.
            if (laddHis.size() >= 2) {
                addHis addHisfirst = laddHis.get(0);
                addHis addHisl2 = laddHis.get(laddHis.size() - 1);
                His h = new His();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date_start = new Date(lastupdateTime);
                Date date_end = new Date(nowt);

                h.setHis_StartDate(sdf.format(date_start).toString());
                h.setHis_EndDate(sdf.format(date_end).toString());
                h.setHis_HitTime(addHisl2.getC() - addHisfirst.getC());
                h.setHis_UserId(getUserFromDb(false).getUser_Id() + "");
                h.setHis_EquId(getDevice2().getDevice_Id() + "");
                h.setHis_Calorie(addHisl2.getK() - addHisfirst.getK());
                h.setHis_PhoneId(telephoneDeviceId);
                h.setHis_Time(addHisl2.getT() - addHisfirst.getT());
                mProgressDialog = new ProgressDialog(ActivityMain.this);
                mProgressDialog.setMessage(getString(R.string.is_loading));
                addHisData(h, type);
                laddHis.clear();
            }
        }
    }

    /**
     * Posts the record as a form: start and end dates, counts, calorie, time and ids come from
     * his, the equipment type from getDevice2, and the remaining fields are fixed values. The type
     * decides what happens after the reply.
     */
    private void addHisData(final His his, final int type) {
        System.out.println("----上传数据");
        Map<String, String> mapValue = new HashMap<String, String>();
        mapValue.put("His_StartDate", his.getHis_StartDate());
        mapValue.put("His_EndDate", his.getHis_EndDate());

        int t = getDevice2().getDevice_Type();
        mapValue.put("His_EquType", t + "");

        mapValue.put("His_EquLevel", "1");
        mapValue.put("His_HitTime", his.getHis_HitTime() + "");
        mapValue.put("His_ForehandTime", "0");
        mapValue.put("His_BackhandTime", "0");
        mapValue.put("His_HitAnglel", "0");
        mapValue.put("His_HitPower", "0");
        mapValue.put("His_HitSpeed", "0");
        mapValue.put("His_HitMaxSpeed", "0");
        mapValue.put("His_HitMaxPower", "0");
        mapValue.put("His_UserId", his.getHis_UserId());
        mapValue.put("His_EquId", his.getHis_EquId());
        mapValue.put("His_Mode", "2");
        mapValue.put("His_Calorie", his.getHis_Calorie() + "");
        mapValue.put("His_Time", his.getHis_Time() + "");
        mapValue.put("His_Experience", "0");
        mapValue.put("His_PlayMode", "0");
        mapValue.put("His_SpikeTime", "0");
        mapValue.put("His_PickTime", "0");
        mapValue.put("His_JumpTime", "0");
        mapValue.put("His_PhoneId", his.getHis_PhoneId());
        mapValue.put("His_MatchId", "0");
        // A random UUID is generated only once per record and stored on the same object. A later
        // savehis or type 3 retry then matches the same row by His_DataId.
        if (his.getHis_DataId() == null) {
            his.setHis_DataId(UUID.randomUUID().toString());
        }
        mapValue.put("His_DataId", his.getHis_DataId());

        mHttpUtil.getInfo(SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpAddHis, mapValue, getString(R.string.is_loading), this, new HttpUtil.OnGetInfo() {

            @Override
            public void OnSucceed(String s, Msg mMsg) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                phC = 0;
                phK = 0;
                phT = 0;
                // Only types 0, 1 and 3 have a branch here. Each of them sets His_hasUpdown to 1
                // and saves the record.
                if (mMsg.getMsgType() == 1) {
                    if (type == 0) {
                        his.setHis_hasUpdown(1);
                        savehis(his);

                        HisSuccess hs = HisSuccess.parseHisSuccess(s);

                        if (hs != null) {
                            Bluetoothdata b = getBluetoothdata();
                            // Type 0 keeps the larger of the stored and server totals for each
                            // field. With a stored NowC of 120 and a server count of 100, 120
                            // stays.
                            if (hs.getCount() > b.getNowC()) {
                                b.setNowC(hs.getCount());
                            }

                            if (hs.getCalorie() > b.getNowK()) {
                                b.setNowK(hs.getCalorie());
                            }

                            if (hs.getTime() > b.getNowT()) {
                                b.setNowT((int) hs.getTime());
                            }
                            saveBluetoothdata(b);
                        }
                        // After a timed upload succeeds, message 0 makes mHandler re-post every
                        // stored record still flagged "0".
                        Message m = mHandler.obtainMessage(0);
                        mHandler.sendMessage(m);
                    } else if (type == 1) {
                        his.setHis_hasUpdown(1);
                        savehis(his);

                        HisSuccess hs = HisSuccess.parseHisSuccess(s);

                        if (hs != null) {
                            Bluetoothdata b = getBluetoothdata();

                            // Type 1 overwrites the stored totals with the server's values
                            // outright and then finishes the activity.
                            b.setNowC(hs.getCount());
                            b.setNowK(hs.getCalorie());
                            b.setNowT((int) hs.getTime());

                            saveBluetoothdata(b);
                        }

                        finish();
                    } else if (type == 3) {
                        his.setHis_hasUpdown(1);
                        savehis(his);
                    }
                } else {
                    Toast.makeText(ActivityMain.this, mMsg.getMsgTitle(), Toast.LENGTH_SHORT).show();
                    // A reply with MsgType other than 1 stores the record with flag 0 so the
                    // handler can retry it. An exit upload still finishes the activity.
                    his.setHis_hasUpdown(0);
                    savehis(his);
                    if (type == 1) {
                        finish();
                    }
                }
            }

            @Override
            public void OnFailured(VolleyError error) {
                // A network failure also stores the record as not uploaded. Finishing on type 1
                // means the exit dialog always closes the activity.
                his.setHis_hasUpdown(0);
                savehis(his);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (type == 1) {
                    finish();
                }
            }

        }, false);
    }

    /**
     * Inserts or updates by the key of phone id, equipment id, user id and data id. Each value is
     * quoted by sqlEscapeString, and a null becomes the text "null" through the + ""
     * concatenation.
     */
    private void savehis(His his) {
        String hisWhere = "His_PhoneId = " + DatabaseUtils.sqlEscapeString(his.getHis_PhoneId() + "")
                + " AND His_EquId = " + DatabaseUtils.sqlEscapeString(his.getHis_EquId() + "")
                + " AND His_UserId = " + DatabaseUtils.sqlEscapeString(his.getHis_UserId() + "")
                + " AND His_DataId = " + DatabaseUtils.sqlEscapeString(his.getHis_DataId() + "");
        List<His> hisl = mFinalDb.findAllByWhere(His.class, hisWhere);
        if (hisl == null || hisl.size() == 0) {
            mFinalDb.save(his);
        } else {
            mFinalDb.update(his, hisWhere);
        }

    }

    /**
     * Loads records matching phone, equipment and user with the given upload flag. The flag is
     * compared as quoted text, such as '0'.
     */
    private List<His> getHislist(String PhoneId, String EquId, String UserId, String hasUpdown) {
        List<His> hisl = mFinalDb.findAllByWhere(His.class, "His_PhoneId = " + DatabaseUtils.sqlEscapeString(PhoneId + "")
                + " AND His_EquId = " + DatabaseUtils.sqlEscapeString(EquId + "")
                + " AND His_UserId = " + DatabaseUtils.sqlEscapeString(UserId + "")
                + " AND His_hasUpdown =" + DatabaseUtils.sqlEscapeString(hasUpdown + ""));
        return hisl;
    }

}
