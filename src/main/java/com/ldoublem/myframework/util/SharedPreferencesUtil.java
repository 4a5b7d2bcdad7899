/*
 * Reads and writes string, boolean and long settings in one private SharedPreferences file named
 * after the app_name string resource. A single Editor made in the constructor is reused, and every
 * put or clear commits at once, synchronously.
 */
package com.ldoublem.myframework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrorex.ldoublem.myframework.R;

public class SharedPreferencesUtil {
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private SharedPreferences.Editor mEditor;

    public SharedPreferencesUtil(Context c) {
        mContext = c;
        mSharedPreferences = c.getSharedPreferences(
                c.getString(R.string.app_name),
                c.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * A missing key reads as the string no.
     */
    public String getInfo(String tp) {
        return mSharedPreferences.getString(tp, "no");
    }

    public boolean getBooleanInfo(String tp, boolean deftup) {
        return mSharedPreferences.getBoolean(tp, deftup);
    }

    public void putBooleanInfo(String tp, boolean value) {
        mEditor.putBoolean(tp, value);
        mEditor.commit();
    }

    public void putLongInfo(String tp, long value) {
        mEditor.putLong(tp, value);
        mEditor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    public long getLongInfo(String tp) {
        return mSharedPreferences.getLong(tp,0);
    }
    public long getLongInfo(String tp,long l) {
        return mSharedPreferences.getLong(tp,l);
    }

    public String getInfo(String tp, String deftup) {
        return mSharedPreferences.getString(tp, deftup);
    }

    public void putInfo(String tp, String value) {
        mEditor.putString(tp, value);
        mEditor.commit();

    }


    /***
     * 清除所有
     */
    public void clear() {

        // Removes every key in this preferences file, not only those written through this
        // instance.
        mEditor.clear().commit();

    }
}
