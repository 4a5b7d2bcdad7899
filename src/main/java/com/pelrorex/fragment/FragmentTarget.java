/*
 * Shows the user's progress toward the current device's exercise target (calories, count or time)
 * as a percentage label and a gauge, using running totals kept by the host ActivityMain.
 * setViewdate binds the views and registers a receiver through BaseActivity.registerAppReceiver,
 * and onResume redraws everything from the stored Bluetoothdata via setResum. Broadcasts of type
 * "1" add the newest device readings to those totals, save them and refresh the display; type "6"
 * names the equipment and registers it on the server through AddDevice, which upserts the returned
 * devices in the local database and answers with a type "3" broadcast. showHistoryDevice lists the
 * user's stored devices and, when another one is picked, closes the current connection and asks
 * ActivityMain to connect to it after 3 seconds. onDestroy unregisters the receiver.
 */
package com.pelrorex.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.glomadrian.velocimeterlibrary.VelocimeterView;
import com.ldoublem.myframework.base.BaseActivity;
import com.ldoublem.myframework.base.BaseFragment;
import com.ldoublem.myframework.util.HttpUtil;
import com.ldoublem.myframework.util.SystemBarUtils;
import com.pelrorex.activity.ActivityBuleTooth;
import com.pelrorex.activity.ActivityMain;
import com.pelrorex.activity.ActivityNotice;
import com.pelrorex.entity.Bluetoothdata;
import com.pelrorex.entity.Device;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.entity.addHis;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;
import com.pelrorex.util.PopListView;

import in.srain.cube.views.list.ListViewDataAdapter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nearly all state is reached through mActivityMain (device, totals, preferences, database, HTTP
 * helper), so this fragment must be hosted by ActivityMain or the cast in setViewdate throws
 * ClassCastException.
 */
