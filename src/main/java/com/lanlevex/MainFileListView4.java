/*
 * Lists the files in the BELTATIA/PARK folder of external storage and lets the user open, share or
 * delete them, and also holds helpers that write framed commands to the device socket streams held
 * by MainProtocol. onResume calls insertQueryDataToListView, which first purges short or .pcm
 * files through ErrorFileDel, then lists the folder and passes each name to addItems, which
 * appends it to the static marItem about 100 ms later and refreshes the adapter. A tap opens
 * MainFileDownView2 with the full path, a long press shares the file, and a swipe asks for
 * confirmation before deleteDir2 removes the file and reloads the list. The back key confirms
 * exit, sends a quit message, closes the socket, turns Wi-Fi off and kills the process.
 */
package com.lanlevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Screen state lives in static fields so that the static addItems and its delayed Runnable can
 * reach the current list and adapter.
 */
public class MainFileListView4 extends Activity {

    public static ListView mListView;
    public static MyListAdapter mMyAdapte;
    /**
     * Backing list of the current adapter; each reload replaces it with a new list, and delayed
     * addItems tasks add to whichever list this field references when they run.
     */
    public static ArrayList<MyItem> marItem;
    private static boolean mLockListView;
    /**
     * Holds the most recently added row; each addItems task overwrites it.
     */
    public static MyItem items;
    /**
     * Its m_out_stream is what the three command methods write to, and the exit path closes its
     * streams.
     */
    MainProtocol mprotocol;

    private static Context mContext;
    private LayoutInflater mInflater;
    /**
     * Set to 1 when a file is shared through FileProvider on Android N and later.
     */
    public static int mShareValue_P = 0;

    /**
     * Selectors for sortFileList; any other value leaves both keys empty, so every pair compares
     * equal.
     */
    public int COMPARETYPE_NAME = 0;
    public int COMPARETYPE_DATE = 1;

    /**
     * Folder path ending in a slash, rebuilt from the external storage root in onCreate and
     * onResume.
     */
    private String dirPath;
    private String mRoot;
    private String mRoot2;

