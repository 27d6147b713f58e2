package com.telmelio.babycare.dialog;

import java.io.IOException;

/**
 * ExitDialog's answer to its owner when the user presses OK: the auto-start choice, whether the
 * data should be backed up now, and whether the background service should be stopped.
 */
public interface IDialogCallback {
	void callback(ExitDialog dialog, boolean autoStart, boolean autoBackup, boolean stopService)
			throws IOException;
}
