package com.beltatia.w350.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevex.MainActivity;
import com.lanlevex.MainProtocol;
import com.lanlevex.R;

import java.io.IOException;

/**
 * Partition picker, the partition path of ActivitySelect on its own screen: one row per label of
 * SETTING_ROW[position], the check on nPartition, a confirm dialog, request 40882 and reply 40883,
 * whose success restarts the recorder. Back hands the config to ActivitySetting.
 */
public class ActivityPartitionSelect extends Activity {
	/**
	 * Static so the static onReceive and the handlers reach the newest screen.
	 */
	private static Context mContext;
	private static CNSConfig mConfig;
	private static ListView mListView;
	private static BaseAdapter mSettingSelectAdapter;
	private static ProgressDialog mProgressDialog;
	private int mMunuPostion;

	/**
	 * The tapped row; it becomes nPartition when the reply succeeds. The list stays disabled in
	 * between so it cannot change.
	 */
	private static int mSelectedOpt;

	/**
	 * msg.obj must be a String[] with the title at [0] and the message at [1]. These handlers are
	 * bound to the main looper, because this class may first load on the receive thread.
	 */
	static final Handler displayAlertHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String[] msgTexts = (String[]) msg.obj;
			displayInfoAlert(msgTexts[0], msgTexts[1]);
		}
	};

	/**
	 * Runs after a successful partition reply: moves the check, shows the reboot notice, waits 45
	 * seconds, then restarts the app and ends the process, as ActivitySelect does.
	 */
	static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mSettingSelectAdapter.notifyDataSetChanged();
			String info = mContext.getResources().getString(R.string.blackbox_reboot_info);
			mProgressDialog = ProgressDialog.show(mContext, "", info, true);

			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
					index.setIndex(0);
					((ActivitySetting) (ActivitySetting.mContext)).finish();

					MainProtocol.send(41022, index.getBytes(), -1);

					Intent intent = new Intent(mContext, MainActivity.class);
					mContext.startActivity(intent);

					if (MainProtocol.mSock != null) {
						try {
							MainProtocol.mSock.close();
							MainProtocol.m_out_stream.close();
							MainProtocol.m_in_stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, 45000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_select);
		mContext = this;

		Intent intent = getIntent();
		mMunuPostion = intent.getIntExtra("beltatia.w350.menu.position", 0);
		mConfig = intent.getParcelableExtra("beltatia.w350.config");

		mListView = (ListView) findViewById(R.id.setting_select_listview);
		final String[] rows = ActivitySetting.settingDefs.SETTING_ROW[mMunuPostion];
		// 행 위치 = 파티션 값
		mSettingSelectAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return rows.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_select_item, parent, false);
				}
				((TextView) convertView.findViewById(R.id.textViewTitle)).setText(rows[position]);
				convertView.findViewById(R.id.imageViewNavigationAccept).setVisibility(
						position == mConfig.nPartition ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		mListView.setAdapter(mSettingSelectAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Log.e("ActivityPartitionSelect", "ActivityPartitionSelect optpos: " + position);
				// Disabled until the dialog, the alert or the reply ends the request.
				mListView.setEnabled(false);
				if (mConfig.nPartition == position) {
					mListView.setEnabled(true);
					return;
				}
				mSelectedOpt = position;
				displayPartitionAlert(position);
			}
		});
	}

	/**
	 * On Back the result is set before super finishes the screen. The partition path never
	 * disables the list for good, so the enable flag is always true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("beltatia.w350.config", mConfig);
			intent.putExtra("beltatia.w350.enable", true);
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every failure ends here, so it re-enables the list.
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
	 * Asks before changing the partition; the confirm button sends 40882.
	 */
	public void displayPartitionAlert(int optPos) {
		final String msgTitle = getResources().getString(R.string.setting_partition_title);
		String msgInfo = getResources().getString(R.string.setting_partition_info);
		String msgAccept = getResources().getString(R.string.action_confirm);
		String msgDecline = getResources().getString(R.string.action_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msgInfo).setCancelable(false).setPositiveButton(msgAccept,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
						index.setIndex(optPos);
						// After a successful send the list stays disabled until the reply.
						if (MainProtocol.send(40882, index.getBytes(), 3) < 0) {
							displayInfoAlert(msgTitle, getResources().getString(R.string.setting_partition_error));
						}
					}
				}).setNegativeButton(msgDecline, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing was sent, so the list is re-enabled here.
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
	 * Reply 40883, on the receive thread: a failure posts the error alert, a success stores the
	 * partition and posts the reboot notice. Nothing happens when this screen was never opened.
	 */
	public static void onReceive(int cmd, byte[] buffer) {
		MainProtocol.CNSResult result = new MainProtocol.CNSResult(buffer);
		Log.d("ActivityPartitionSelect", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");
		if (mContext == null) {
			return;
		}
		if (result.getResult() < 0) {
			String[] msgTexts = new String[2];
			msgTexts[0] = mContext.getResources().getString(R.string.setting_partition_title);
			msgTexts[1] = mContext.getResources().getString(R.string.setting_partition_error);
			Message alertmsg = displayAlertHandler.obtainMessage();
			alertmsg.obj = msgTexts;
			displayAlertHandler.sendMessage(alertmsg);
		} else {
			mConfig.nPartition = mSelectedOpt;
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}
}
