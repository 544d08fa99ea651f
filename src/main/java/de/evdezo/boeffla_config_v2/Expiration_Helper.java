/*
 * Reports whether the current time is past Const.EXPIRATION_DATE; BootUpReceiver only logs a
 * warning when it is.
 */
package de.evdezo.boeffla_config_v2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Expiration_Helper {
	
	public static boolean checkExpired()
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy",	Locale.getDefault());
		Date currentDate = new Date();
		// If parsing fails, this epoch fallback stays, so any current date counts as expired.
		Date expiryDate = new Date(0);
		
		try {
			expiryDate = simpleDateFormat.parse(Const.EXPIRATION_DATE);
		}
		catch(Exception e)
		{
			FS_Helper.writeLogException(e);
		}
		
		return(currentDate.after(expiryDate));
	}

}
