package de.evdezo.boeffla_config_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

// A Spinner that tells a selection made by the user from one set by the code (setIntelliSelection):
// fromUser() is true only when the selection differs from the one the code knows of.
public class IntelliSpinner extends Spinner
{
	// position the code set or has already reported; a new adapter starts at 0
	private int mKnownPosition = 0;

	public IntelliSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setIntelliSelection(int position)
	{
		mKnownPosition = position;
		// The position is known before setSelection, so the listener call this causes gets false
		// from fromUser().
		setSelection(position);
	}

	// call before a new adapter is set, whose first selection is not the user's
	public void resetSpinner()
	{
		mKnownPosition = 0;
	}

	// called from the item selected listener
	public boolean fromUser()
	{
		int position = getSelectedItemPosition();
		// Recorded either way, so a second listener call for the same position is not counted as
		// the user's again.
		boolean fromUser = (position != mKnownPosition);

		mKnownPosition = position;
		return fromUser;
	}
}
