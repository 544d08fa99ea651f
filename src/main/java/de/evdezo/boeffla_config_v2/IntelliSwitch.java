package de.evdezo.boeffla_config_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

// A Switch that tells a change made by the user from one set by the code (setIntelliChecked).
public class IntelliSwitch extends Switch
{
	private boolean mSetByCode = false;

	public IntelliSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setIntelliChecked(boolean checked)
	{
		// setChecked calls the listener at once, only if the state changes, so fromUser() is false
		// inside that call.
		mSetByCode = true;
		setChecked(checked);
		mSetByCode = false;
	}

	// called from the checked change listener
	public boolean fromUser()
	{
		return !mSetByCode;
	}
}
