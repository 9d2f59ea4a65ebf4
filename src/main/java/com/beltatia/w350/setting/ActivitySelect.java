/*
 * Lists the choices for one setting picked on the settings screen, checks the row that matches the
 * current CNSConfig value, and sends a newly tapped row to the device through MainProtocol. A tap
 * stores the row in mSelectedOpt, disables the list and sends a request. The static onReceive
 * takes the device's reply, copies mSelectedOpt into the matching config field on success, and
 * posts to static Handlers that re-enable the list, show errors and redraw the check marks.
 * Context, config, list view, adapter and selection live in static fields that both paths share. A
 * successful recording quality or partition reply starts a delayed teardown that ends the process.
 */
package com.beltatia.w350.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevex.MainActivity;
import com.lanlevex.MainFreeView;
import com.lanlevex.MainProtocol;
import com.lanlevex.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Started with two intent extras, the menu position and a CNSConfig, and answers its caller
 * through setResult when Back is pressed. onReceive and the Handlers are static, so they act on
 * whichever instance most recently ran onCreate, because that call overwrites mContext, mConfig,
 * mListView and mSettingSelectAdapter.
 */
public class ActivitySelect extends Activity {

    /**
     * Rows built from ActivitySetting.settingDefs.SETTING_ROW for this menu. A row's position in
     * this list is the value sent to the device, and the value compared against the config to
     * place the check mark.
     */
    private ArrayList<SettingSelectItem> mAlSettingSelectList;
    /**
     * Static so the static Handlers and onReceive can refresh the rows, and read or clear the
     * enable flag, without holding an instance.
     */
    private static SettingSelectAdapter mSettingSelectAdapter;
    /**
     * The same object the adapter holds. onReceive therefore writes its fields in place rather
     * than replacing it; assigning a new object here would leave the adapter's check marks reading
     * the old one. It is also handed back to the caller on Back.
     */
    private static CNSConfig mConfig;
    /**
     * Menu position taken from the intent, or 0 when the extra is absent. It picks the SETTING_ROW
     * entry, the click switch case and the isChecked case. Position 0 is CMD_SECTION0, which has
     * no click case and so lands in default.
     */
    private int mMunuPostion;
    /**
     * Static so displayInfoAlert and listEnableHandler can re-enable it. The list is disabled from
     * a tap until a reply, a dialog choice or an early return enables it again.
     */
    private static ListView mListView;
    /**
     * Set to this activity in onCreate. Static methods use it for resources, dialogs and the
     * restart intent, so none of them may run before onCreate has assigned it.
     */
    private static Context mContext;
    /**
     * Assigned by handler when a quality or partition reply succeeds, and dismissed by the delayed
     * runnable 45 seconds later.
     */
    private static ProgressDialog mProgressDialog;
    private Handler mHandler;

    /**
     * Row position of the latest tap. It is written before the request is sent and copied into the
     * config by onReceive when the reply succeeds. The list stays disabled in between, so a second
     * tap cannot overwrite it while a reply is pending.
     */
    private static int mSelectedOpt;

    /**
     * Menu positions, as received in the intent extra and as indexes into SETTING_ROW. When
     * VER_CHECK is 13, most constants drive the setting of the same name. For other versions the
     * click switch and isChecked map several constants to other config fields.
     */
    public static final int CMD_SECTION0					= 0;
    public static final int CMD_WIFI_PASSWORD				= 1;
    public static final int CMD_MODIFY_WIFI_SSID			= 2;
    public static final int CMD_SECTION1					= 3;
    public static final int CMD_ADAS 						= 4;
    public static final int CMD_LDWS						= 5;
    public static final int CMD_TIMELAPSE					= 6;
    public static final int CMD_VIDEO_RESOLUTION			= 7;
    public static final int CMD_VIDEO_BITRATE				= 8;
    public static final int CMD_NORMAL_IMPACT				= 9;
    public static final int CMD_VOICE_VOLUME				= 10;
    public static final int CMD_MUTE						= 11;
    public static final int CMD_LCD_BRIGHTNESS				= 12;
    public static final int CMD_WHITE_BALANCE				= 13;
    public static final int CMD_CONTRAST					= 14;
    public static final int CMD_EXPOSURE					= 15;
    public static final int CMD_SWITCH_SCREEN				= 16;
    public static final int CMD_DATE						= 17;
    public static final int CMD_CRASH_EVENT_ALARM			= 18;
    public static final int CMD_PARKING_LOW_POWER			= 19;
    public static final int CMD_PARK_IMPACT_SENSITIVITY		= 20;
    public static final int CMD_PARKING_OPTION_TIME 		= 21;
    public static final int CMD_TIME_ZONE 					= 22;
    public static final int CMD_VOICE_GUIDE 				= 23;
    public static final int CMD_LANGUAGE 					= 24;
    public static final int CMD_USE_LED 					= 25;
    public static final int CMD_EXT_BATTERY 				= 26;
    public static final int CMD_CONVERT_GPS_SPEED 			= 27;
    public static final int CMD_SD_FORMAT 					= 28;
    public static final int CMD_PARTITION 					= 29;
    public static final int CMD_FACTORY_RESET 				= 30;
    public static final int CMD_SECTION2 					= 31;
    public static final int CMD_INFO_BB						= 32;
    public static final int CMD_INFO_APP					= 33;




