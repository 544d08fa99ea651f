/*
 * Lists installed packages named in Const.SUSPICIOUS_APPS and reports them in an alert dialog with
 * an OK button. Each match adds its label, or its package name when the label can't be resolved,
 * as one line of a string. An empty string means no match: the method then returns silently,
 * unless the caller asks for the negative message.
 */
package de.evdezo.boeffla_config_v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

// ---------------------------------------------------------------------------------------------
// Class for scanning for installed apps that may conflict with this app
// ---------------------------------------------------------------------------------------------
public class ScanConflictingApps
{
	public static void checkForConflictingApps(Context c, Boolean blnShowNegative)
	{
		String strMsg = "";
		String suspiciousPackages = "";

		// find suspicious apps
		List<PackageInfo> apps = c.getPackageManager().getInstalledPackages(0);
		for(PackageInfo pi : apps)
		{
			// Wrapping the name in '#' on both sides keeps a package whose name is only part of a
			// listed entry from matching.
			if(Const.SUSPICIOUS_APPS.indexOf("#" + pi.applicationInfo.packageName + "#") != -1)
		    {
            	ApplicationInfo ai = null;
            	try
            	{
                	ai = c.getPackageManager().getApplicationInfo(pi.applicationInfo.packageName, 0 );
            	} catch (final PackageManager.NameNotFoundException e)
            	{
                	// With a null ai, the raw package name is listed instead of the label.
                	ai = null;
            	}
				
		        if (ai != null)
				{
					suspiciousPackages = suspiciousPackages + c.getPackageManager().getApplicationLabel(ai).toString() + "\n";
				
				}
				else
	        		suspiciousPackages = suspiciousPackages + pi.applicationInfo.packageName + "\n";
		    }
		}

		if (suspiciousPackages.length() == 0)
		{
			if (blnShowNegative)
				strMsg = c.getText(R.string.dialog_message_no_conflicting_apps).toString();
			else
				return;
		}
		else
		{
			strMsg = String.format(c.getText(R.string.dialog_message_conflicting_apps).toString(), suspiciousPackages);
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(c);

		alert.setTitle(R.string.dialog_title_conflicting_apps);
		alert.setMessage(strMsg);

		// The listener does nothing, so OK only closes the dialog.
		alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
  		public void onClick(DialogInterface dialog, int whichButton) {
  		  }
  		});
		alert.show();
	}
}
