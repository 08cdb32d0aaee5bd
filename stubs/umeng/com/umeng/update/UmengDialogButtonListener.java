/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.update;

/**
 * Listener for the update dialog's buttons; the stand-in never shows the dialog.
 */
public interface UmengDialogButtonListener {
}