    /**
     * Returns 0 for every pair, so sorting with it leaves the order unchanged; the Collator is
     * never consulted.
     */
    private static final Comparator myComparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object object, Object object2) {
            return 0;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_filelistview2);
        mContext = this;
        //스트릭스 모드 설정
        if (android.os.Build.VERSION.SDK_INT > 9) {
            // permitAll lifts the main-thread disk and network checks; this class lists the folder
            // and writes to the device socket on the UI thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        MainFreeView.freeviewstop_flag = 1;
        mListView = (ListView) findViewById(R.id.moreList);
        marItem = new ArrayList<MainFileListView4.MyItem>();
        mLockListView = true;

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter is bound to an empty list here; the real rows arrive when onResume reloads
        // the folder.
        mMyAdapte = new MyListAdapter(this, R.layout.activity_fileview_item, marItem);

        mListView.setAdapter(mMyAdapte);

        mMyAdapte.notifyDataSetInvalidated();

        //마기아이템을 정렬한 뒤 순서를 뒤집는다.
        Collections.sort(marItem, myComparator);
        // marItem is still empty at this point and myComparator treats all items as equal, so the
        // sort and the reverse change nothing.
        Collections.reverse(marItem);

        // SwipeDismissListViewTouchListener 생성
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            // Every row may be swiped; the file is removed only if the user confirms in
            // DialogSimple.
            public boolean canDismiss(int position) {
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                // Positions arrive highest first; each one opens its own confirmation dialog, and
                // the list is reloaded only when a deletion is confirmed.
                for (int position : reverseSortedPositions) {
                    String filename_item = (String) listView.getAdapter().getItem(position);

                    String filename_sub ;

                    // getItem returns the file name with the "1" from addItems appended, so
                    // keeping 23 characters for names containing PT, or 22 otherwise, recovers the
                    // name; ErrorFileDel has already deleted shorter names, so the cut stays in
                    // range. For example a 22-character name becomes 23 characters and
                    // substring(0, 22) drops the trailing "1".
                    if(filename_item.contains("PT"))
                        filename_sub = filename_item.substring(0,23);
                    else
                        filename_sub = filename_item.substring(0, 22);
                    Log.e("HAN", "11filename_sub = " + filename_sub);

                    File file = Environment.getExternalStorageDirectory();
                    String str2 = file.toString();

                    Log.e("HAN", "str2 = " + str2);

                    mRoot = file + "/BELTATIA" + "/PARK" + "/";
                    Log.e("HAN", "mRoot = " + mRoot);


                    Log.e("HAN", "전체경로 :  = " + mRoot + filename_sub);
                    // Full path handed to the confirmation dialog; nothing is deleted until its
                    // positive button is pressed.
                    DialogSimple(mRoot + filename_sub, 1);
                }

                //삭제한 후 리스트뷰를 다시 갱신
                mMyAdapte.notifyDataSetChanged();
            }
        });

        mListView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        mListView.setOnScrollListener(touchListener.makeScrollListener());
        mMyAdapte.notifyDataSetChanged();

        //리스트항목 클릭 시
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("HAN2", "파일리스트 클릭");
                File file = Environment.getExternalStorageDirectory();

                //파일명 저장
                String filename_item = (String) parent.getAdapter().getItem(position);

                String filename_sub ;

                // Same trimming as in the swipe handler: keeping the first 23 or 22 characters
                // drops the appended "1".
                if(filename_item.contains("PT"))
                    filename_sub = filename_item.substring(0,23);
                else
                    filename_sub = filename_item.substring(0, 22);
                Log.d("HAN3", "filename_sub =" + filename_sub);

                // MainFileDownView2 receives the absolute path under the external storage root in
                // the "filename" extra.
                Intent file_down = new Intent(MainFileListView4.this, MainFileDownView2.class);
                file_down.putExtra("filename", file + "/BELTATIA" + "/PARK" + "/" + filename_sub); //(파일값(필요시), 변수 이름)
                startActivity(file_down);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("MainFileListView4", " MainFileListView4 setOnItemLongClickListener");
                //파일명 저장
                String filename_item = (String) parent.getAdapter().getItem(position);
                String filename_sub;

                if (filename_item.contains("PT"))
                    filename_sub = filename_item.substring(0, 23);
                else
                    filename_sub = filename_item.substring(0, 22);
                Log.e("HAN", "filename_sub = " + filename_sub);
                Log.e("HAN", "arg3 = " + id);

                File file = Environment.getExternalStorageDirectory();
                String str2 = file.toString();

                Log.e("HAN", "str2 = " + str2);

                mRoot = file + "/BELTATIA" + "/PARK" + "/";
                Log.e("HAN", "mRoot = " + mRoot);


                Log.e("HAN", "전체경로 :  = " + mRoot + filename_sub);

                // (전체경로 + 파일네임) / 파일 이름
                File f = new File(mRoot, filename_sub);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(mContext, "com.lanlevex.fileprovider", f);
                    mShareValue_P = 1;

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                    // The chooser lets the user pick the receiving app; its title is empty.
                    Intent relay = Intent.createChooser(share, "");
                    startActivity(relay);
                } else {
                    uri = Uri.fromFile(f);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                    Intent relay = Intent.createChooser(share, "");
                    startActivity(relay);
                }


                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });

        // The folder is created only when storage is mounted; otherwise dirPath and mRoot stay
        // null here until onResume or a handler sets them.
        File file = Environment.getExternalStorageDirectory();
        String str = Environment.getExternalStorageState();

        if (str.equals(Environment.MEDIA_MOUNTED)) {
            // dir은 앱을 삭제하지 않는 이상 지워지지 않음
            dirPath = file + "/BELTATIA" + "/PARK" + "/";
            mRoot = file + "/BELTATIA" + "/PARK" + "/";
            Log.e("HAN", "MainFileListView4 dirPath  = " + dirPath);
            File fileTemp = new File(dirPath);
            if (!fileTemp.exists()) {
                fileTemp.mkdirs();
            }
        }

    }

    /**
     * 리스트 항목 삭제 다이얼로그
     */
    private void DialogSimple(final String palepath, int kindmode) {

        // Builds a non-cancelable confirmation whose positive button deletes palepath through
        // deleteDir2 and whose negative button just closes the dialog; the dialog is built on
        // MainActivity.context rather than on this activity.
        String Check_name = getResources().getString(R.string.action_cancel);
        String OK_name = getResources().getString(R.string.action_remove);

        String message = getResources().getString(R.string.file_remove_quest);
        String title = OK_name;

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.context);
        alert_confirm.setMessage(message).setCancelable(false).setPositiveButton(title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        deleteDir2(palepath);

                    }
                }).setNegativeButton(Check_name,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 'No'
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();

    }


    /**
     * Deletes the single file at a_path without checking the result of delete, then reloads the
     * list from the PARK folder so the row disappears; it returns 1 in every case.
     */
    public int deleteDir2(String a_path) {
        File file = new File(a_path);
        boolean tf = file.delete();

        File f = Environment.getExternalStorageDirectory();
        mRoot = f + "/BELTATIA" + "/PARK" + "/";
        Log.e("HAN", "a_path = " + a_path);
        Log.e("HAN", "mRoot = " + mRoot);

        insertQueryDataToListView(mRoot);

        return 1;
    }


