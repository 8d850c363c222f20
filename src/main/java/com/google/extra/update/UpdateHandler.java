/*
 * Drives an app self-update flow on the thread whose looper runs this Handler. Messages ask it to
 * offer an update, show or advance a download progress dialog, hand a finished file to
 * SysManager.installApp, or report an error. An offer waits one second, then either shows a
 * three-button dialog or, for a silent update, starts updateThread straight away; the dialog's
 * download button also starts that thread. progressDialog and pendingUpdate are shared state that
 * the dialog listeners clear, and updateThread must be assigned before an offer is accepted, or
 * nothing downloads.
 */
package com.google.extra.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.extra.SysManager;

import java.io.File;

public
class UpdateHandler extends Handler {

	/**
	 * Progress, finish and error codes sit above 0xA0 (0xA1 to 0xA4), apart from the check request
	 * 0x01.
	 */
	private static final int BASE = 0xA0;
	public static final int MSG_CHECK_UPDATE    = 0x01;
	public static final int MSG_SHOW_PROGRESS   = BASE + 0x01;
	public static final int MSG_UPDATE_PROGRESS = BASE + 0x02;
	public static final int MSG_SHOW_FINISH     = BASE + 0x03;
	public static final int MSG_SHOW_ERROR      = BASE + 0x04;

    /**
     * Started at most once and only while in state NEW, because a Thread cannot be started twice.
     */
    Thread updateThread = null;
	Context context = null;
	ProgressDialog progressDialog = null;
	/**
	 * Non-null while an offer waits out its one-second delay; clearing it makes the waiting run
	 * return without showing anything.
	 */
	UpdateInfo pendingUpdate = null;

	UpdateHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// arg1 carries the progress maximum for MSG_SHOW_PROGRESS and, for finish and error, a
		// positive flag that closes the progress dialog first; obj is an Integer, File or String
		// by message type, and a null Integer throws when unboxed.
		switch (msg.what) {
			case MSG_CHECK_UPDATE:
				startUpdate((UpdateInfo)msg.obj);
				break;
			case MSG_SHOW_PROGRESS:
				showProgress(msg.arg1);
				break;
			case MSG_UPDATE_PROGRESS:
				updateProgress((Integer)msg.obj);
				break;
			case MSG_SHOW_FINISH:
				if (msg.arg1 > 0) {
					dismissProgress();
				}
				SysManager.installApp((File)msg.obj);
				break;
			case MSG_SHOW_ERROR:
				if (msg.arg1 > 0) {
					dismissProgress();
				}
				showError((String)msg.obj);
				break;
		}
	}

	private
	void startUpdate(final UpdateInfo updateInfo) {
		// If a second offer arrives within the second, the first delayed run to execute clears
		// pendingUpdate and shows its own captured info, and the later run then finds null and
		// returns.
		pendingUpdate = updateInfo;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pendingUpdate == null) {
					// was canceled
					return;
				}
				pendingUpdate = null;

				// For example, message "v2" becomes <font color="#805790">v2</font>, which
				// Html.fromHtml renders in that color.
				String message = String.format("<font color=\"#%06X\">%s</font>", 0x805790, updateInfo.message);

				if (!updateInfo.silent) {
					Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
					AlertDialog dialog = new AlertDialog.Builder(context)
						.setIcon(icon)
						.setTitle("自动更新")
						.setMessage(Html.fromHtml(message))
						.setPositiveButton("现在升级", downloadListener)
						.setNeutralButton("以后再说", dismissListener)
						.setNegativeButton("下次", cancelListener)
						.create();
					// show() throws BadTokenException when the context's window cannot host a
					// dialog yet; the retry goes through startUpdate, which sets pendingUpdate
					// again and adds its own one-second delay, so about two seconds pass.
					try {
						dialog.show();
					} catch (WindowManager.BadTokenException e) {
						// the window cannot show a dialog yet, ask again later
						postDelayed(new Runnable() {
							@Override
							public void run() {
								startUpdate(updateInfo);
							}
						}, 1000);
					}
				} else if (updateThread != null && updateThread.getState() == Thread.State.NEW) {
					// silent update: download without asking
					updateThread.start();
				}
			}
		}, 1000);
	}

	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			pendingUpdate = null;
			dialog.dismiss();
		}
	};

	DialogInterface.OnClickListener installListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Shared by the offer, progress and error dialogs; with progressDialog dropped, later
	 * MSG_UPDATE_PROGRESS messages are ignored and the next MSG_SHOW_PROGRESS builds a fresh
	 * dialog.
	 */
	DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			progressDialog = null;
		}
	};

	DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			pendingUpdate = null;

			// the download runs on the update thread
			if (updateThread != null && updateThread.getState() == Thread.State.NEW) {
				updateThread.start();
			}
		}
	};

	private
	void showProgress(int max) {
		// Reuses an open dialog, so a repeated MSG_SHOW_PROGRESS only resets its maximum and shows
		// it again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}

		progressDialog.setMessage("正在更新");
		progressDialog.setMax(max);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "以后再说", dismissListener);
		// Returning false leaves keys unhandled, and setCancelable(false) keeps Back from closing
		// the dialog, so only the button or dismissProgress removes it.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private
	void showError(String message) {
		Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());

		new AlertDialog.Builder(context)
			.setIcon(icon)
			.setTitle("更新失败")
			.setMessage(message)
			.setPositiveButton("确定", dismissListener)
			.create().show();
	}

	private
	void updateProgress(int progress) {
		if (progressDialog == null) {
			return;
		}
		progressDialog.setProgress(progress);
	}

	private
	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	final
	int dpToPx(int dp) {
		// Rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