public class FragmentTarget extends BaseFragment implements
        View.OnClickListener {

    ImageView iv_bg, iv_downsj;

    /**
     * Set once in setViewdate and read by every later method, the receiver and the popup
     * callbacks.
     */
    ActivityMain mActivityMain;

    /**
     * Reloaded on every onResume; its nickname builds the title and its id keys the device queries
     * and the AddDevice request.
     */
    User mUser = null;
    int updateTime = 3;

    /**
     * Fed percentage values that this class caps at 100; the preset intensity clicks set 30, 50 or
     * 80.
     */
    VelocimeterView mVelocimeterView;
    private ListViewDataAdapter<String> mAdapter;

    /**
     * tv_count, tv_cal and tv_duration show the latest raw device readings, while tv_kaluli shows
     * the accumulated total for whichever target type is active, not only calories.
     */
    private TextView tv_count, tv_duration, tv_kaluli, tv_cal,
            tv_target, tv_aboutrou, tv_target_type, tv_has_target, tv_his_count,
            tv_finishedtarget;

    private ImageView iv_no, iv_yes;

    private TextView textTitle;
    private TextView tv_julie, tv_yiban, tv_xiuxian;
    FragmentTransaction transaction;
    NoticeDialogFragment mNoticeDialogFragment;
    /**
     * Action string matched by the receiver's filter; a sender must use it and put a "type" extra
     * on the intent.
     */
    public static String BlueBoothReturnCountflag = "com.ldoublem.sportapp.blueboothReturnCount";

    @Override
    protected int setViewId() {
        return R.layout.sport_fragment_target;
    }

    /**
     * Registers the receiver first, then binds views; the null check in onDestroy relies on
     * initBroadCast being the only place receiveBroadCast is set.
     */
    @Override
    protected void setViewdate(View parentView) {


        initBroadCast();
        mActivityMain = (ActivityMain) getActivity();
        mUser = mActivityMain.getUserFromDb(true);
        parentView.findViewById(R.id.ly_bar).setBackgroundResource(R.color.transparency);
        // From API 19 the transparent bar is padded down by the status bar height so its contents
        // sit below the system status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parentView.findViewById(R.id.ly_bar).setPadding(0, SystemBarUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        iv_bg = (ImageView) parentView.findViewById(R.id.iv_bg);

        iv_downsj = (ImageView) parentView.findViewById(R.id.iv_downsj);

        mVelocimeterView = (VelocimeterView) parentView
                .findViewById(R.id.velocimeter);
        // The gauge starts at zero; setResum, which runs from onResume, then sets the real value
        // without animation.
        mVelocimeterView.setValue(0f, true);
        tv_aboutrou = (TextView) parentView
                .findViewById(R.id.tv_aboutrou);
        tv_target = (TextView) parentView
                .findViewById(R.id.tv_target);

        tv_julie = (TextView) parentView.findViewById(R.id.tv_julie);
        tv_count = (TextView) parentView
                .findViewById(R.id.tv_count);
        tv_duration = (TextView) parentView
                .findViewById(R.id.tv_duration);
        tv_kaluli = (TextView) parentView
                .findViewById(R.id.tv_kaluli);
        tv_cal = (TextView) parentView
                .findViewById(R.id.tv_cal);
        tv_target_type = (TextView) parentView
                .findViewById(R.id.tv_target_type);
        tv_has_target = (TextView) parentView
                .findViewById(R.id.tv_has_target);
        tv_his_count = (TextView) parentView
                .findViewById(R.id.tv_his_count);
        tv_finishedtarget = (TextView) parentView
                .findViewById(R.id.tv_finishedtarget);

        // The three intensity labels share this fragment's onClick, which moves the gauge to fixed
        // preset values.
        tv_julie.setOnClickListener(this);

        tv_yiban = (TextView) parentView.findViewById(R.id.tv_yiban);
        tv_yiban.setOnClickListener(this);
        tv_xiuxian = (TextView) parentView.findViewById(R.id.tv_xiuxian);
        tv_xiuxian.setOnClickListener(this);

        iv_downsj.setVisibility(View.VISIBLE);

        // Both icons start in their "off" images; iv_no opens the Bluetooth screen and iv_yes
        // opens the notice screen.
        iv_no = (ImageView) parentView.findViewById(R.id.iv_no);
        iv_no.setVisibility(View.VISIBLE);
        iv_no.setImageResource(R.drawable.buetoothoff);
        iv_yes = (ImageView) parentView.findViewById(R.id.iv_yes);
        iv_yes.setVisibility(View.VISIBLE);
        iv_yes.setImageResource(R.drawable.messageoff);

        iv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mActivityMain.openActivity(ActivityNotice.class);
            }
        });
        iv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mActivityMain.openActivity(ActivityBuleTooth.class);
            }
        });

        textTitle = (TextView) parentView.findViewById(R.id.textTitle);

        // Stays empty until setResum, a type "6" broadcast or a history selection fills it.
        textTitle.setText("");
        textTitle.setTextColor(getActivity().getResources().getColor(
                R.color.white));

        // The arrow and the title both open the stored-device popup.
        iv_downsj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showHistoryDevice();
            }
        });


        textTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHistoryDevice();
            }
        });
    }

    /**
     * Multiplier applied to the current calorie total for the "equivalent" text, e.g. 100 kCal ×
     * 0.694 gives 69.4 after rounding.
     */
    private float rou = 0.694f;

    public ReceiveBroadCast receiveBroadCast;


    /**
     * Redraws from stored data without animation. Device values are shown only when ActivityMain
     * has a current device and the "bluetoothaddressopen" preference is true; otherwise every
     * field is reset.
     */
    public void setResum() {

        mDevice = mActivityMain.getDevice();
        if (mDevice != null
                && mActivityMain.mSharedPreferencesUtil.getBooleanInfo(
                "bluetoothaddressopen", false)) {

            // Format string with one placeholder, filled with the target number (or the hours, for
            // time targets).
            String sTargetFormat = getResources().getString(R.string.tv_target);

            // Holds the accumulated totals NowC, NowK and NowT that the type "1" broadcasts build
            // up.
            Bluetoothdata b = mActivityMain.getBluetoothdata();
            textTitle.setText(mDevice.getDevice_Name());
            // Device type 2 gets its own counter label; types 1, 3 and 4 share one, and any other
            // type leaves the label as it was.
            if (mDevice.getDevice_Type() == 1) {
                tv_his_count.setText(R.string.tv_hit_the_number);
            } else if (mDevice.getDevice_Type() == 2) {
                tv_his_count.setText(R.string.tv_hit_the_number_tiaosheng);

            } else if (mDevice.getDevice_Type() == 3) {
                tv_his_count.setText(R.string.tv_hit_the_number);
            } else if (mDevice.getDevice_Type() == 4) {
                tv_his_count.setText(R.string.tv_hit_the_number);
            }

            // Target type picks which total is compared with which target. Example: NowK 150 with
            // a calorie target of 300 gives 150 × 1.0 / 300 × 100 = 50, shown as "50%" and the
            // gauge at 50; NowK 450 shows "150%" but the gauge is capped at 100.
            if (mDevice.getDevice_TargetType() == 1) {
                tv_target_type.setText(R.string.tv_burn_calories);

                String sFinalTarget = String.format(sTargetFormat,
                        mDevice.getDevice_CalorieTarget());
                tv_target.setText(sFinalTarget + "kCal");
                tv_has_target.setText("kCal");

                tv_kaluli.setText(b.getNowK() + "");

                // Multiplying by 1.0 forces double division; plain int division would give 0 for
                // any total below the target.
                int v = (int) (b.getNowK() * 1.0 / mDevice.getDevice_CalorieTarget() * 100.0);

                tv_finishedtarget.setText(v + "%");
                if (v > 100) {
                    mVelocimeterView.setValue(100f, false);
                } else {
                    mVelocimeterView.setValue(v, false);
                }
            } else if (mDevice.getDevice_TargetType() == 2) {
                tv_target_type.setText(R.string.tv_burn_number);

                String sFinalTarget = String.format(sTargetFormat,
                        mDevice.getDevice_CountTarget());
                tv_target.setText(sFinalTarget);
                tv_has_target.setText("");

                tv_kaluli.setText(b.getNowC() + "");

                int v = (int) (b.getNowC() * 1.0 / mDevice.getDevice_CountTarget() * 100.0);

                tv_finishedtarget.setText(v + "%");
                if (v > 100) {
                    mVelocimeterView.setValue(100f, false);
                } else {
                    mVelocimeterView.setValue(v, false);
                }

            } else if (mDevice.getDevice_TargetType() == 3) {
                tv_target_type.setText(R.string.tv_burn_time);
                // The time target is split by 60. Example: 135 gives h = 2 and m = 15, so the
                // format gets 2, and 15 is appended between the two unit strings.
                int fenzhong = mDevice.getDevice_TimeTarget();
                int h = fenzhong / 60;
                int m = fenzhong % 60;
                String sFinalTarget = String.format(sTargetFormat, h);

                tv_target.setText(sFinalTarget + getString(R.string.tv_time_hour) + m + getString(R.string.tv_time_number));
                tv_has_target.setText(R.string.tv_time_number);
                tv_kaluli.setText(b.getNowT() + "");
                int v = (int) (b.getNowT() * 1.0 / mDevice.getDevice_TimeTarget() * 100.0);

                tv_finishedtarget.setText(v + "%");

                if (v > 100) {
                    mVelocimeterView.setValue(100f, false);
                } else {
                    mVelocimeterView.setValue(v, false);
                }

            }
            // The equivalent line always uses the calorie total, whatever the target type.
            String sEquivalentFormat = getResources().getString(R.string.tv_equivalent);


            // The float product goes into BigDecimal and is rounded half-up to 3 decimals, so
            // float noise such as 69.40000153 prints as 69.4.
            BigDecimal bBigDecimal = new BigDecimal(b.getNowK() * rou);
            float f1 = bBigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

            String sFinalEquival = String.format(sEquivalentFormat, f1);
            tv_aboutrou.setText(sFinalEquival);
        } else {
            // No current device or no open connection: the figures reset to zero and the labels
            // are cleared.
            mVelocimeterView.setValue(0f, false);
            tv_finishedtarget.setText("");
            tv_count.setText("0");
            tv_cal.setText("0");
            tv_duration.setText("0");

            textTitle.setText("");
            tv_target_type.setText("");
            tv_target.setText("");
            tv_has_target.setText("");
            tv_kaluli.setText("");
            tv_aboutrou.setText("");

            // Replaces the empty text set just above with the prompt to connect a device.
            tv_aboutrou.setText(R.string.tv_buletoothsynplasediscover);
        }

    }

    /**
     * Re-reads the user and redraws so changes made on other screens show when returning here.
     */
    @Override
    public void onResume() {
        super.onResume();

        mUser = mActivityMain.getUserFromDb(true);
        setResum();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiveBroadCast != null) {
            getActivity().unregisterReceiver(receiveBroadCast);
        }
    }

    /**
     * These presets only move the gauge with animation; the next setResum or type "1" broadcast
     * overwrites them with real progress.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {

            case R.id.tv_xiuxian:
                mVelocimeterView.setValue(30f, true);
                break;
            case R.id.tv_yiban:
                mVelocimeterView.setValue(50f, true);
                break;
            case R.id.tv_julie:
                mVelocimeterView.setValue(80f, true);
                break;
        }
    }


    /**
     * Inner non-static class so it can update this fragment's views and fields directly.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "type" extra selects the action: "1" carries new readings, "6" names the
            // equipment type; other values are ignored.
            String message = intent.getStringExtra("type");
            if (message.equals("1")) {
                // Readings that arrive while ActivityMain has no current device are dropped
                // entirely, not even recorded in laddHis.
                mDevice = mActivityMain.getDevice();
                if (mDevice != null) {
                    // The three extras are parsed with Integer.valueOf, so a non-numeric value
                    // throws NumberFormatException.
                    String counter = intent.getStringExtra("counter");
                    String duration = intent.getStringExtra("duration");

                    String calories = intent.getStringExtra("calories");
                    // Each reading is also appended as an addHis entry to ActivityMain's laddHis
                    // list before mActivityMain.addHis(0) is called further down.
                    addHis ah = new addHis();
                    ah.setC(Integer.valueOf(counter));
                    ah.setK(Integer.valueOf(calories));
                    ah.setT(Integer.valueOf(duration));
                    mActivityMain.laddHis.add(ah);

                    tv_count.setText(counter);
                    tv_cal.setText(calories);
                    tv_duration.setText(duration);

                    // Before values are the last raw readings the device sent, and Now values are
                    // the running totals. Example: NowC 100, BeforeC 40 and a reported counter of
                    // 55 give NowC 115, then BeforeC becomes 55.
                    Bluetoothdata b = mActivityMain.getBluetoothdata();
                    int nowc = b.getNowC();
                    int beforec = b.getBeforeC();

                    int nowk = b.getNowK();
                    int beforek = b.getBeforeK();

                    long nowt = b.getNowT();
                    long beforet = b.getBeforeT();

                    // accumulate the difference since the last reported device values
                    nowt += Integer.valueOf(duration) - beforet;
                    nowk += Integer.valueOf(calories) - beforek;
                    nowc += Integer.valueOf(counter) - beforec;
                    b.setNowC(nowc);
                    b.setNowK(nowk);
                    b.setNowT(nowt);

                    // Before values are replaced only after the totals are computed, so the next
                    // broadcast's difference starts from this reading; saveBluetoothdata stores
                    // the result.
                    b.setBeforeK(Integer.valueOf(calories));
                    b.setBeforeC(Integer.valueOf(counter));
                    b.setBeforeT(Integer.valueOf(duration));
                    mActivityMain.saveBluetoothdata(b);

                    // Same percentage rules as setResum, but computed from the fresh local totals
                    // and animated.
                    if (
                            mDevice.getDevice_TargetType() == 1) {
                        tv_kaluli.setText(nowk + "");
                        int v = (int) (nowk * 1.0 / mDevice.getDevice_CalorieTarget() * 100.0);
                        tv_finishedtarget.setText(v + "%");
                        if (v > 100) {
                            mVelocimeterView.setValue(100f, true);
                        } else {
                            mVelocimeterView.setValue(v, true);
                        }
                    } else if (
                            mDevice.getDevice_TargetType() == 2) {
                        tv_kaluli.setText(nowc + "");
                        int v = (int) (nowc * 1.0 / mDevice.getDevice_CountTarget() * 100.0);
                        tv_finishedtarget.setText(v + "%");
                        if (v > 100) {
                            mVelocimeterView.setValue(100f, true);
                        } else {
                            mVelocimeterView.setValue(v, true);
                        }

                    } else if (
                            mDevice.getDevice_TargetType() == 3) {
                        tv_kaluli.setText(nowt + "");
                        int v = (int) (nowt * 1.0 / mDevice.getDevice_TimeTarget() * 100.0);
                        tv_finishedtarget.setText(v + "%");

                        if (v > 100) {
                            mVelocimeterView.setValue(100f, true);
                        } else {
                            mVelocimeterView.setValue(v, true);
                        }

                    }

                    mActivityMain.addHis(0);


                    String sEquivalentFormat = getResources().getString(R.string.tv_equivalent);


                    // Recomputed from the new calorie total with the same rounding as setResum.
                    BigDecimal bBigDecimal = new BigDecimal(nowk * rou);
                    float f1 = bBigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

                    String sFinalEquival = String.format(sEquivalentFormat, f1);
                    tv_aboutrou.setText(sFinalEquival);

                }
            } else if (message.equals("6")) {
                // The equipment code is stored in preferences. Codes 1, 2, 3 and 7 set the title
                // and background; any other code leaves them unchanged but still reaches
                // AddDevice.
                String type_equipment = intent.getStringExtra("type_equipment");
                mActivityMain.mSharedPreferencesUtil.putInfo("type_equipment", type_equipment);

                if (type_equipment.equals("1")) {
                    // Title is nickname + possessive from setWhos + sport name, e.g. a nickname
                    // followed by "'s " and the sport string.
                    textTitle.setText(mUser.getUser_NickName() + setWhos() + getString(R.string.tv_ph_badminton));
                    setBgImageView(R.drawable.bg_yumaoqiu);
                } else if (type_equipment.equals("2")) {
                    textTitle.setText(mUser.getUser_NickName() + setWhos() + getString(R.string.tv_ph_table_tennis));
                    setBgImageView(R.drawable.bg_pingpang);
                } else if (type_equipment.equals("3")) {
                    textTitle.setText(mUser.getUser_NickName() + setWhos() + getString(R.string.tv_ph_tennis));
                    setBgImageView(R.drawable.bg_wangqiu);
                } else if (type_equipment.equals("7")) {
                    textTitle.setText(mUser.getUser_NickName() + setWhos() + getString(R.string.tv_ph_rope_skipping));
                    setBgImageView(R.drawable.bg_tiaosheng);
                }
                // Must run after the title is set, because AddDevice sends the title text as
                // Device_Name.
                AddDevice(type_equipment);
            }
        }
    }

    /**
     * The filter holds only BlueBoothReturnCountflag, so this receiver handles no other action.
     */
    public void initBroadCast() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BlueBoothReturnCountflag);
        BaseActivity.registerAppReceiver(getActivity(), receiveBroadCast, filter);
    }

    /**
     * Returns the possessive joiner for the title. An empty "language" preference falls back to
     * isZh(); otherwise "zh" gives "的" and any other stored value gives "'s ".
     */
    private String setWhos() {
        if (mActivityMain.mSharedPreferencesUtil.getInfo("language", "").equals("")) {
            if (mActivityMain.isZh()) {
                return "的";
            } else {
                return "'s ";
            }
        } else {
            if (mActivityMain.mSharedPreferencesUtil.getInfo("language").equals("zh")) {
                return "的";
            } else {
                return "'s ";
            }
        }
    }

    /**
     * Sets the view's background rather than its image source.
     */
    private void setBgImageView(int id) {
        iv_bg.setBackgroundResource(id);
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'Neil becomes
     * O''Neil; a null value becomes the text "null".
     */
    private static String sqlLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds the add-device request: the key is the stored Bluetooth address, the level is always
     * 1, and the name is the current title. Equipment codes map to device types as 1→1, 2→3, 3→4,
     * 7→2, matching the backgrounds chosen in showHistoryDevice; any other code sends no
     * Device_Type.
     */
    private void AddDevice(final String type) {
        Map<String, String> mapValue = new HashMap<String, String>();

        mapValue.put("Device_Key",
                mActivityMain.mSharedPreferencesUtil.getInfo("bluetoothaddress", ""));

        mapValue.put("Device_Level", 1 + "");
        mapValue.put("Device_Name", textTitle.getText().toString());
        if (type.equals("1")) {
            mapValue.put("Device_Type", "1");

        } else if (type.equals("2")) {
            mapValue.put("Device_Type", "3");
        } else if (type.equals("3")) {
            mapValue.put("Device_Type", "4");
        } else if (type.equals("7")) {
            mapValue.put("Device_Type", "2");
        }

        mapValue.put("Device_User", mUser.getUser_Id() + "");

        // Posts to the add-device URL, passing the loading text for the helper's progress message.
        mActivityMain.mHttpUtil.getInfo(
                SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpAddDevice,
                mapValue, getString(R.string.is_loading), getActivity(), new HttpUtil.OnGetInfo() {
                    @Override
                    public void OnSucceed(String s, Msg mMsg) {
                        // Message type 1 means success; the response body is parsed into devices
                        // and each is upserted locally.
                        if (mMsg.getMsgType() == 1) {

                            List<Device> lDevice = Device.parse(s);
                            for (Device d : lDevice) {
                                List<Device> lhasDevice = mActivityMain.mFinalDb
                                        .findAllByWhere(Device.class, "Device_Id = '" + sqlLiteral(d.getDevice_Id())
                                                + "'");

                                // Looked up by Device_Id, a device is saved when absent and
                                // updated otherwise, so repeated registrations do not duplicate
                                // rows.
                                if (lhasDevice == null || lhasDevice.size() == 0) {
                                    mActivityMain.mFinalDb.save(d);
                                } else {
                                    mActivityMain.mFinalDb.update(d, "Device_Id = '" + sqlLiteral(d.getDevice_Id())
                                            + "'");

                                }

                            }
                            // Success, server rejection and network failure all send the same type
                            // "3" broadcast, so a listener on ActivityBuleTooth's action always
                            // gets a reply.
                            Intent intent2 = new Intent(
                                    ActivityBuleTooth.BlueBoothReturnflag);
                            intent2.putExtra("type", "3");

                            getActivity().sendBroadcast(intent2);

                        } else {
                            Toast.makeText(getActivity(), mMsg.getMsgTitle(),
                                    Toast.LENGTH_SHORT).show();

                            Intent intent2 = new Intent(
                                    ActivityBuleTooth.BlueBoothReturnflag);
                            intent2.putExtra("type", "3");
                            getActivity().sendBroadcast(intent2);
                        }
                    }

                    @Override
                    public void OnFailured(VolleyError error) {
                        Intent intent2 = new Intent(
                                ActivityBuleTooth.BlueBoothReturnflag);
                        intent2.putExtra("type", "3");
                        getActivity().sendBroadcast(intent2);
                    }
                }, false);
    }

    /**
     * Shows a popup under the title listing the devices stored for the current user; with none
     * stored nothing appears.
     */
    private void showHistoryDevice() {
        PopListView mPopView = new PopListView(getActivity());
        int[] location = new int[2];
        // The popup offset comes from the title's on-screen y, e.g. y 50 gives 50 × 2 + 10 = 110.
        textTitle.getLocationOnScreen(location);
        int y = location[1];
        List<Device> lhasDevice = mActivityMain.mFinalDb
                .findAllByWhere(Device.class, "Device_User = '" + sqlLiteral(mUser.getUser_Id())
                        + "'");
        if (lhasDevice != null && lhasDevice.size() != 0) {

            mPopView.showPopWindowDevice(textTitle, lhasDevice, y * 2 + 10, 0,
                    new PopListView.OnPopDeviceSelect() {

                        @Override
                        public void onSelectDevice(final Device s) {

                            // Picking the device that is already connected (same stored address
                            // and open flag true) only shows a toast.
                            if (mActivityMain.mSharedPreferencesUtil.getInfo("bluetoothaddress", "")
                                    .equals(s.getDevice_Key())
                                    && mActivityMain.mSharedPreferencesUtil.getBooleanInfo(
                                    "bluetoothaddressopen", false)) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.tv_cannot_changelangue),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Otherwise the title and background switch to the chosen device's
                                // name and type.
                                textTitle.setText(s.getDevice_Name());

                                if (s.getDevice_Type() == 2) {
                                    setBgImageView(R.drawable.bg_tiaosheng);
                                } else if (s.getDevice_Type() == 1) {
                                    setBgImageView(R.drawable.bg_yumaoqiu);
                                } else if (s.getDevice_Type() == 3) {
                                    setBgImageView(R.drawable.bg_pingpang);
                                } else if (s.getDevice_Type() == 4) {
                                    setBgImageView(R.drawable.bg_wangqiu);
                                }

                                // A reconnect starts only if the chosen device has a key and no
                                // connection is marked open; if another device is open, only the
                                // title and background change.
                                if (s.getDevice_Key() != null
                                        && !mActivityMain.mSharedPreferencesUtil
                                        .getBooleanInfo(
                                                "bluetoothaddressopen",
                                                false)) {
                                    // The activity's progress dialog is created once and reused on
                                    // later selections.
                                    if (mActivityMain.mProgressDialog == null) {
                                        mActivityMain.mProgressDialog = new ProgressDialog(
                                                getActivity());
                                        mActivityMain.mProgressDialog.setMessage(getString(R.string.is_loading));
                                    }
                                    mActivityMain.mProgressDialog.show();


                                    // The current connection is closed and connBuleFromHistory is
                                    // set before the delayed connect request, which waits 3000 ms.
                                    mActivityMain.closeBlueTooth();

                                    mActivityMain.connBuleFromHistory = true;
                                    textTitle.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(
                                                    ActivityMain.BlueBoothflag);

                                            // Type "1" with the address asks ActivityMain's
                                            // receiver to connect to the chosen device.
                                            intent.putExtra("type", "1");
                                            intent.putExtra("address", s.getDevice_Key());
                                            getActivity().sendBroadcast(
                                                    intent);

                                            // The new address and name are stored with the open
                                            // flag false; presumably it becomes true once a
                                            // connection succeeds elsewhere.
                                            mActivityMain.mSharedPreferencesUtil.putInfo(
                                                    "bluetoothaddress", s.getDevice_Key());
                                            mActivityMain.mSharedPreferencesUtil.putInfo(
                                                    "bluetoothname", s.getDevice_Name());
                                            mActivityMain.mSharedPreferencesUtil
                                                    .putBooleanInfo(
                                                            "bluetoothaddressopen",
                                                            false);
                                        }
                                    }, 3000);


                                }


                            }
                        }
                    }, mActivityMain.mSharedPreferencesUtil.getInfo("bluetoothaddress", ""),
                    mActivityMain.mSharedPreferencesUtil.getBooleanInfo(
                            "bluetoothaddressopen", false), mUser, setWhos());
        }
    }

    /**
     * Current device from ActivityMain, refreshed in setResum and on each type "1" broadcast
     * before either reads it.
     */
    private Device mDevice = null;
}
