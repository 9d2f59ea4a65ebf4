/*
 * Edits one ADAS setting as a 3-bit value in which the first, second and third checkbox add 1, 2
 * and 4, giving values 0 to 7. onCreate takes the config object from the launching Intent and
 * turns its uAdas value into checkbox states. onCheckedChanged turns the boxes back into
 * mSelectedOpt and mConfig.uAdas. The back key returns the config as the activity result and sends
 * the value with MainProtocol command 41079; the static onReceive handles the 41080 reply. Static
 * fields let onReceive and QuitApp work without an instance, but they hold values only after
 * onCreate has run.
 */
package com.beltatia.w350.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.beltatia.w350.utils.Logger;
import com.lanlevex.MainProtocol;
import com.lanlevex.R;

import java.io.IOException;

/**
 * The activity is the single listener for all three checkboxes, so any toggle re-encodes the whole
 * value from all three boxes.
 */
public class ActivityAdas extends Activity implements CompoundButton.OnCheckedChangeListener {
    private static ListView mListView;
    private static ProgressDialog mProgressDialog;

    private int mMunuPostion;
    /**
     * Static so the static onReceive can read it; holds the last encoded value, 0 to 7.
     */
    private static int mSelectedOpt;
    private int optPos;

    private CheckBox cb1;
    private CheckBox cb2;
    private CheckBox cb3;
    /**
     * Set in onCreate; until then QuitApp skips turning Wi-Fi off.
     */
    static WifiManager wifiManager;
    /**
     * Makes QuitApp run its shutdown only once; nothing resets it because the process is killed at
     * the end.
     */
    static boolean bQuitAppFirst = true;

