// Stand-in for the Amazon In-App Purchasing SDK, which no registry serves.
package com.amazon.inapp.purchasing;

public class Offset
{
	public static final Offset BEGINNING = new Offset(0);

	/** The index of the next receipt to report. */
	final int mPosition;

	Offset(int p_Position)
	{
		mPosition = p_Position;
	}
}
