package com.lanlevex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A dialog with a title, a message and two buttons ("Settings" on the left, "Close" on the
 * right). The listeners dismiss the dialog themselves.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, String title, String message,
			View.OnClickListener left, View.OnClickListener right) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);

		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		((Button) findViewById(R.id.dialog_left)).setOnClickListener(left);
		((Button) findViewById(R.id.dialog_right)).setOnClickListener(right);
	}
}
