package com.jalbebex.registration.ui;

import android.support.v4.app.DialogFragment;

/**
 * Callbacks for the three dialog buttons. Each one receives the clicked dialog, so one listener
 * can serve several dialogs.
 */
public interface CommonDialogListener {

	
	/**
     * Dialog's positive button clicked
     * 
     * @param dialog
     */
	public void onDialogPositiveClick(DialogFragment dialog);
	
	/**
     * Dialog's Negative button clicked
     * 
     * @param dialog
     */
	public void onDialogNegativeClick(DialogFragment dialog);
	
	
	/**
     * Dialog's neutral button clicked
     * 
     * @param dialog
     */
	public void onDialogNeutral(DialogFragment dialog);
}
