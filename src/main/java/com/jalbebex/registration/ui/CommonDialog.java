package com.jalbebex.registration.ui;

import android.support.v4.app.DialogFragment;
import android.view.View;

/*
 * 
 * CommonDialog is a DialogFragment base class that keeps the dialog's content
 * view, button text ids and a CommonDialogListener for its subclasses.
 */
public class CommonDialog extends DialogFragment {

	/**
	 * Subclasses must set this before findViewById is called, because every lookup goes through
	 * it.
	 */
	protected View contentView = null;
	protected int positiveTextID;
	protected int negativeTextID;
	/**
	 * Subclasses notify this on button clicks. It stays null until setCommonDialogListener is
	 * called.
	 */
	protected CommonDialogListener commonDialogListener;

	/** Looks up a view inside the dialog's content view. */
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	/**
	 * 
	 * @param listener
	 *            , The click listener that is to be attached to buttons.
	 */
	public void setCommonDialogListener(CommonDialogListener listener) {
		this.commonDialogListener = listener;
	}

}
