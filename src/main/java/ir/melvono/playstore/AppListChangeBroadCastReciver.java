/*
 * Hands each received broadcast, with its intent and context, to an AppListChangeTask on a new
 * thread, so onReceive returns at once.
 */
package ir.melvono.playstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppListChangeBroadCastReciver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		new Thread(new AppListChangeTask(AppListChangeBroadCastReciver.this, intent, context)).start();
	}
}
