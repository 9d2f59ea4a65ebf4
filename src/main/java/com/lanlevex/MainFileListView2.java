/*
 * Shows the files of one recording folder under external storage as a list and lets the user open,
 * share or delete them. The launching intent's listViewOption extra picks the NORMAL, EVENT, PARK
 * or PHOTO folder. Each onResume purges malformed names with ErrorFileDel, lists the folder and
 * fills a new adapter through delayed addItems posts. A tap opens a viewer activity with the full
 * path, a long press opens a share chooser, and a swipe asks for confirmation, deletes the file
 * and reloads the list. Further methods write fixed command frames ending in an XOR checksum to
 * MainProtocol's output stream, and the back key can close that connection, turn off Wi-Fi and end
 * the process.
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
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class MainFileListView2 extends Activity {

    /**
     * The long press sets these to 1 on API 24 and above, for options 0, 1 and 2 respectively;
     * this class never sets them back to 0.
     */
    public  static  int mShareValue_I =0;
    public  static  int mShareValue_E =0;
    public  static  int mShareValue_P =0;

    private LayoutInflater mInflater;
    private String dirPath ;

    /**
     * Folder of the current option, with a trailing slash. The swipe, long-press and delete paths
     * each rebuild it before use, so it holds whatever the last of them wrote.
     */
    private String mRoot;
    private String mRoot2;

    private static boolean mLockListView;

    /**
     * Static so that the static addItems can reach the list and its adapter.
     * insertQueryDataToListView replaces marItem and mMyAdapte on every reload, and the ListView
     * shows whichever adapter was set last.
     */
    public static ListView mListView;
    public static MyListAdapter mMyAdapte;
    public static ArrayList<MyItem> marItem;

    /**
     * Selector values for sortFileList; any other value leaves both keys empty, so every pair
     * compares equal.
     */
    public int COMPARETYPE_NAME = 0;
    public int COMPARETYPE_DATE = 1;

    /**
     * Set in onCreate and used as the Context for FileProvider.getUriForFile in the long-press
     * handler.
     */
    private static Context mContext;

    MainProtocol mprotocol;

    int m_listViewOption = 0; //연속(normal) : 0 , 이벤트(interest) : 1 , 파킹(parking) : 2 , 사진(photo) : 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.e("MainFileListView2","MainFileListView2 onCreate ");

        super.onCreate(savedInstanceState);
        // Applied after super.onCreate but before setContentView, so the layout inflates with this
        // theme.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_filelistview2);
        mContext = this;

        Intent intent = getIntent();
        // Defaults to 0, the NORMAL folder, when the extra is absent.
        m_listViewOption = intent.getIntExtra("listViewOption", 0);


        // permitAll turns off every thread-policy check, so the disk listing and the socket calls
        // in the back-key dialog, both run on the UI thread, raise no policy violation.
        if (android.os.Build.VERSION.SDK_INT > 9){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        MainFreeView.freeviewstop_flag = 1;


        mListView = (ListView)findViewById(R.id.moreList);
        marItem = new ArrayList<MyItem>();

        mLockListView = true;
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter starts over the still-empty marItem; rows only arrive when onResume reloads
        // the folder.
        mMyAdapte = new MyListAdapter(MainFileListView2.this, R.layout.activity_fileview_item, marItem);
        mListView.setAdapter(mMyAdapte);
        mMyAdapte .notifyDataSetInvalidated();



        // myComparator reports every pair as equal, so the sort keeps the order and reverse only
        // flips it; on this empty list neither call changes anything.
        Collections.sort(marItem,myComparator);
        Collections.reverse(marItem);

        // Swiping a row away does not remove it from marItem. onDismiss only opens a delete
        // confirmation, and the list changes when a confirmed delete makes deleteDir2 reload the
        // folder.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                mListView,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Every row may be swiped.
                        return true;
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                        // Positions come highest first, and each one opens its own confirmation
                        // dialog.
                        for (int position : reverseSortedPositions) {
                            String fileName = (String) listView.getAdapter().getItem(position);
                            if (m_listViewOption == 0){
                                // ErrorFileDel deletes NORMAL and EVENT names shorter than 22
                                // before each listing, so this cut stays inside the string. Only
                                // the first 22 characters are kept: a 22-character name shows as
                                // 23 with its flag and is cut back to 22, while a longer name is
                                // shortened to 22.
                                String filename_sub = fileName.substring(0, 22);
                                Log.e("HAN","11filename_sub = " + filename_sub);
                                File str2 = Environment.getExternalStorageDirectory();
                                Log.e("HAN","str2 = " + str2);
                                mRoot = str2 + "/BELTATIA/NORMAL/";
                                Log.e("HAN","mRoot = " + mRoot);
                                Log.e("HAN","전체경로 :  = " + mRoot + filename_sub);
                                DialogSimple(mRoot + filename_sub, 1);
                            }else if(m_listViewOption == 1){
                                String filename_sub = fileName.substring(0, 22);
                                Log.e("HAN","11filename_sub = " + filename_sub);
                                File str2 = Environment.getExternalStorageDirectory();
                                Log.e("HAN","str2 = " + str2);
                                mRoot = str2 + "/BELTATIA/EVENT/";
                                Log.e("HAN","mRoot = " + mRoot);
                                Log.e("HAN","전체경로 :  = " + mRoot + filename_sub);
                                DialogSimple(mRoot + filename_sub, 1);

                            }else if(m_listViewOption == 2){

                                String filename_sub;
                                // PARK names containing "PT" keep one character more, matching the
                                // 23-character limit ErrorFileDel applies to them.
                                if(fileName.contains("PT") ==true){
                                    filename_sub = fileName.substring(0, 23);
                                }else{
                                    filename_sub = fileName.substring(0, 22);
                                }
                                Log.e("HAN","11filename_sub = " + filename_sub);
                                File str2 = Environment.getExternalStorageDirectory();
                                Log.e("HAN","str2 = " + str2);
                                mRoot = str2 + "/BELTATIA/PARK/";
                                Log.e("HAN","mRoot = " + mRoot);
                                Log.e("HAN","전체경로 :  = " + mRoot + filename_sub);
                                DialogSimple(mRoot + filename_sub, 1);

                            }else if(m_listViewOption == 3){
                                // ErrorFileDel leaves the PHOTO folder alone, so the name is
                                // taken back by dropping the appended "1", whatever its length.
                                String filename_sub = fileName.substring(0, fileName.length() - 1);
                                Log.e("HAN","11filename_sub = " + filename_sub);
                                File str2 = Environment.getExternalStorageDirectory();
                                Log.e("HAN","str2 = " + str2);
                                mRoot = str2 + "/BELTATIA/PHOTO/";
                                Log.e("HAN","mRoot = " + mRoot);
                                Log.e("HAN","전체경로 :  = " + mRoot + filename_sub);
                                DialogSimple(mRoot + filename_sub, 1);

                            }

                        }
                        // The rows are only redrawn here, since nothing was taken out of marItem.
                        mMyAdapte.notifyDataSetChanged();
                    }

                });
        mListView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        mListView.setOnScrollListener(touchListener.makeScrollListener());



        mMyAdapte.notifyDataSetChanged();


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("HAN2","파일리스트 클릭");
                String fileName = (String) parent.getAdapter().getItem(position);
                // Options 0 to 2 open MainFileDownView2 and option 3 opens MainPhotoView, each
                // with the absolute file path in the "filename" extra.
                if(m_listViewOption == 0){
                    String filename_sub = fileName.substring(0, 22);
                    Log.d("HAN3","filename_sub =" + filename_sub);
                    File str2 = Environment.getExternalStorageDirectory();

                    Intent mintent = new Intent(MainFileListView2.this, MainFileDownView2.class);
                    String mPath = str2 + "/BELTATIA/NORMAL/" + filename_sub;
                    mintent.putExtra("filename", mPath);
                    startActivity(mintent);
                }else if(m_listViewOption == 1){
                    String filename_sub = fileName.substring(0, 22);
                    Log.d("HAN3","filename_sub =" + filename_sub);
                    File str2 = Environment.getExternalStorageDirectory();

                    Intent mintent = new Intent(MainFileListView2.this, MainFileDownView2.class);
                    String mPath = str2 + "/BELTATIA/EVENT/" + filename_sub;
                    mintent.putExtra("filename", mPath);
                    startActivity(mintent);
                }else if(m_listViewOption == 2){

                    String filename_sub;
                    if(fileName.contains("PT") ==true){
                        filename_sub = fileName.substring(0, 23);
                    }else{
                        filename_sub = fileName.substring(0, 22);
                    }
                    Log.d("HAN3","filename_sub =" + filename_sub);
                    File str2 = Environment.getExternalStorageDirectory();

                    Intent mintent = new Intent(MainFileListView2.this, MainFileDownView2.class);
                    String mPath = str2 + "/BELTATIA/PARK/" + filename_sub;
                    mintent.putExtra("filename", mPath);
                    startActivity(mintent);
                }else if(m_listViewOption == 3){
                    String filename_sub = fileName.substring(0, fileName.length() - 1);
                    Log.d("HAN3","filename_sub =" + filename_sub);
                    File str2 = Environment.getExternalStorageDirectory();

                    Intent mintent = new Intent(MainFileListView2.this, MainPhotoView.class);
                    String mPath = str2 + "/BELTATIA/PHOTO/" + filename_sub;
                    mintent.putExtra("filename", mPath);
                    startActivity(mintent);
                }
            }
        });

        mListView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id) {

                Log.e("MainFileListView2"," MainFileListView2 setOnItemLongClickListener");
                String fileName =  (String) adapterview.getAdapter().getItem(position);

                String filename_sub;
                // Unlike the tap and swipe handlers, only PARK names containing "PT" are cut to a
                // fixed 23 here. Every other option just drops the last character, so NORMAL,
                // EVENT and plain PARK names keep their full length when shared but are cut to 22
                // when opened or deleted.
                if(m_listViewOption == 2 && fileName.contains("PT")){
                    filename_sub = fileName.substring(0, 23);
                }else{
                    filename_sub = fileName.substring(0, fileName.length() - 1);
                }
                Log.e("HAN","filename_sub = " + filename_sub);
                Log.e("HAN","arg3 = " + id);
                File str2 = Environment.getExternalStorageDirectory();
                Log.e("HAN","str2 = " + str2);


                if(m_listViewOption == 0){
                    mRoot = str2 + "/BELTATIA/NORMAL/";
                }else if(m_listViewOption == 1){
                    mRoot = str2 + "/BELTATIA/EVENT/";
                }else if(m_listViewOption == 2){
                    mRoot = str2 + "/BELTATIA/PARK/";
                }else if(m_listViewOption == 3){
                    mRoot = str2 + "/BELTATIA/PHOTO/";
                }
                Log.e("HAN","mRoot = " + mRoot);
                Log.e("HAN","전체경로 :  = " + mRoot + filename_sub);
                // File(parent, child) joins folder and name; the trailing slash in mRoot is
                // absorbed.
                File f_shareFile = new File(mRoot, filename_sub);
                if (android.os.Build.VERSION.SDK_INT < 24){

                    if(m_listViewOption == 0 || m_listViewOption == 1 || m_listViewOption == 2){
                        Uri data_shareFile = Uri.fromFile(f_shareFile);
                        Intent i_shareFile = new Intent(Intent.ACTION_SEND);
                        i_shareFile.setType("video/*");
                        i_shareFile.putExtra(Intent.EXTRA_STREAM, data_shareFile);
                        Intent chooser = Intent.createChooser(i_shareFile, "");
                        startActivity(chooser);
                    }else if(m_listViewOption == 3){
                        Uri data_shareFile = Uri.fromFile(f_shareFile);
                        Intent i_shareFile = new Intent(Intent.ACTION_SEND);
                        i_shareFile.setType("image/*");
                        i_shareFile.putExtra(Intent.EXTRA_STREAM, data_shareFile);
                        Intent chooser = Intent.createChooser(i_shareFile, "");
                        startActivity(chooser);
                    }

                }else{

                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // paths configured for this authority, and that ends the long press with an
                    // exception.
                    Uri data_shareFile = FileProvider.getUriForFile(mContext, "com.lanlevex.fileprovider", f_shareFile);

                    if(m_listViewOption == 0){
                        mShareValue_I = 1;
                        Intent i_shareFile = new Intent(Intent.ACTION_SEND);
                        // The read grant lets the chosen app open the content Uri.
                        i_shareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i_shareFile.setType("video/*");
                        i_shareFile.putExtra(Intent.EXTRA_STREAM, data_shareFile);
                        Intent chooser = Intent.createChooser(i_shareFile, "");
                        startActivity(chooser);
                    }else if(m_listViewOption == 1){
                        mShareValue_E = 1;
                        Intent i_shareFile = new Intent(Intent.ACTION_SEND);
                        i_shareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i_shareFile.setType("video/*");
                        i_shareFile.putExtra(Intent.EXTRA_STREAM, data_shareFile);
                        Intent chooser = Intent.createChooser(i_shareFile, "");
                        startActivity(chooser);
                    }else if(m_listViewOption == 2){
                        mShareValue_P = 1;
                        Intent i_shareFile = new Intent(Intent.ACTION_SEND);
                        i_shareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i_shareFile.setType("video/*");
                        i_shareFile.putExtra(Intent.EXTRA_STREAM, data_shareFile);
                        Intent chooser = Intent.createChooser(i_shareFile, "");
                        startActivity(chooser);
                    }else if(m_listViewOption == 3){
                        Intent i_shareFile = new Intent(Intent.ACTION_SEND);
                        i_shareFile.setType("image/*");
                        i_shareFile.putExtra(Intent.EXTRA_STREAM, data_shareFile);
                        Intent chooser = Intent.createChooser(i_shareFile, "");
                        startActivity(chooser);
                    }

                }

                // Returning true consumes the long press, so no item click follows it.
                return true;

            }
        });

        // The folder is chosen and created only when storage is mounted; otherwise dirPath stays
        // unset until onResume computes it.
        File str = Environment.getExternalStorageDirectory();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //mounted
            if(m_listViewOption == 0){
                dirPath = str + "/BELTATIA/NORMAL/";
                mRoot = str + "/BELTATIA/NORMAL/";
            }else if(m_listViewOption == 1){
                dirPath = str + "/BELTATIA/EVENT/";
                mRoot = str + "/BELTATIA/EVENT/";
            }else if(m_listViewOption == 2){
                dirPath = str + "/BELTATIA/PARK/";
                mRoot = str + "/BELTATIA/PARK/";
            }else if(m_listViewOption == 3){
                dirPath = str + "/BELTATIA/PHOTO/";
                mRoot = str + "/BELTATIA/PHOTO/";
            }

            Log.e("HAN"," MainFileListView2 dirPath  = " + dirPath);
            File mFolder = new File(dirPath);
            if (!mFolder.exists()) {
                // mkdirs also creates the BELTATIA parent; its result is not checked.
                mFolder.mkdirs();
            }

        }

    }

    /**
     * Asks before deleting palepath. The dialog is built on MainActivity.context rather than this
     * activity and cannot be dismissed by back or an outside touch. Only the positive button acts,
     * by calling deleteDir2; the negative one just cancels.
     */
    private void DialogSimple(final String palepath, final int flag) {

                final String photo_delete = getResources().getString(R.string.action_cancel);
                final String photo_delete2 = getResources().getString(R.string.action_remove);
                final String photo_delete3 = getResources().getString(R.string.file_remove_quest);

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
                builder.setMessage(photo_delete3)
                        .setCancelable(false)
                        .setPositiveButton(photo_delete2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteDir2(palepath);

                            }
                        })
                        .setNegativeButton(photo_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


                AlertDialog alert = builder.create();
                alert.setTitle(photo_delete2);
                alert.setIcon(R.drawable.ic_launcher);
                alert.show();
            }


    /**
     * Deletes one file, rebuilds mRoot for the current option and reloads the whole list from that
     * folder. The delete result is ignored and the method returns 1 in every case.
     */
    public int deleteDir2(String a_path) {
        File file = new File(a_path);
        file.delete();

        File str2 = Environment.getExternalStorageDirectory();
        if(m_listViewOption == 0){
            mRoot = str2 + "/BELTATIA/NORMAL/";
        }else if(m_listViewOption == 1){
            mRoot = str2 + "/BELTATIA/EVENT/";
        }else if(m_listViewOption == 2){
            mRoot = str2 + "/BELTATIA/PARK/";
        }else if(m_listViewOption == 3){
            mRoot = str2 + "/BELTATIA/PHOTO/";
        }
        Log.e("HAN","a_path = " + a_path);
        Log.e("HAN","mRoot = " + mRoot);
        insertQueryDataToListView(mRoot);
        return 1;
    }

    /**
     * Rebuilds the list from a folder: it purges malformed files, starts a new marItem, queues one
     * addItems per file and attaches a fresh adapter over the new list. Because each addItems post
     * waits 100 ms, the adapter goes on while still empty and the rows appear after this method
     * returns.
     */
    public void insertQueryDataToListView(String fileName) {

        // Runs first so files it deletes are not listed.
        ErrorFileDel();

        // A new list object rather than clear(), so the previous adapter keeps its own list; the
        // adapter built below is bound to this new one.
        marItem = new ArrayList<MyItem>();

        File file = new File(fileName);
        // listFiles returns null when the path is missing or not a directory, and the list then
        // stays empty.
        File[] fileList = file.listFiles();

        if(fileList != null){
            // sortFileList orders by lastModified compared as decimal text; stamps with the same
            // number of digits sort oldest first.
            File[] files = sortFileList(fileList, COMPARETYPE_DATE);

            // Arrays.sort on File uses the abstract pathname ordering, so this second pass sets
            // the final order by path name and replaces the date order from the line above.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {

                File file3 = files[i];

                String filename = file3.getName();

                // Each row is stored as the name with the flag "1", which getItem appends when a
                // handler reads it.
                addItems(file3.getName(), 1);


            }
        }


        mMyAdapte = new MyListAdapter(this, R.layout.activity_fileview_item, marItem);
        mListView.setAdapter(mMyAdapte);
        mMyAdapte.notifyDataSetChanged();

    }


    /**
     * Sorts the array in place and returns the same array. COMPARETYPE_NAME compares names as
     * strings; COMPARETYPE_DATE first turns the lastModified milliseconds into strings, so
     * comparison goes by character and, for example, "1000" sorts before "999" because '1' is less
     * than '9'.
     */
    public File[] sortFileList(File[] fileList, final int i) {

        java.util.Arrays.sort(fileList, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                String temp1 = "";
                String temp2 = "";
                if (i == COMPARETYPE_NAME) {
                    temp1 = ((File)object1).getName();
                    temp2 = ((File)object2).getName();
                } else if (i == COMPARETYPE_DATE) {
                    temp1 = ((File)object1).lastModified() + "";
                    temp2 = ((File)object2).lastModified() + "";
                }
                return temp1.compareTo(temp2);
            }
        });

        return fileList;
    }

    /**
     * Reports every pair as equal, so a sort with it leaves the order unchanged.
     */
    private final static Comparator myComparator = new Comparator() {


        @Override
        public int compare(Object object, Object object2) {
            return 0;
        }

        private final Collator collator = Collator.getInstance();
        };

    /**
     * Appends the rows of a folder to the current marItem without clearing it, purging or sorting
     * by path. listFiles must not return null here, since sortFileList would then pass null to
     * Arrays.sort.
     */
    private void getDir(String dirPath) {

        File f = new File(dirPath);
        File[] files1 = f.listFiles();

        File[] files = sortFileList(files1, COMPARETYPE_DATE);

        for (int i = 0; i < files.length; i++) {

            File file = files[i];
            String filename = file.getName();



            addItems(file.getName(), 1);


        }

    }


    /**
     * Holds the most recently added item; each queued run overwrites it.
     */
    public static MyItem items;
    /**
     * Posts the add after 100 ms on a Handler bound to the calling thread's Looper, so it must be
     * called from a thread with a Looper, as the UI-thread callers here are. The runnable reads
     * marItem and mMyAdapte when it runs, not when it is posted, so it appends to whichever list
     * is current then, and each add triggers a full notifyDataSetChanged.
     */
    public static void addItems(final String filename, final int filech) {

        mLockListView = true;
        Runnable addMoreListRun = new Runnable() {
            public void run() {
                items = new MyItem(filename, String.valueOf(filech));
                marItem.add(items);
                mMyAdapte.notifyDataSetChanged();


                mLockListView = false;


            }
        };


        Handler mHandler = new Handler();
        mHandler.postDelayed(addMoreListRun, 100);


    }
    /**
     * Writes a 9-byte frame to MainProtocol's output stream: byte 0 is 0x02, byte 7 is 0x03, and
     * byte 8 is the XOR of bytes 0 to 7. Only the first 9 of the 256 bytes are sent, and an
     * IOException is printed and otherwise ignored.
     */
    public void PreViewOff(){

        //프리뷰 OFF
        byte[] mData = new byte[256];
        mData[0] = 0x02;
        mData[1] = 0x20;
        mData[2] = 0x02;
        mData[3] = 0x04;
        mData[4] = 0x00;
        mData[5] = 0x00;
        mData[6] = 0x00;
        mData[7] = 0x03;
        // The checksum starts from byte 0 and XORs in bytes 1 to 7; for this frame
        // 0x02^0x20^0x02^0x04^0x03 gives 0x27.
        mData[8] = mData[0];
        for(int i = 1 ; i <8 ; i++)
            mData[8] ^= mData[i];

        try {

            MainProtocol.m_out_stream.write(mData, 0, 9);
            MainProtocol.m_out_stream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("HAN2","핸드폰 상시 프리뷰 정지");

    }
    /**
     * Uses the same framing with a longer body: 0x02 first, 0x03 at byte 11, the XOR of bytes 0 to
     * 11 at byte 12, and 13 bytes written.
     */
    public void wificon(){
        byte[] mData = new byte[256];
        mData[0] = 0x02;
        // -96 is 0xA0 stored in a signed Java byte.
        mData[1] = -96;
        mData[2] = 0x3E;
        mData[3] = 0x04;
        mData[4] = 0x00;
        mData[5] = 0x00;
        mData[6] = 0x00;
        mData[7] = 0x01;
        mData[8] = 0x00;
        mData[9] = 0x00;
        mData[10] = 0x00;
        mData[11] = 0x03;
        // For this frame 0x02^0xA0^0x3E^0x04^0x01^0x03 gives 0x9A, which is -102 as a signed byte.
        mData[12] = mData[0];
        for (int i = 1; i < 12; i++) {
            mData[12] ^= mData[i];
        }

        try {

            MainProtocol.m_out_stream.write(mData, 0, 13);
            MainProtocol.m_out_stream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("HAN2", "핸드폰 상시 wifi접속 데이터 보내기");


    }

    /**
     * Same 13-byte layout as wificon, differing only in byte 2 (0x3A) and byte 7 (0x00), so the
     * checksum also differs.
     */
    public void RecordOnOff(){
        byte[] mData = new byte[256];
        mData[0] = 0x02;
        mData[1] = -96;
        mData[2] = 0x3A;
        mData[3] = 0x04;
        mData[4] = 0x00;
        mData[5] = 0x00;
        mData[6] = 0x00;
        mData[7] = 0x00;
        mData[8] = 0x00;
        mData[9] = 0x00;
        mData[10] = 0x00;
        mData[11] = 0x03;
        // Here 0x02^0xA0^0x3A^0x04^0x03 gives 0x9F.
        mData[12] = mData[0];
        for (int i = 1; i < 12; i++) {
            mData[12] ^= mData[i];
        }

        try {

            MainProtocol.m_out_stream.write(mData, 0, 13);
            MainProtocol.m_out_stream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("HAN2", "핸드폰 충격 영상 온오프보내기");


    }

/**
 * After the normal pause, reads the DHCP gateway and, for the EVENT list only, shows a long toast
 * when it differs from MainProtocol.SERVERIP.
 */
@Override
protected void onPause() {
    Log.e("HAN2", "onPause");
    super.onPause();

    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    DhcpInfo dhcp = wm.getDhcpInfo();
    int ip = dhcp.gateway;
    // The lowest byte is printed first and the highest last, matching the order in which DhcpInfo
    // packs the octets into the int.
    String ipAddress = String.format("%d.%d.%d.%d", (ip & 0xFF), (ip >> 8 & 0xFF), (ip >> 16 & 0xFF), (ip >> 24 & 0xFF));
    Log.e("HAN2", "ipAddress =" + ipAddress);

    if(!ipAddress.equals(MainProtocol.SERVERIP)){
        if(m_listViewOption == 1){
            Toast.makeText(this,"블랙박스와 연결이 필요합니다.",Toast.LENGTH_LONG).show();
        }
    }


}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // HOME kills the process at once.
            case KeyEvent.KEYCODE_HOME:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;

            case KeyEvent.KEYCODE_BACK: {

                final String photo_exit = getResources().getString(R.string.app_exit);
                final String photo_exit2 = getResources().getString(R.string.app_exit_quest);
                final String photo_ok_pen = getResources().getString(R.string.action_yes);
                final String photo_cancel_pen = getResources().getString(R.string.action_no);


                // Built on MainActivity.context rather than this activity. Only the positive
                // button acts; the negative one just closes the dialog.
                new AlertDialog.Builder(MainActivity.context)
                        .setTitle(photo_exit)
                        .setMessage(photo_exit2)
                        .setPositiveButton(photo_ok_pen, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                WifiManager wifi = (WifiManager) MainFileListView2.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                                MainProtocol.CNSSimpleIndex mSimpleIndex = new MainProtocol.CNSSimpleIndex();
                                mSimpleIndex.setIndex(0);
                                // Sends message 41022 carrying index 0 through MainProtocol.send;
                                // a negative result is only logged, and shutdown continues either
                                // way.
                                if (MainProtocol.send(41022, mSimpleIndex.getBytes(), -1) < 0) {
                                    Log.d("HAN5","종료 실패");

                                } else {
                                    Log.d("HAN5","종료 성공");
                                }
                                // Socket and streams are closed only when mSock is set; an
                                // IOException from one close skips the closes after it.
                                try {
                                    if( MainProtocol.mSock != null)     {
                                        MainProtocol.mSock.close();
                                        MainProtocol.m_out_stream.close();
                                        MainProtocol.m_in_stream.close();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                SystemClock.sleep(100);

                                // Wi-Fi is turned off only if it is on, and the process is then
                                // killed, so the activity never finishes through the normal
                                // lifecycle.
                                if(wifi != null) {
                                    if(wifi.isWifiEnabled()) {
                                        wifi.setWifiEnabled(false);
                                    }
                                }

                                android.os.Process.killProcess(android.os.Process.myPid());


                            }
                        })
                        .setNegativeButton(photo_cancel_pen, null)
                        .show();

                // Consumed, so the default handling does not close the screen whatever the answer.
                return true;
            }



        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Reloads the list on every resume, so files added or deleted while the screen was hidden
        // show up; the reload runs before super.onResume.
        Log.d("mhhan", "#### " + this.getClass().getName() + "::onResume ####");


        File str = Environment.getExternalStorageDirectory();
        // An option outside 0 to 3 leaves dirPath as it was.
        if(m_listViewOption == 0){
            dirPath = str + "/BELTATIA/NORMAL/";
        }else if(m_listViewOption == 1){
            dirPath = str + "/BELTATIA/EVENT/";
        }else if(m_listViewOption == 2){
            dirPath = str + "/BELTATIA/PARK/";
        }else if(m_listViewOption == 3){
            dirPath = str + "/BELTATIA/PHOTO/";
        }

        insertQueryDataToListView(dirPath);

        super.onResume();
    }
    /**
     * Deletes files in the current option's folder whose names are too short or have ".pcm" at a
     * fixed position in the name. Each branch lists the folder's names and checks existence before
     * each delete.
     */
    public void ErrorFileDel(){

        File str = Environment.getExternalStorageDirectory();
        String roodpath = "";
        if(m_listViewOption == 0){
            roodpath = str + "/BELTATIA/NORMAL/";
        }else if(m_listViewOption == 1){
            roodpath = str + "/BELTATIA/EVENT/";
        }else if(m_listViewOption == 2){
            roodpath = str + "/BELTATIA/PARK/";
        }


        if(m_listViewOption == 0){
            String dir = roodpath;
            Log.e("HAN","mRoot = " + dir);

            File dirfile = new File(dir);
            String[] fileList = dirfile.list();

            String fname;
            if(fileList != null){
                for(int i = 0 ; i <fileList.length ; i ++){
                    fname = fileList[i];

                    // A name shorter than 22 is deleted; otherwise characters 18 to 21 are
                    // checked. Example: an 18-character stem plus ".pcm" is exactly 22 long and is
                    // deleted, while a longer name is judged by the same four positions whatever
                    // it ends with.
                    if(fname.length() < 22){
                        File file = new File(dir + fname);
                        // 파일이 존재하는지 체크 존재할경우 true, 존재하지않을경우 false
                        boolean result = file.exists();
                        if(result){
                            // 파일이 존재하면 파일 삭제
                            file.delete();
                        }
                    }else{
                        if(".pcm" .equals(fname.substring(18, 22))){
                            File file = new File(dir + fname);
                            // 파일이 존재하는지 체크 존재할경우 true, 존재하지않을경우 false
                            boolean result = file.exists();

                            if(result){
                                // 파일이 존재하면 파일 삭제
                                file.delete();
                            }
                        }
                    }

                }
            }
        }else if(m_listViewOption == 1){
            String dir = roodpath;
            Log.e("HAN","mRoot = " + dir);

            File dirfile = new File(dir);
            String[] fileList = dirfile.list();

            String fname;
            if(fileList != null){
                for(int i = 0 ; i <fileList.length ; i ++){
                    fname = fileList[i];

                    if(fname.length() < 22){
                        File file = new File(dir + fname);
                        // 파일이 존재하는지 체크 존재할경우 true, 존재하지않을경우 false
                        boolean result = file.exists();
                        if(result){
                            // 파일이 존재하면 파일 삭제
                            file.delete();
                        }
                    }else{
                        if(".pcm" .equals(fname.substring(18, 22))){
                            File file = new File(dir + fname);
                            // 파일이 존재하는지 체크 존재할경우 true, 존재하지않을경우 false
                            boolean result = file.exists();

                            if(result){
                                // 파일이 존재하면 파일 삭제
                                file.delete();
                            }
                        }
                    }

                }
            }
        }else if(m_listViewOption == 2){

            String dir = roodpath;
            Log.e("HAN","mRoot = " + dir);

            File dirfile = new File(dir);
            String[] fileList = dirfile.list();

            String fname;
            if(fileList != null){
                for(int i = 0 ; i <fileList.length ; i ++){
                    fname = fileList[i];

                    // Names containing "PT" use limits one higher: shorter than 23 is deleted and
                    // ".pcm" is looked for at characters 19 to 22. Other PARK names use the
                    // 22-character and 18-to-21 rule.
                    if(fname.contains("PT") ){
                        if(fname.length() < 23){
                            File file = new File(dir + fname);
                            // 파일이 존재하는지 체크 존재할경우 true, 존재하지않을경우 false
                            boolean result = file.exists();
                            if(result){
                                // 파일이 존재하면 파일 삭제
                                file.delete();
                            }


                        }else{
                            if(".pcm" .equals(fname.substring(19, 23))){
                                File file = new File(dir + fname);
                                // 파일이 존재하는지 체크 존재할경우 true, 존재하지않을경우 false
                                boolean result = file.exists();

                                if(result){
                                    // 파일이 존재하면 파일 삭제
                                    file.delete();
                                }
                            }
                        }


                    }else if(fname.length() < 22){
                        File file = new File(dir + fname);
                        // 파일이 존재하는지 체크 존재할경우 true, 존재하지않을경우 false
                        boolean result = file.exists();
                        if(result){
                            // 파일이 존재하면 파일 삭제
                            file.delete();
                        }
                    }else{
                        if(".pcm" .equals(fname.substring(18, 22))){
                            File file = new File(dir + fname);
                            // 파일이 존재하는지 체크 존재할경우 true, 존재하지않을경우 false
                            boolean result = file.exists();

                            if(result){
                                // 파일이 존재하면 파일 삭제
                                file.delete();
                            }
                        }
                    }

                }
            }

        }


    }


    /**
     * Keeps the list it is given by reference, so rows added to that same list show after
     * notifyDataSetChanged; once marItem points to a new list, a new adapter is needed to show it.
     */
    class MyListAdapter extends BaseAdapter {
        Context cContext;
        LayoutInflater lInflater;
        ArrayList<MyItem> alSrc;

        int layout;

        public MyListAdapter(Context cContext, int layout, ArrayList<MyItem> alSrc) {
            this.cContext = cContext;
            this.lInflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.alSrc = alSrc;
            this.layout = layout;
        }


        @Override
        public int getCount() {
            return alSrc.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem returns the file name with the row's flag string appended, which is always
            // "1" here. So a 22-character name comes back as 23 characters. Callers cut it back
            // with substring(0, 22), substring(0, 23) for PARK names containing "PT", or, for
            // photos and in the long-press handler, by dropping that last character.
            return alSrc.get(i).sCustId + alSrc.get(i).sCustId2;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        /**
         * Reuses the recycled row when one is passed in. Both text views are filled every time,
         * then the flag text is hidden with GONE and the send button with INVISIBLE, which still
         * keeps its space in the layout.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null)
                view = lInflater.inflate(layout, viewGroup, false);


            final String sCustId = alSrc.get(i).sCustId;
            ((TextView) view.findViewById(R.id.tvCoustId)).setText(alSrc.get(i).sCustId);
            final String sCustId2 = alSrc.get(i).sCustId2;
            ((TextView) view.findViewById(R.id.tvCoustId2)).setText(alSrc.get(i).sCustId2);

            view.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);
            final Button sget = (Button) view .findViewById(R.id.sendBtn);
            view.findViewById(R.id.sendBtn).setVisibility(View.INVISIBLE);

            return view;
        }
    }



    /**
     * sCustId holds the file name and sCustId2 the flag string; getItem joins them in that order.
     */
    public static class MyItem {
        String sCustId;
        String sCustId2;

        MyItem(String sCustId, String sCustId2) {
            this.sCustId = sCustId;
            this.sCustId2 = sCustId2;
        }
    }

}
