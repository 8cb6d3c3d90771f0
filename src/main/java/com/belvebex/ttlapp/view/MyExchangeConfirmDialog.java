/*
 * The constructor only stores the strings, and onCreate calls init to inflate the layout, fill
 * each row and set the content view. Each detail row is a fixed label followed by its value,
 * passed through textAddColor, which builds an HTML string and renders the value part in the
 * highlight colour. Only the name is URL-decoded first; the other values are inserted exactly as
 * given. The dialog only turns off setCanceledOnTouchOutside, so the back key can still cancel it.
 */
package com.belvebex.ttlapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.js87311111.yyl.R;

import java.net.URLDecoder;

/**
 * Confirms an exchange by listing quantity, coin cost, name, phone and the address value in a
 * highlight colour. Cancel only dismisses; confirm runs the caller's listener.
 */
public class MyExchangeConfirmDialog extends Dialog {
	private Context context;
	private String  description;
	private String num, score , name,phone,address;
	private TextView dialog_confirm_exchange_description, dialog_confirm_exchange_num, 
	dialog_confirm_exchange_scrore,dialog_confirm_exchange_name,dialog_confirm_exchange_phone,
	dialog_confirm_exchange_idcard;
	private Button dialog_confirm_exchange_cancel, dialog_confirm_exchange_confirm;
	private View.OnClickListener listener;

	public MyExchangeConfirmDialog(Context context) {
		super(context);
	}

	public MyExchangeConfirmDialog(Context context, String  description,
			String num, String score,String name,String phone, String address,View.OnClickListener listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.description = description;
		this.num = num;
		this.score = score;
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	};

	private void init() {
		this.setCanceledOnTouchOutside(false);

		View contentView = (LayoutInflater.from(context)).inflate(
				R.layout.dialog_confirm_exchange, null);
		dialog_confirm_exchange_description = (TextView) contentView
				.findViewById(R.id.dialog_confirm_exchange_description);
		dialog_confirm_exchange_num = (TextView) contentView
				.findViewById(R.id.dialog_confirm_exchange_num);
		dialog_confirm_exchange_scrore = (TextView) contentView
				.findViewById(R.id.dialog_confirm_exchange_scrore);
		dialog_confirm_exchange_name = (TextView) contentView
				.findViewById(R.id.dialog_confirm_exchange_name);
		dialog_confirm_exchange_phone = (TextView) contentView
				.findViewById(R.id.dialog_confirm_exchange_phone);
		// The address value goes into the view whose id is dialog_confirm_exchange_idcard.
		dialog_confirm_exchange_idcard = (TextView) contentView
				.findViewById(R.id.dialog_confirm_exchange_idcard);

		dialog_confirm_exchange_cancel = (Button) contentView
				.findViewById(R.id.dialog_confirm_exchange_cancel);
		dialog_confirm_exchange_confirm = (Button) contentView
				.findViewById(R.id.dialog_confirm_exchange_confirm);

		dialog_confirm_exchange_description.setText(description);
		Spanned s1 = textAddColor("        兑换数量: ", num);
		dialog_confirm_exchange_num.setText(s1);
		
		// The one-argument URLDecoder.decode uses the platform default charset and turns plus
		// signs into spaces, so for example a%20b and a+b both become a b. A malformed percent
		// escape throws IllegalArgumentException.
		Spanned s2 = textAddColor("                姓名: ", URLDecoder.decode(name));
		dialog_confirm_exchange_name.setText(s2);
		
		Spanned s3 = textAddColor("        花费金币: ", score);
		dialog_confirm_exchange_scrore.setText(s3);

		Spanned s4 = textAddColor("        手机号码: ", phone);
		dialog_confirm_exchange_phone.setText(s4);
		
		Spanned s5 = textAddColor("        邮寄地址: ", address);
		dialog_confirm_exchange_idcard.setText(s5);
		

		dialog_confirm_exchange_cancel
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyExchangeConfirmDialog.this.dismiss();

					}
				});
		// The confirm listener is attached as given, so it must dismiss the dialog itself if the
		// dialog should close after confirming.
		dialog_confirm_exchange_confirm.setOnClickListener(listener);
		setContentView(contentView);
	}
	
	/**
	 * Plain string concatenation means any markup characters in source are parsed as HTML, and a
	 * null source shows as the text null. For example, a label followed by the value 5 yields the
	 * label in the normal colour and 5 in the highlight colour.
	 */
	private Spanned textAddColor(String target, String source) {
		Spanned t = Html.fromHtml(target + "<font color=#2ECCFA>" + source + "</font>");
		return t;
		
	}

}