    /**
     * Sends command 41022 with index 0, then one second later closes the shared socket and
     * streams, turns Wi-Fi off and kills the process.
     */
    static void QuitApp() {

        Logger.e("QuitApp bFirst: " + bQuitAppFirst);

        if(!bQuitAppFirst) return ;
        bQuitAppFirst= false;

        MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
        index.setIndex(0);

        MainProtocol.send(41022, index.getBytes(), -1);

        // close the connection and wifi, then kill the process
        Handler h = new Handler();
        // The socket stays open for 1000 ms after the send is queued and is closed only when this
        // Runnable runs.
        h.postDelayed(new Runnable() {
            public void run() {
                // Each resource is set to null after closing. If one close throws, the closes
                // after it are skipped, but the Wi-Fi and kill steps still run because they sit
                // outside the try.
                try{
                    if(MainProtocol.mSock!=null){
                        MainProtocol.mSock.close();
                        MainProtocol.mSock = null;
                    }

                    if(MainProtocol.m_in_stream!=null){
                        MainProtocol.m_in_stream.close();
                        MainProtocol.m_in_stream = null;
                    }

                    if(MainProtocol.m_out_stream!=null){
                        MainProtocol.m_out_stream.close();
                        MainProtocol.m_out_stream = null;
                    }

                }catch(IOException e){
                    e.printStackTrace();
                }
                if(wifiManager != null) {
                    if(wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                    }
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 1000);

    }


    /**
     * Static and changed in place; this same object goes back to the caller on the back key.
     */
    private static CNSConfig mConfig;

    private static Context mContext;
    private Toast mToast = null;


    private LinearLayout mBottomLinearLayout;

    private Handler mHandler;
    ImageView container1;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_adas);

        mContext = this;

        SharedPreferences pref_setting;
        pref_setting = getSharedPreferences("pref", 0);
        SharedPreferences.Editor editor = pref_setting.edit();

        Intent intent = getIntent();
        mMunuPostion = intent.getIntExtra("beltatia.w350.menu.position", 0);
        // The caller must supply this extra, because the next line reads mConfig.uAdas at once and
        // getParcelableExtra returns null when the extra is absent.
        mConfig = intent.getParcelableExtra("beltatia.w350.config");
        Logger.e( "Minseo CREATE mConfig.uAdas:  " + mConfig.uAdas);
        mSelectedOpt = mConfig.uAdas;

        cb1 = (CheckBox) findViewById(R.id.checkBox1);
        cb2 = (CheckBox) findViewById(R.id.checkBox2);
        cb3 = (CheckBox) findViewById(R.id.checkBox3);

        Boolean bCB1State = pref_setting.getBoolean("cb1", false);
        Boolean bCB2State = pref_setting.getBoolean("cb2", false);
        Boolean bCB3State = pref_setting.getBoolean("cb3", false);



        Logger.e( "Minseo OnCreate mConfig.uAdas: " + mConfig.uAdas);
        Logger.e( "Minseo OnCreate mConfig mSelectedOpt: " + mSelectedOpt);


        // Decodes the value bit by bit. For example, 5 = 1 + 4 checks cb1 and cb3 and clears cb2.
        // Negative values and values above 7 clear every box.
        if(mSelectedOpt == 0){ // 모두 체크 해제
            cb1.setChecked(false);
            cb2.setChecked(false);
            cb3.setChecked(false);
        }
        else if(mSelectedOpt == 1){  //cb-1만 체크
            cb1.setChecked(true);
            cb2.setChecked(false);
            cb3.setChecked(false);
        }
        else if(mSelectedOpt == 2){  //cb-2만 체크

            cb1.setChecked(false);
            cb2.setChecked(true);
            cb3.setChecked(false);
        }
        else if(mSelectedOpt == 3){ //cb-1, cb-2만 체크

            cb1.setChecked(true);
            cb2.setChecked(true);
            cb3.setChecked(false);
        }
        else if(mSelectedOpt == 4){ // cb-3만 체크
            cb1.setChecked(false);
            cb2.setChecked(false);
            cb3.setChecked(true);
        }
        else if(mSelectedOpt == 5){ // cb-1, cb-3만 체크
            cb1.setChecked(true);
            cb2.setChecked(false);
            cb3.setChecked(true);
        }
        else if(mSelectedOpt == 6){ // cb-2, cb-3만 체크
            cb1.setChecked(false);
            cb2.setChecked(true);
            cb3.setChecked(true);
        }
        else if(mSelectedOpt == 7){ // cb-1, cb-2, cb-3 모두 체크
            cb1.setChecked(true);
            cb2.setChecked(true);
            cb3.setChecked(true);
        }
        else if(mSelectedOpt < 0){ // 음수일 경우 모두 체크 해제한다.
            cb1.setChecked(false);
            cb2.setChecked(false);
            cb3.setChecked(false);
        }
        else{ // 이상 데이터일경우 다음과 같이 모두 cb 를 체크 해제한다.
            cb1.setChecked(false);
            cb2.setChecked(false);
            cb3.setChecked(false);

        }




        // Listeners are attached only after the initial setChecked calls, so restoring the boxes
        // does not fire onCheckedChanged and rewrite mConfig.
        cb1.setOnCheckedChangeListener(this);
        cb2.setOnCheckedChangeListener(this);
        cb3.setOnCheckedChangeListener(this);

        // Uses the application context for the Wi-Fi service so the static field does not hold on
        // to this activity.
        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        Log.e("ActivityAdas","ActivityAdas onCheckedChanged ");

        // Encodes the boxes back into the value. For example, cb2 and cb3 checked with cb1 clear
        // gives 2 + 4 = 6.
        if( (!cb1.isChecked()) && (!cb2.isChecked()) && (!cb3.isChecked())) {
            mSelectedOpt = 0;
        }
        else if( (cb1.isChecked()) && (!cb2.isChecked()) && (!cb3.isChecked())) {
            mSelectedOpt = 1;
        }
        else if( (!cb1.isChecked()) && (cb2.isChecked()) && (!cb3.isChecked())) {
            mSelectedOpt = 2;
        }
        else if( (cb1.isChecked()) && (cb2.isChecked()) && (!cb3.isChecked())) {
            mSelectedOpt = 3;
        }
        else if( (!cb1.isChecked()) && (!cb2.isChecked()) && (cb3.isChecked())) {
            mSelectedOpt = 4;
        }
        else if( (cb1.isChecked()) && (!cb2.isChecked()) && (cb3.isChecked())) {
            mSelectedOpt = 5;
        }
        else if( (!cb1.isChecked()) && (cb2.isChecked()) && (cb3.isChecked())) {
            mSelectedOpt = 6;
        }
        else if( (cb1.isChecked()) && (cb2.isChecked()) && (cb3.isChecked())) {
            mSelectedOpt = 7;
        }
        else{
            mSelectedOpt = 0;
        }

        // Written into the shared config at once, so the object returned on back always carries
        // the latest toggle.
        mConfig.uAdas = mSelectedOpt;


        Logger.e("Minseo onCheckedChanged mSelectedOpt: " + mSelectedOpt);
        Logger.e("Minseo onCheckedChanged mConfig.Adas: " + mConfig.uAdas);
        Log.e("onCheckedChanged mConfig.Adas:",  "onCheckedChanged mConfig.Adas: " + mConfig.uAdas);
        Log.e("onCheckedChanged mConfig.mSelectedOpt:",  "onCheckedChanged mConfig.mSelectedOpt: " + mSelectedOpt);

    }

    protected void onStart() {

        Log.e("ActivityAdas","ActivityAdas onStart ");
        super.onStart();

    }

    protected void onRestart() {
        Log.e("ActivityAdas","ActivityAdas onRestart ");
        super.onRestart();

    }

    protected void onPause() {
        Log.e("ActivityAdas","ActivityAdas onPause ");

        super.onPause();
    }

    protected void onResume() {
        Log.e("ActivityAdas","ActivityAdas onResume ");

        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key returns the result and sends the setting; other keys go straight to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 백버턴 눌렀을때
            // 이전 액티비티로 돌려보낼때 설정 바꾼 값을 보내버림.
            Log.e("ActivityAdas","ActivityAdas KEYCODE_BACK ");
            Log.e("ActivityAdas","ActivityAdas KEYCODE_BACK mSelectedOpt: "   + mSelectedOpt);
            Log.e("ActivityAdas","ActivityAdas KEYCODE_BACK mConfig.uAdas: "   + mConfig.uAdas);

            Intent i = new Intent();
            i.putExtra("beltatia.w350.config", mConfig);
            i.putExtra("beltatia.w350.enable", true);
            // The result is set here, before the default back handling, so the caller receives the
            // edited config in its result Intent.
            setResult(RESULT_OK, i);

            MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
            index.setIndex(mSelectedOpt);

            Logger.e("Minseo onCheckedChanged 11111 ");

            Logger.e("Minseo mSelectedOpt: " + mSelectedOpt);
            // Sends the encoded value as an index with command 41079; onReceive handles command
            // 41080.
            MainProtocol.send(41079, index.getBytes(), 3);

            Logger.e("Minseo onCheckedChanged 22222 ");

            // Blocks the calling thread for 300 ms after the send, before the key is passed to the
            // default handling.
            SystemClock.sleep(300);

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Reuses one Toast and only swaps its text, so repeated calls update the message already on
     * screen instead of queuing new ones.
     */
    public void displayInfoToast(String text) {
        if (mToast == null)
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        else
            mToast.setText(text);

        mToast.show();
    }


    /**
     * Static entry point that parses the reply with CNSResult. For 41080, a negative result leaves
     * mConfig unchanged; any other result copies mSelectedOpt into mConfig.uAdas. It relies on
     * onCreate having set mConfig.
     */
    public static void onReceive(int cmd, byte[] result_bytes) {

        Logger.e("Minseo ActivityAdas onReceive 111");
        MainProtocol.CNSResult result = new MainProtocol.CNSResult(result_bytes);
        Log.d("devtag", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");
        Logger.e("Minseo ActivityAdas onReceive 222");

        switch (cmd) {


            case 41080:

                if (result.getResult() < 0) {

                    Log.e("ActivityAdas","ActivityAdas NAT_CMD_FSS_ADAS_RESP ");
                    Logger.e("Minseo_Adas mSelectedOpt 11 : " + mSelectedOpt);


                } else {

                    Log.e("ActivityAdas","ActivityAdas NAT_CMD_FSS_ADAS_RESP else ");
                    Log.e("ActivityAdas","ActivityAdas NAT_CMD_FSS_ADAS_RESP else mConfig.uAdas:"+ mConfig.uAdas);
                    Logger.e("Minseo_Adas mSelectedOpt 22 : " + mSelectedOpt);

                    mConfig.uAdas = mSelectedOpt;
                    Logger.e("Minseo_Adas mConfig.uAdas 33: " + mSelectedOpt);

                }
                break;


            // Every command other than 41080 is only logged.
            default:
                Log.d("devtag", "what????????");
                break;
        }

    }



}