    /**
     * One Toast reused by displayInfoToast, so a repeated message updates the text of the same
     * toast instead of creating another one.
     */
    private Toast mToast = null;
    /**
     * Created with the no-argument Handler constructor during class initialization, so it runs on
     * the looper of the thread that first loaded this class. onReceive posts here so the adapter
     * is refreshed on that thread rather than on the thread that called onReceive.
     */
    static final Handler listUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Redraws every row, which makes getView call isChecked again and move the check mark
            // to the value onReceive just stored.
            mSettingSelectAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Posted by onReceive for every reply, whatever its command or result, so any answer from the
     * device unlocks the list.
     */
    static final Handler listEnableHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Re-enabling here, on the Handler's thread, lets onReceive unlock the view without
            // touching it directly.
            mListView.setEnabled(true);
        }
    };

    /**
     * Expects msg.obj to be a two-element String array holding the title and then the message.
     * onReceive builds that array so the dialog itself is created on this Handler's thread.
     */
    static final Handler displayAlertHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            String[] msgTexts = (String[])msg.obj;
            displayInfoAlert(msgTexts[0], msgTexts[1]);
        }
    };

    /**
     * Posted by onReceive after a successful recording quality reply (40962) or partition reply
     * (40883). It shows a progress dialog and, after a fixed wait, finishes the settings screen,
     * sends one more command, starts MainActivity, closes the socket and ends the process.
     */
    static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Text of the progress dialog, taken from the blackbox_reboot_info string resource.
            String info = mContext.getResources().getString(R.string.blackbox_reboot_info);
            // The dialog is indeterminate with an empty title. It is shown on mContext, or on the
            // settings screen beneath it when Back has already closed this one.
            mProgressDialog = ProgressDialog.show(((Activity) mContext).isFinishing()
                    ? ActivitySetting.mContext : mContext, "", info, true);

            // 45000 ms means a 45-second wait before the teardown below. The runnable goes to a
            // new Handler on the thread that is running this handleMessage.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Dismissed first, so the dialog is gone before the settings activity that may
                    // own it is finished.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    // Index 0 is the payload of the 41022 command sent below.
                    MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
                    index.setIndex(0);
                    ((ActivitySetting)(ActivitySetting.mContext)).finish();

                    // Sent only after the settings screen has been finished, and before
                    // MainActivity is started and the socket is closed.
                    MainProtocol.send(41022, index.getBytes(), -1);

                    // MainActivity is started from mContext before the process is killed; mContext
                    // may already be finishing at this point.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(intent);

                    // The socket and both streams are closed only when a socket exists. An
                    // IOException from any close is printed and skips the closes after it in that
                    // try, but the process is still killed below.
                    if(MainProtocol.mSock != null)
                    {
                        try {
                            MainProtocol.mSock.close();
                            MainProtocol.m_out_stream.close();
                            MainProtocol.m_in_stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Ends this app's own process, so nothing scheduled after this point runs.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 45000);
        }
    };
    /**
     * Handles a tap on an option row. Both branches follow the same shape: disable the list,
     * refuse the tap while the adapter is disabled, store the row in mSelectedOpt, and then, per
     * menu, return when the row already matches the config, send the request, or open a
     * confirmation dialog.
     */
    AdapterView.OnItemClickListener ibSettingSelectClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // VER_CHECK 13 takes this branch, where most CMD_ constants drive their own setting.
            // Every other value goes to the shifted mapping in the else branch.
            if(MainProtocol.VER_CHECK == 13)
            {
                Log.d("devlog", "#### menu idx = " + mMunuPostion + " sel = " + position + " ####");
                // Disabled before any check so a second tap cannot arrive while this one is
                // handled. Each early return below re-enables the list, while a sent request
                // leaves it disabled until onReceive posts to listEnableHandler.
                mListView.setEnabled(false);
                // The adapter is disabled after a send has failed. From then on every tap only
                // shows the setting_error toast and sends nothing.
                if(!mSettingSelectAdapter.getEnable())
                {
                    String msgInfo = getResources().getString(R.string.setting_error);
                    displayInfoToast(msgInfo);
                    mListView.setEnabled(true);
                    return;
                }

                // One payload object carries the tapped row as its index, for whichever command
                // the switch sends.
                MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
                Log.e("ActivitySelect", "ActivitySelect ibSettingSelectClickListener optpos: " + position);
                // Stored before sending because onReceive has only the reply bytes and takes the
                // chosen value from here.
                mSelectedOpt = position;
                Log.e("ActivitySelect", "ActivitySelect mMunuPostion: " + mMunuPostion);

                switch(mMunuPostion)
                {
                    case CMD_ADAS:
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.uAdas == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40981, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }

                        }
                        break;
                    // Sends the tapped row with command 41081 when VER_CHECK is 13, after the same
                    // unchanged-value check used by the other cases.
                    case CMD_LDWS:
                        if(MainProtocol.VER_CHECK == 13)
                        {
                            if(mConfig.uLDWS == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(41081, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    case CMD_VIDEO_RESOLUTION:
                        if(MainProtocol.VER_CHECK != 13) {
                            if (mConfig.nRecordQuality == position) {
                                mListView.setEnabled(true);
                                return;
                            }
                            displayRecorderQualityAlert(position);
                        }
                        break;
                    // Typical direct case. Example: nNormalImpactSensitivity is 1 and row 2 is
                    // tapped, so index 2 goes out as command 40864, and onReceive stores 2 when
                    // reply 40865 succeeds. Tapping row 1 sends nothing and only re-enables the
                    // list. A negative return from send is treated as a failure: the alert
                    // re-enables the list and the adapter is disabled.
                    case CMD_NORMAL_IMPACT:
                        if(mConfig.nNormalImpactSensitivity == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40864, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // Sent as 40884; onReceive stores the row in nCrashEventAlarm when reply 40885
                    // is not negative.
                    case CMD_CRASH_EVENT_ALARM:
                        Log.e("ActivitySelect", "ActivitySelect CMD_CRASH_EVENT_ALARM " );
                        if(mConfig.nCrashEventAlarm == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40884, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // Sent as 40985; reply 40986 updates nParkImpactSensitivity.
                    case CMD_PARK_IMPACT_SENSITIVITY:
                        Log.e("ActivitySelect", "ActivitySelect CMD_PARK_IMPACT_SENSITIVITY "  );
                        if(mConfig.nParkImpactSensitivity == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40985, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // Sent as 41086. onReceive applies its reply, 41087, only while VER_CHECK is
                    // 13.
                    case CMD_TIMELAPSE:
                        Log.e("ActivitySelect", "ActivitySelect CMD_TIMELAPSE enter:");
                        if(MainProtocol.VER_CHECK == 13)
                        {
                            if(mConfig.uTimelapse == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(41086, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    // Partition changes are not sent here. displayPartitionAlert asks for
                    // confirmation first, and the list stays disabled until the user answers or a
                    // reply arrives.
                    case CMD_PARTITION:
                        Log.e("ActivitySelect", "ActivitySelect CMD_PARTITION " );
                        if(mConfig.nPartition == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }

                        displayPartitionAlert(position);
                        break;
                    // Sent as 40874; reply 40875 updates nParkingLowPower.
                    case CMD_PARKING_LOW_POWER:
                        Log.e("ActivitySelect", "ActivitySelect CMD_PARKING_LOW_POWER " );
                        if(mConfig.nParkingLowPower == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40874, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // Sent as 40876; reply 40877 updates nParkingOPTime.
                    case CMD_PARKING_OPTION_TIME:
                        Log.e("ActivitySelect", "ActivitySelect CMD_PARKING_OPTION_TIME " );
                        if(mConfig.nParkingOPTime == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40876, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // Sent as 40878; reply 40879 updates nTimeZone.
                    case CMD_TIME_ZONE:
                        Log.e("ActivitySelect", "ActivitySelect CMD_TIME_ZONE " );
                        if(mConfig.nTimeZone == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40878, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_VOICE_GUIDE:
                        Log.e("ActivitySelect", "ActivitySelect CMD_VOICE_GUIDE " );
                        if(mConfig.nVoiceGuide == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40880, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // Sent as 40872; reply 40873 updates nSwitchScreen.
                    case CMD_SWITCH_SCREEN:
                        Log.e("ActivitySelect", "ActivitySelect CMD_SWITCH_SCREEN " );
                        if(mConfig.nSwitchScreen == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40872, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_WHITE_BALANCE:
                        Log.e("ActivitySelect", "ActivitySelect CMD_WHITE_BALANCE "  );
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.nWhiteBalance == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40967, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    case CMD_EXPOSURE:
                        Log.e("ActivitySelect", "ActivitySelect CMD_EXPOSURE "  );
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.nExposure == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40969, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    case CMD_CONTRAST:
                        Log.e("ActivitySelect", "ActivitySelect CMD_CONTRAST "  );
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.nContrast == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40870, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    // Sent as 40868; reply 40869 updates nLCDBrightness.
                    case CMD_LCD_BRIGHTNESS:
                        if(MainProtocol.VER_CHECK == 13)
                        {
                            Log.e("ActivitySelect", "ActivitySelect CMD_LCD_BRIGHTNESS "  );
                            if(mConfig.nLCDBrightness == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40868, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    case CMD_VIDEO_BITRATE:
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.uBitrate == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40890, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    // Sent as 40866; reply 40867 updates nVoiceVolume.
                    case CMD_VOICE_VOLUME:
                        if(mConfig.nVoiceVolume == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40866, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_MUTE:
                        if(mConfig.nMute == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40973, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_USE_LED:
                        Log.e("ActivitySelect", "ActivitySelect CMD_USE_LED "  );
                        if(mConfig.uLed == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40892, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // Sent as 41073; reply 41074 updates uExtBat.
                    case CMD_EXT_BATTERY:
                        Log.e("ActivitySelect", "ActivitySelect CMD_EXT_BATTERY "  );
                        if(mConfig.uExtBat == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(41073, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_CONVERT_GPS_SPEED:
                        Log.e("ActivitySelect", "ActivitySelect CMD_CONVERT_GPS_SPEED "  );

                        if(mConfig.uConvertGPSSpeed == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(41077, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // Sent as 40979. onReceive skips the uLanguage update from reply 40980 for
                    // three CNSConfig version constants.
                    case CMD_LANGUAGE:
                        Log.e("ActivitySelect", "ActivitySelect CMD_LANGUAGE "  );
                        if(mConfig.uLanguage == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40979, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // Menu positions without a case, including every CMD_SECTION value, send
                    // nothing and only unlock the list.
                    default:
                        mListView.setEnabled(true);
                        Log.d("devlog", "what????????");
                        break;
                }
            }
            else
            {
                // Same flow as the branch above, for every VER_CHECK other than 13. Command codes
                // stay tied to the config field they update, not to the case label.
                Log.d("devlog", "#### menu idx = " + mMunuPostion + " sel = " + position + " ####");
                mListView.setEnabled(false);
                Log.e("ActivitySelect", "ActivitySelect ibSettingSelectClickListener "  );
                if(!mSettingSelectAdapter.getEnable())
                {
                    String msgInfo = getResources().getString(R.string.setting_error);
                    displayInfoToast(msgInfo);
                    mListView.setEnabled(true);
                    return;
                }

                MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
                Log.e("ActivitySelect", "ActivitySelect ibSettingSelectClickListener optpos: "+position);
                mSelectedOpt = position;
                Log.e("ActivitySelect", "ActivitySelect mMunuPostion: " + mMunuPostion);

                // This menu layout has fewer rows, so positions are shifted; the labels match by value only.
                switch(mMunuPostion)
                {
                    case CMD_ADAS:
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.uAdas == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40981, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }

                        }
                        break;
                    // In this layout the CMD_LDWS position holds recording quality. It goes
                    // through displayRecorderQualityAlert instead of a direct send, and it
                    // compares against nRecordQuality.
                    case CMD_LDWS:
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.nRecordQuality == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            displayRecorderQualityAlert(position);
                        }
                        break;
                    // The CMD_TIMELAPSE position holds bitrate here: 40890 is sent, and reply
                    // 40891 updates uBitrate.
                    case CMD_TIMELAPSE:
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.uBitrate == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40890, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    // The CMD_VIDEO_RESOLUTION position holds normal impact sensitivity here, with
                    // the same 40864 request and 40865 reply as that setting uses in the other
                    // layout.
                    case CMD_VIDEO_RESOLUTION:
                        if(mConfig.nNormalImpactSensitivity == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40864, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_VIDEO_BITRATE:
                        if(mConfig.nVoiceVolume == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40866, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_NORMAL_IMPACT:
                        if(mConfig.nMute == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40973, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_VOICE_VOLUME:
                        if(mConfig.nLCDBrightness == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40868, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_MUTE:
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.nWhiteBalance == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40967, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    case CMD_LCD_BRIGHTNESS:
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.nContrast == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40870, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    case CMD_WHITE_BALANCE:
                        if(MainProtocol.VER_CHECK != 13)
                        {
                            if(mConfig.nExposure == position)
                            {
                                mListView.setEnabled(true);
                                return;
                            }
                            index.setIndex(position);
                            if(MainProtocol.send(40969, index.getBytes(), 3) < 0){
                                displayInfoAlert(getResources().getString(R.string.setting_title),
                                        getResources().getString(R.string.setting_save_error));
                                mSettingSelectAdapter.setEnable(false);
                            }
                        }
                        break;
                    case CMD_CONTRAST:
                        if(mConfig.nSwitchScreen == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40872, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_SWITCH_SCREEN:
                        if(mConfig.nCrashEventAlarm == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40884, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // The CMD_DATE position carries parking low power here, sent as 40874.
                    // isChecked uses the same mapping, so the check mark and the sent value agree.
                    case CMD_DATE:
                        if(mConfig.nParkingLowPower == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40874, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_CRASH_EVENT_ALARM:
                        if(mConfig.nParkImpactSensitivity == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40985, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_PARKING_LOW_POWER:
                        if(mConfig.nParkingOPTime == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40876, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_PARK_IMPACT_SENSITIVITY:
                        if(mConfig.nTimeZone == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40878, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_PARKING_OPTION_TIME:
                        if(mConfig.nVoiceGuide == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40880, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // The CMD_TIME_ZONE position carries language here, so its reply 40980 is
                    // subject to the same version skip in onReceive.
                    case CMD_TIME_ZONE:
                        if(mConfig.uLanguage == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40979, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_VOICE_GUIDE:
                        if(mConfig.uLed == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(40892, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_LANGUAGE:
                        if(mConfig.uExtBat == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(41073, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    case CMD_USE_LED:
                        if(mConfig.uConvertGPSSpeed == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }
                        index.setIndex(position);
                        if(MainProtocol.send(41077, index.getBytes(), 3) < 0){
                            displayInfoAlert(getResources().getString(R.string.setting_title),
                                    getResources().getString(R.string.setting_save_error));
                            mSettingSelectAdapter.setEnable(false);
                        }
                        break;
                    // The CMD_CONVERT_GPS_SPEED position carries partition here, and therefore
                    // uses the confirmation dialog rather than a direct send.
                    case CMD_CONVERT_GPS_SPEED:
                        if(mConfig.nPartition == position)
                        {
                            mListView.setEnabled(true);
                            return;
                        }

                        displayPartitionAlert(position);
                        break;
                    // Same fallback as in the other branch: unknown positions only unlock the
                    // list.
                    default:
                        mListView.setEnabled(true);
                        Log.d("devlog", "what????????");
                        break;
                }
            }
        }
    };

    /**
     * Order matters here. mContext must be set before anything calls the static helpers. mConfig
     * must be read before the adapter is built, because the adapter keeps that same reference for
     * isChecked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the layout is inflated with this theme.
        this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_select);

        mContext = this;

        Intent intent = getIntent();
        // Falls back to 0, CMD_SECTION0, when the extra is missing.
        mMunuPostion = intent.getIntExtra("beltatia.w350.menu.position", 0);

        mConfig = intent.getParcelableExtra("beltatia.w350.config");

        mListView = (ListView) findViewById(R.id.setting_select_listview);

        Log.e("ActivitySelect", "ActivitySelect mMunuPostion :" + mMunuPostion);
        // The menu position indexes SETTING_ROW directly, so a position beyond its length throws
        // ArrayIndexOutOfBoundsException here.
        mAlSettingSelectList = getSettingListItems(mMunuPostion);

        // The adapter starts enabled. Only a failed send turns it off, and it stays off for the
        // rest of this screen's life.
        mSettingSelectAdapter = new SettingSelectAdapter(this, mAlSettingSelectList, mConfig, mMunuPostion, true);

        mListView.setAdapter(mSettingSelectAdapter);

        mListView.setOnItemClickListener(ibSettingSelectClickListener);
        // Resets the static MainFreeView.UnExtVolt to 0 every time this screen is created.
        MainFreeView.UnExtVolt = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On Back the result intent carries the config, possibly updated by replies, and the adapter's
     * enable flag. setResult runs before super.onKeyDown, whose default Back handling finishes the
     * activity, so the caller receives the result. Other keys pass through with no result set.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            intent.putExtra("beltatia.w350.config", mConfig);
            intent.putExtra("beltatia.w350.enable", mSettingSelectAdapter.getEnable());
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Creates the toast on mContext with LENGTH_LONG on the first call, then only changes its
     * text, so quick successive messages replace each other.
     */
    public void displayInfoToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }


    /**
     * Static so displayAlertHandler and the click paths can call it. It re-enables the list first,
     * then shows a dialog on mContext that cannot be cancelled and whose only button closes it.
     */
    public static void displayInfoAlert(String msgTitle, String msgInfo) {
        mListView.setEnabled(true);

        String msgAccept = mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msgInfo).setCancelable(false).setPositiveButton(msgAccept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(msgTitle);
        alert.setIcon(R.drawable.ic_launcher);

        alert.show();
    }

    /**
     * Asks for confirmation before changing recording quality. Confirm sends the row as command
     * 40961. A negative send result shows the quality error; otherwise the list waits for reply
     * 40962, which stores the value and starts the teardown in handler. optPos is captured by the
     * button listener, so the value sent is the row tapped when the dialog opened.
     */
    public void displayRecorderQualityAlert(int optPos) {
        final String msgTitle =
                getResources().getString(R.string.setting_recorder_quality_title);
        String msgInfo = getResources().getString(R.string.setting_recorder_quality_info);
        String msgAccept = getResources().getString(R.string.action_confirm);
        String msgDecline = getResources().getString(R.string.action_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msgInfo).setCancelable(false).setPositiveButton(msgAccept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
                        index.setIndex(optPos);
                        // Unlike the direct sends in the click listener, a failure here shows an
                        // alert but leaves the adapter's enable flag unchanged.
                        if (MainProtocol.send(40961, index.getBytes(), 3) < 0) {
                            String msgInfo =
                                    getResources().getString(
                                            R.string.setting_recorder_quality_error);
                            displayInfoAlert(msgTitle, msgInfo);
                        }
                    }
                }).setNegativeButton(msgDecline, new DialogInterface.OnClickListener() {

            // Cancelling must re-enable the list itself, because no request was sent that could
            // produce a reply to do it.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListView.setEnabled(true);
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(msgTitle);
        alert.setIcon(R.drawable.ic_launcher);

        alert.show();
    }

    /**
     * Same confirmation flow as displayRecorderQualityAlert, using command 40882, reply 40883 and
     * the partition strings. Success also ends in the delayed teardown.
     */
    public void displayPartitionAlert(int optPos) {
        final String msgTitle =
                getResources().getString(R.string.setting_partition_title);
        String msgInfo = getResources().getString(R.string.setting_partition_info);
        String msgAccept = getResources().getString(R.string.action_confirm);
        String msgDecline = getResources().getString(R.string.action_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msgInfo).setCancelable(false).setPositiveButton(msgAccept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
                        index.setIndex(optPos);
                        if (MainProtocol.send(40882, index.getBytes(), 3) < 0) {
                            String msgInfo =
                                    getResources().getString(
                                            R.string.setting_partition_error);
                            displayInfoAlert(msgTitle, msgInfo);
                        }
                    }
                }).setNegativeButton(msgDecline, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListView.setEnabled(true);
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(msgTitle);
        alert.setIcon(R.drawable.ic_launcher);

        alert.show();
    }

    /**
     * Builds one item per string in SETTING_ROW[menuPos] and fills in titles only. A row of three
     * strings gives items at positions 0, 1 and 2, matching the values that can be sent; an empty
     * row gives an empty list.
     */
    public ArrayList<SettingSelectItem> getSettingListItems(int menuPos) {
        ArrayList<SettingSelectItem> itemList = new ArrayList<SettingSelectItem>();

        for (int i = 0; i < ActivitySetting.settingDefs.SETTING_ROW[menuPos].length; i++) {
            SettingSelectItem item = new SettingSelectItem();
            item.setTitle(ActivitySetting.settingDefs.SETTING_ROW[menuPos][i]);
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Row model for one option. getSettingListItems sets only the title.
     */
    public class SettingSelectItem {
        private int nIndex;
        private String strTitle;

        public void setIndex(int nIndex) {
            this.nIndex = nIndex;
        }

        public int getIndex() {
            return nIndex;
        }

        public void setTitle(String strTitle) {
            this.strTitle = strTitle;
        }

        public String getTitle() {
            return strTitle;
        }
    }

    /**
     * Shows the option titles, with a check image on the row that matches the config. It is an
     * inner class, so each adapter is tied to the activity instance that created it.
     */
    public class SettingSelectAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<SettingSelectItem> item;
        /**
         * The same CNSConfig object as the activity's static mConfig, which is how in-place
         * updates from onReceive reach isChecked.
         */
        private CNSConfig mConfig;
        private int menuPos;
        /**
         * Cleared after a failed send. The click listener refuses taps while it is false, and
         * onKeyDown reports it to the caller.
         */
        private boolean mEnable;

        public SettingSelectAdapter(Context context, ArrayList<SettingSelectItem> item,
                                    CNSConfig config, int menuPos, boolean enable) {
            this.context = context;
            this.item = item;
            this.menuPos = menuPos;
            this.mConfig = config;
            this.mEnable = enable;
        }

        /**
         * Row count follows the backing list, so invalidateAdapterItems changes it.
         */
        @Override
        public int getCount() {
            return item.size();
        }

        /**
         * Returns no item and id 0; the click listener works from the row position alone.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when one is given and inflates setting_select_item otherwise. The
         * title and check views are looked up on every call, and the check image is shown, or set
         * to GONE, according to isChecked for that position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.setting_select_item, parent, false);
            }
            holder.tvTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.ivCheck =
                    (ImageView) convertView.findViewById(R.id.imageViewNavigationAccept);

            holder.tvTitle.setText(item.get(position).getTitle());
            if (isChecked(position))
                holder.ivCheck.setVisibility(View.VISIBLE);
            else
                holder.ivCheck.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Holds the two views for the duration of one getView call.
         */
        public class ViewHolder {
            TextView tvTitle;
            ImageView ivCheck;
        }

        /**
         * Called with false by the click paths when a send fails.
         */
        public void setEnable(boolean enable) {
            this.mEnable = enable;
        }

        public boolean getEnable() {
            return this.mEnable;
        }

        /**
         * Replaces the backing list without notifying. A caller must call notifyDataSetChanged
         * afterwards for the list view to redraw.
         */
        public void invalidateAdapterItems(ArrayList<SettingSelectItem> item) {
            this.item = item;
        }

        /**
         * True when the row position equals the config field behind this menu, as mapped for the
         * current VER_CHECK. Example with VER_CHECK 13 and menu CMD_MUTE: if nMute is 1, only row
         * 1 is checked. Menu positions with no case return false for every row.
         */
        public boolean isChecked(int position) {

            if(MainProtocol.VER_CHECK == 13) {
                switch (menuPos) {
                    // Uses if and break rather than return, so a mismatch falls through to the
                    // final return false.
                    case CMD_ADAS:
                        if (position == mConfig.uAdas)
                            return true;
                        break;
                    case CMD_TIMELAPSE:
                        return position == mConfig.uTimelapse;
                    case CMD_VIDEO_RESOLUTION:
                        return position == mConfig.nRecordQuality;
                    case CMD_VIDEO_BITRATE:
                        return position == mConfig.uBitrate;
                    case CMD_NORMAL_IMPACT:
                        return position == mConfig.nNormalImpactSensitivity;
                    case CMD_VOICE_VOLUME:
                        return position == mConfig.nVoiceVolume;
                    case CMD_MUTE:
                        return position == mConfig.nMute;
                    case CMD_LCD_BRIGHTNESS:
                        return position == mConfig.nLCDBrightness;
                    case CMD_WHITE_BALANCE:
                        return position == mConfig.nWhiteBalance;
                    case CMD_CONTRAST:
                        return position == mConfig.nContrast;
                    case CMD_EXPOSURE:
                        return position == mConfig.nExposure;
                    case CMD_SWITCH_SCREEN:
                        return position == mConfig.nSwitchScreen;
                    case CMD_CRASH_EVENT_ALARM:
                        return position == mConfig.nCrashEventAlarm;
                    case CMD_PARKING_LOW_POWER:
                        return position == mConfig.nParkingLowPower;
                    case CMD_PARK_IMPACT_SENSITIVITY:
                        return position == mConfig.nParkImpactSensitivity;
                    case CMD_PARKING_OPTION_TIME:
                        return position == mConfig.nParkingOPTime;
                    case CMD_TIME_ZONE:
                        return position == mConfig.nTimeZone;
                    case CMD_VOICE_GUIDE:
                        return position == mConfig.nVoiceGuide;
                    case CMD_LANGUAGE:
                        return position == mConfig.uLanguage;
                    case CMD_USE_LED:
                        return position == mConfig.uLed;
                    case CMD_EXT_BATTERY:
                        return position == mConfig.uExtBat;
                    case CMD_CONVERT_GPS_SPEED:
                        return position == mConfig.uConvertGPSSpeed;
                    case CMD_PARTITION:
                        return position == mConfig.nPartition;
                }

            } else {
                // This menu layout has fewer rows, so positions are shifted; the labels match by value only.
                switch (menuPos) {
                    // Same ADAS handling as in the version-13 layout; the cases below follow the
                    // shifted mapping that the click listener's else branch uses.
                    case CMD_ADAS:
                        if (position == mConfig.uAdas)
                            return true;
                        break;
                    case CMD_LDWS:
                        return position == mConfig.nRecordQuality;
                    case CMD_TIMELAPSE:
                        return position == mConfig.uBitrate;
                    // The CMD_DATE position maps to nParkingLowPower here, matching the 40874
                    // request sent for it.
                    case CMD_DATE:
                        return position == mConfig.nParkingLowPower;
                    case CMD_VIDEO_RESOLUTION:
                        return position == mConfig.nNormalImpactSensitivity;
                    case CMD_VIDEO_BITRATE:
                        return position == mConfig.nVoiceVolume;
                    case CMD_NORMAL_IMPACT:
                        return position == mConfig.nMute;
                    case CMD_VOICE_VOLUME:
                        return position == mConfig.nLCDBrightness;
                    case CMD_MUTE:
                        return position == mConfig.nWhiteBalance;
                    case CMD_LCD_BRIGHTNESS:
                        return position == mConfig.nContrast;
                    case CMD_WHITE_BALANCE:
                        return position == mConfig.nExposure;
                    case CMD_CONTRAST:
                        return position == mConfig.nSwitchScreen;

                    case CMD_SWITCH_SCREEN:
                        return position == mConfig.nCrashEventAlarm;
                    case CMD_CRASH_EVENT_ALARM:
                        return position == mConfig.nParkImpactSensitivity;
                    case CMD_PARKING_LOW_POWER:
                        return position == mConfig.nParkingOPTime;
                    case CMD_PARK_IMPACT_SENSITIVITY:
                        return position == mConfig.nTimeZone;
                    case CMD_PARKING_OPTION_TIME:
                        return position == mConfig.nVoiceGuide;
                    case CMD_TIME_ZONE:
                        return position == mConfig.uLanguage;
                    case CMD_VOICE_GUIDE:
                        return position == mConfig.uLed;
                    case CMD_LANGUAGE:
                        return position == mConfig.uExtBat;
                    case CMD_USE_LED:
                        return position == mConfig.uConvertGPSSpeed;
                    case CMD_CONVERT_GPS_SPEED:
                        return position == mConfig.nPartition;
                }


            }
            // Reached for unmatched menus and for an ADAS mismatch.
            return false;
        }
    }
    /**
     * Entry point for device replies to this screen's commands. Each reply code is the request
     * code plus one; for example, 40864 is answered by 40865. UI work is not done here directly:
     * it posts to the static Handlers, and on success it copies mSelectedOpt into the config field
     * for that command.
     */
    public static void onReceive(int cmd, byte[] buffer) {
        Log.e("ActivitySelect", "ActivitySelect onReceive "  );
        // The result is parsed from the raw reply bytes; throughout this method a negative value
        // counts as failure.
        MainProtocol.CNSResult result =
                new MainProtocol.CNSResult(buffer);
        Log.d("devlog", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");

        // Posted before the switch, so the list unlocks for every reply, including failures and
        // unknown commands.
        Message listmsg = listEnableHandler.obtainMessage();
        listEnableHandler.sendMessage(listmsg);
        switch (cmd) {
            // Failure pattern shared by most cases: post a title and the setting_save_error text
            // to displayAlertHandler and return. The return skips both the config update and the
            // final list refresh.
            case 40982:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                // Success stores the tapped row; the refresh at the end then moves the check mark
                // to it.
                mConfig.uAdas = mSelectedOpt;
                break;

            case 41087:
                // Reply to 41086. Outside VER_CHECK 13 it is ignored apart from the unlock already
                // posted and the final refresh.
                if (MainProtocol.VER_CHECK == 13) {
                    if (result.getResult() < 0) {
                        String[] msgTexts = new String[2];
                        msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                        msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                        Message alertmsg = displayAlertHandler.obtainMessage();
                        alertmsg.obj = msgTexts;
                        displayAlertHandler.sendMessage(alertmsg);
                        return;
                    }
                    Log.e("ActivitySelect", "ActivitySelect 얼마mSelectedOpt:" + mSelectedOpt);
                    mConfig.uTimelapse = mSelectedOpt;
                }
                break;
            case 40865:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nNormalImpactSensitivity = mSelectedOpt;
                break;
            case 40867:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nVoiceVolume = mSelectedOpt;
                break;

            case 40974:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nMute = mSelectedOpt;
                break;
            case 40968:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nWhiteBalance = mSelectedOpt;
                break;
            case 40869:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nLCDBrightness = mSelectedOpt;
                break;
            case 40871:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nContrast = mSelectedOpt;
                break;

            case 40970:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nExposure = mSelectedOpt;
                break;
            case 40873:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nSwitchScreen = mSelectedOpt;
                break;
            case 40885:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nCrashEventAlarm = mSelectedOpt;
                break;
            case 40875:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nParkingLowPower = mSelectedOpt;
                break;
            case 40986:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nParkImpactSensitivity = mSelectedOpt;

                break;
            case 40877:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nParkingOPTime = mSelectedOpt;
                break;
            case 40879:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nTimeZone = mSelectedOpt;
                break;
            case 40881:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.nVoiceGuide = mSelectedOpt;
                break;
            case 40891:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.uBitrate = mSelectedOpt;
                break;
            case 40893:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.uLed = mSelectedOpt;
                break;
            // Reply to 41073. The selection is logged before the result is checked, and on success
            // it is stored in uExtBat.
            case 41074: {
                Log.d("Select uExtBat", "Select uExtBat" + mSelectedOpt);
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);

                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.uExtBat = mSelectedOpt;
            }
            break;
            case 41078:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.uConvertGPSSpeed = mSelectedOpt;
                break;
            case 40980:
                // For the three CNSConfig version constants listed, the language reply is ignored
                // and uLanguage keeps its old value. The final refresh still runs if the result is
                // not negative.
                if(MainProtocol.VER_CHECK == CNSConfig.VER_R900_OLD || MainProtocol.VER_CHECK==CNSConfig.VER_R900_EXTBAT || MainProtocol.VER_CHECK ==CNSConfig.VER_R910)
                    break;
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                }
                mConfig.uLanguage = mSelectedOpt;
                break;
            // Recording quality reply. Success stores the value and posts to handler, which ends
            // the process after its wait; failure uses the quality-specific title and error text.
            case 40962:
            { Log.e("ActivitySelect", "ActivitySelect NAT_CMD_SET_RECORDER_QUALITY_RESP "  );
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(
                            R.string.setting_recorder_quality_title);
                    msgTexts[1] = mContext.getResources().getString(
                            R.string.setting_recorder_quality_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                } else {
                    Log.e("ActivitySelect", "ActivitySelect NAT_CMD_SET_RECORDER_QUALITY_RESP else"  );
                    mConfig.nRecordQuality = mSelectedOpt;
                    Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                    break;
                }
            }
            // Partition reply, handled like the quality reply but with the partition strings.
            case 40883:
            {
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(
                            R.string.setting_partition_title);
                    msgTexts[1] = mContext.getResources().getString(
                            R.string.setting_partition_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                } else {
                    mConfig.nPartition = mSelectedOpt;
                    Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                    break;
                }
            }
            // Both outcomes show an alert. A non-negative result shows the setting_error_ver text
            // and still reaches the final refresh.
            case 65535:
                if (result.getResult() < 0) {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    return;
                } else {
                    String[] msgTexts = new String[2];
                    msgTexts[0] = mContext.getResources().getString(R.string.setting_title);
                    msgTexts[1] = mContext.getResources().getString(R.string.setting_error_ver);
                    Message alertmsg = displayAlertHandler.obtainMessage();
                    alertmsg.obj = msgTexts;
                    displayAlertHandler.sendMessage(alertmsg);
                    break;
                }
            // Unrecognised commands change nothing beyond the unlock already posted and the
            // refresh below.
            default:
                Log.d("devlog", "what????????");
                break;
        }
        // Reached only when no failure return was taken. The posted message makes
        // notifyDataSetChanged redraw the rows from the updated config.
        if (result.getResult() >= 0) {
            Log.d("devlog", "\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4?\u00a4????");
            Message listmsg2 = listUpdateHandler.obtainMessage();
            listUpdateHandler.sendMessage(listmsg2);
        }

    }
}
