package de.evdezo.boeffla_config_v2;

import android.app.AlertDialog;
import android.content.Context;

// A plain message box with an OK button.
public class Messagebox_Helper
{
	public static void DisplayMessagebox(Context context, String strTitle, String strMessage)
	{
		// The OK button has no listener; pressing it only closes the box.
		new AlertDialog.Builder(context)
			.setTitle(strTitle)
			.setMessage(strMessage)
			.setPositiveButton(R.string.button_ok, null)
			.show();
	}
}
