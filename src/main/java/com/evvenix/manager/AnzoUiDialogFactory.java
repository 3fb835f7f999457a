/*
 * Creates each of the four dialog fragments with its no-argument constructor, giving callers one
 * place to obtain them.
 */
package com.evvenix.manager;

import com.evvenix.dialogs.AnzoUiDialog1Fragment;
import com.evvenix.dialogs.AnzoUiDialog2Fragment;
import com.evvenix.dialogs.AnzoUiDialog3Fragment;
import com.evvenix.dialogs.AnzoUiDialog4Fragment;

public class AnzoUiDialogFactory {

	/**
	 * Each call returns a new instance; nothing is cached or shared between callers.
	 */
	public static AnzoUiDialog1Fragment newDialog1() {
		return new AnzoUiDialog1Fragment();
	}

	public static AnzoUiDialog2Fragment newDialog2() {
		return new AnzoUiDialog2Fragment();
	}

	public static AnzoUiDialog3Fragment newDialog3() {
		return new AnzoUiDialog3Fragment();
	}

	public static AnzoUiDialog4Fragment newDialog4() {
		return new AnzoUiDialog4Fragment();
	}
}