//PARK 폴더에 있는 파일들을 마기아이템에 담아 리스트뷰에 나열해준다.

    public void insertQueryDataToListView(String a_path) {

        // Rebuilds the list from scratch: broken files are purged first, a new marItem is created,
        // and each remaining name is scheduled through addItems. A missing or unreadable folder
        // makes listFiles return null and leaves the list empty.
        ErrorFileDel(); //깨진 파일 삭제

        File f2[]; //파일클래스
        marItem = new ArrayList<MyItem>(); //ArrayList를 동적으로 생성;

        File f = new File(a_path);
        f2 = f.listFiles();

        if (f2 != null) {
            //날짜별 정렬
            f2 = sortFileList(f2, COMPARETYPE_DATE);
            // This second sort orders the array by File's natural ordering, the path name, so the
            // final list order is by name rather than by date.
            Arrays.sort(f2);

            //listview 출력
            for (int i = 0; i < f2.length; i++) {
                File file = f2[i];
                String fname = file.getName();

                addItems(file.getName(), 1);
            }
        }

        // The adapter is recreated because MyListAdapter keeps the list reference it was given; it
        // is bound before the delayed adds run, so rows appear about 100 ms after this call.
        mMyAdapte = new MyListAdapter(this, R.layout.activity_fileview_item, marItem);
        mListView.setAdapter(mMyAdapte);
        mMyAdapte.notifyDataSetChanged();

    }


    //파일 오름차순 정렬
    public File[] sortFileList(File[] files, final int compareType) {

        //compareType (COMPARETYPE_NAME, COMPARETYPE_DATE) 값에 의한
        // (이름 또는 날짜 순으로 ASC)  정렬후  파일 객체 리턴

        Arrays.sort(files, new Comparator<Object>() {

            // Dates are compared as decimal strings of lastModified milliseconds, so values with
            // the same digit count sort numerically, but with differing counts "1000" sorts before
            // "900".
            public int compare(Object arg0, Object arg1) {

                String f1val = "";
                String f2val = "";

                if (compareType == COMPARETYPE_NAME) {
                    f1val = ((File) arg0).getName();
                    f2val = ((File) arg1).getName();
                } else if (compareType == COMPARETYPE_DATE) {
                    f1val = ((File) arg0).lastModified() + "";
                    f2val = ((File) arg1).lastModified() + "";
                }

                return f1val.compareTo(f2val);


            }
        });

        // Arrays.sort works in place, so the returned array is the one passed in.
        return files;
    }


    // 마기아이템에 파일 리스트들 집어넣기.
    private void getDir(String dirPath) {
        // Lists dirPath by date, schedules each name through addItems, then reverses marItem.
        File f = new File(dirPath);

        File[] files = sortFileList(f.listFiles(), COMPARETYPE_DATE);

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fname = file.getName();

            addItems(file.getName(), 1);
        }
        //받은 값을 역정렬해서 화면에 출력

        Collections.reverse(marItem);
    }

    /**
     * Posts the add to a Handler bound to the calling thread's Looper, 100 ms later, so it must be
     * called from a thread with a Looper, here the UI thread; creating the row, adding it to the
     * list and refreshing the adapter all happen later on that thread. Both shown callers pass 1,
     * which becomes the row's second string.
     */
    public static void addItems(final String sCustId, final int iCustId) {

        mLockListView = true;
        Runnable rTask = new Runnable() {
            public void run() {
                items = new MyItem(sCustId, String.valueOf(iCustId));
                marItem.add(items);
                mMyAdapte.notifyDataSetChanged();
                mLockListView = false;
            }
        };
        Handler mHandler = new Handler();
        mHandler.postDelayed(rTask, 100);
    }

    /**
     * One row: the file name and a second string that getItem appends to it and getView hides.
     */
    public static class MyItem {
        String sCustId;
        String sCustId2;

        MyItem(String sCustId, String sCustId2) {
            this.sCustId = sCustId;
            this.sCustId2 = sCustId2;
        }
    }


    /**
     * Adapter over alSrc; it reads the list it was given on every call, so its rows follow changes
     * to that list but not a replacement of marItem.
     */
    class MyListAdapter extends BaseAdapter {
        Context cContext;
        LayoutInflater lInflater;
        ArrayList<MyItem> alSrc;
        int layout;

        public MyListAdapter(Context cContext, int alayout, ArrayList<MyItem> aalSrc) {
            this.cContext = cContext;
            lInflater = (LayoutInflater) cContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.alSrc = aalSrc;
            this.layout = alayout;
        }

        @Override
        public int getCount() {
            return alSrc.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows reach the click and swipe handlers as name plus sCustId2, which is why those
            // handlers trim the result.
            return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given and inflates the item layout only when none
            // is available.
            View view = convertView;

            if (view == null) {

                view = lInflater.inflate(layout, parent, false);

            }

            String sCustId = alSrc.get(position).sCustId;
            TextView tvCoustId = (TextView) view.findViewById(R.id.tvCoustId);
            tvCoustId.setText(alSrc.get(position).sCustId);

            String sCustId2 = alSrc.get(position).sCustId2;
            TextView tvCoustId2 = (TextView) view.findViewById(R.id.tvCoustId2); //tvCoustId2 을 안보이게 함
            tvCoustId2.setText(alSrc.get(position).sCustId2);
            // The second text and the send button exist in the item layout but are hidden for this
            // list.
            tvCoustId2 = (TextView) view.findViewById(R.id.tvCoustId2);
            tvCoustId2.setVisibility(View.GONE);

            final Button omByPass = (Button) view.findViewById(R.id.sendBtn);
            omByPass.setVisibility(View.INVISIBLE); //버튼을 안보이게 함

            return view;
        }

    }

    //카메라 프리뷰 정지
    public void PreViewOff() {

        // Builds a 9-byte frame: start byte 2, fixed fields, end byte 3, then a check byte that is
        // the XOR of all preceding bytes; here 2^0x20^2^4^0^0^0^3 = 0x27.
        int i = 0;
        byte header[] = new byte[256];
        byte end = 3;
        byte check = 0;

        header[i++] = 2;
        // check starts from the first byte instead of XORing into 0; the result is the same, since
        // 0 ^ 2 = 2.
        check = header[i - 1];
        header[i++] = (byte) 0x20;
        check ^= header[i - 1];
        header[i++] = 2;
        check ^= header[i - 1];
        header[i++] = 4;
        check ^= header[i - 1];
        header[i++] = 0;
        check ^= header[i - 1];
        header[i++] = 0;
        check ^= header[i - 1];
        header[i++] = 0;
        check ^= header[i - 1];
        header[i++] = end;
        check ^= header[i - 1];
        header[i++] = check;

        // 길이를 잴 때에는 2는 더하고 3은 뺀다.
        try {
            // Writes only the i bytes built, not the whole 256-byte buffer; a write failure is
            // only printed.
            mprotocol.m_out_stream.write(header, 0, i);
            mprotocol.m_out_stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("HAN2", "핸드폰 상시 프리뷰 정지");
    }

    // 핸드폰 상시 와이파이 접속 데이터 보내기 ************************************************
    public void wificon() {
        // Same framing with seven data bytes, giving 13 bytes in all; only D3 is nonzero, so the
        // check byte is 2^0xa0^0x3e^4^1^3 = 0x9a.
        int i = 0;
        byte header[] = new byte[256];
        byte end = 3;
        byte check = 0;

        header[i++] = 2; //STX
        check ^= header[i - 1];
        header[i++] = (byte) 0xa0; //Addr
        check ^= header[i - 1];
        header[i++] = (byte) 0x3e; //Command
        check ^= header[i - 1];
        header[i++] = 4; //Length
        check ^= header[i - 1];
        header[i++] = 0; //D0
        check ^= header[i - 1];
        header[i++] = 0; //D1
        check ^= header[i - 1];
        header[i++] = 0;  //D2
        check ^= header[i - 1];

        header[i++] = 1; //D3
        check ^= header[i - 1];

        header[i++] = (byte) 0x00; //D4
        check ^= header[i - 1];
        header[i++] = (byte) 0x00; //D5
        check ^= header[i - 1];

        header[i++] = 0; //D6
        check ^= header[i - 1];

        header[i++] = end;
        check ^= header[i - 1];
        header[i++] = check;

        // 길이를 잴 때에는 2는 더하고 3은 뺀다.
        try {
            mprotocol.m_out_stream.write(header, 0, i);
            mprotocol.m_out_stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("HAN2", "핸드폰 상시 wifi접속 데이터 보내기");
    }


    public void RecordOnOff() {
        // Same 13-byte layout as wificon, but with command 0x3a and all data bytes zero, so the
        // check byte is 2^0xa0^0x3a^4^3 = 0x9f.
        int i = 0;
        byte header[] = new byte[256];
        byte end = 3;
        byte check = 0;

        header[i++] = 2; //STX
        check ^= header[i - 1];
        header[i++] = (byte) 0xa0; //Addr
        check ^= header[i - 1];
        header[i++] = (byte) 0x3a; //Command
        check ^= header[i - 1];
        header[i++] = 4; //Length
        check ^= header[i - 1];
        header[i++] = 0; //D0
        check ^= header[i - 1];
        header[i++] = 0; //D1
        check ^= header[i - 1];
        header[i++] = 0;  //D2
        check ^= header[i - 1];

        header[i++] = 0; //D3
        check ^= header[i - 1];
        header[i++] = 0; //D4
        check ^= header[i - 1];
        header[i++] = 0; //D5
        check ^= header[i - 1];
        header[i++] = 0; //D6
        check ^= header[i - 1];

        header[i++] = end;
        check ^= header[i - 1];
        header[i++] = check;

        // 길이를 잴 때에는 2는 더하고 3은 뺀다.
        try {
            mprotocol.m_out_stream.write(header, 0, i);
            mprotocol.m_out_stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("HAN2", "핸드폰 충격 영상 온오프보내기");
    }

    protected void onPause() {
        Log.e("HAN2", "onPause");
        super.onPause();

        //WIFI IP체크
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The DHCP gateway int holds the first octet in its lowest byte, so each shift by 8 below
        // takes the next octet of the dotted text.
        DhcpInfo wifiinfo = wm.getDhcpInfo();
        int ip = wifiinfo.gateway;
        String ipAddress = String.format(
                "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff)); //게이트웨이 값
        Log.e("HAN2", "ipAddress =" + ipAddress);

        ipAddress.equals(MainProtocol.SERVERIP);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Home kills the process at once, with no dialog.
            case KeyEvent.KEYCODE_HOME:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case KeyEvent.KEYCODE_BACK:
                String app_exit = getResources().getString(R.string.app_exit);
                String app_exit_quest = getResources().getString(R.string.app_exit_quest);
                String yes = getResources().getString(R.string.action_yes);
                String no = getResources().getString(R.string.action_no);

                String message = app_exit_quest;
                String title = app_exit;
                // Back asks first; the dialog is built on MainActivity.context and pressing No
                // only closes it.
                new AlertDialog.Builder(MainActivity.context).setTitle(title).setMessage(message).setPositiveButton(yes,
                        new DialogInterface.OnClickListener() {
                            // Quit order: send the quit message through MainProtocol.send, where a
                            // negative result is logged as failure, close the socket and both
                            // streams, wait 100 ms, switch Wi-Fi off, then kill the process.
                            public void onClick(DialogInterface dialog, int which) {

                                //WIFI 접속해제
                                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                                MainProtocol.CNSSimpleIndex app_quit = new MainProtocol.CNSSimpleIndex();
                                app_quit.setIndex(0);

                                if (MainProtocol.send(41022, app_quit.getBytes(), -1) < 0) {
                                    Log.d("HAN5", "종료 실패");
                                } else {
                                    Log.d("HAN5", "종료 성공");
                                }

                                try {
                                    if (MainProtocol.mSock != null) {
                                        MainProtocol.mSock.close();
                                        mprotocol.m_out_stream.close();
                                        mprotocol.m_in_stream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                SystemClock.sleep(100);

                                if (wifi != null && wifi.isWifiEnabled() == true) {
                                    wifi.setWifiEnabled(false);
                                }

                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).setNegativeButton(no, null).show();
                // Consumed, so the default handling does not close the screen whatever the answer.
                return true;
            case KeyEvent.KEYCODE_MENU:
                break;
        }
        // Every other key is still passed on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads the list on every return to the screen, so files added or removed while away are
     * shown; the reload runs before super.onResume.
     */
    protected void onResume() {
        Log.d("mhhan", "#### " + getClass().getName() + "::onResume ####");

        File file = Environment.getExternalStorageDirectory();
        dirPath = file + "/BELTATIA" + "/PARK" + "/";
        insertQueryDataToListView(dirPath);
        super.onResume();
    }

    //깨진파일 삭제
    public void ErrorFileDel() {

        // Names containing PT must be at least 23 characters and others at least 22, the same
        // lengths the click handlers cut to; shorter names are deleted, as are names whose four
        // characters from index 19 (PT) or 18 (others) read ".pcm".
        File file = Environment.getExternalStorageDirectory();

        String parkPath = file + "/BELTATIA" + "/PARK" + "/";
        Log.e("HAN", "mRoot = " + parkPath);

        File dir = new File(parkPath);
        // dir.list() returns null when the folder is missing, in which case nothing is deleted.
        String[] filelist = dir.list();

        if (filelist != null) {
            // deleting files
            int n = filelist.length;

            for (int i = 0; i < n; i++) {
                String fname = filelist[i];

                if (fname.contains("PT") == true) { // 파일명에 PT가 있으면 핸드폰에서 저장된 음성녹음
                    if (fname.length() < 23) {
                        File fileToDelete = new File(parkPath + filelist[i]);
                        if (fileToDelete.exists()) {
                            fileToDelete.delete();
                        }
                    } else {
                        // substring(19, 23) is the end of a 23-character name but only a middle
                        // slice of a longer one, so a longer name is deleted only if ".pcm" sits
                        // exactly there.
                        String extension = fname.substring(19, 23);
                        if (".pcm".equals(extension)) { //파일명의 확장명이 pcm으로 끝나면
                            File fileToDelete = new File(parkPath + filelist[i]);
                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                            }
                        }
                    }
                } else { //파일명에 PT가 없으면 블랙박스에서 저장된 음성녹음
                    if (fname.length() < 22) {
                        File fileToDelete = new File(parkPath + filelist[i]);
                        if (fileToDelete.exists()) {
                            fileToDelete.delete();
                        }
                    } else {
                        // Same check for names without PT, one position earlier: a 22-character
                        // name ending in ".pcm" is removed.
                        String extension = fname.substring(18, 22);
                        if (".pcm".equals(extension)) { //파일명의 확장명이 pcm으로 끝나면
                            File fileToDelete = new File(parkPath + filelist[i]);
                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                            }
                        }
                    }
                }
            }
        }
    }

}
