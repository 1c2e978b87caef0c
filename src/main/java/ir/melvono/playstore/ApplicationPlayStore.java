package ir.melvono.playstore;

import android.app.Application;

import ir.melvono.playstore.preferences.ManagerPreferences;

/**
 * Builds a single ManagerPreferences from the application context at process start and hands that
 * same instance to every caller.
 */
public class ApplicationPlayStore extends Application {

	private ManagerPreferences managerPreferences;
	@Override
	public void onCreate() {
		managerPreferences = new ManagerPreferences(getApplicationContext());
		super.onCreate();
	}
	public ManagerPreferences getManagerPreferences()
	{
		return managerPreferences;
	}
	
	
}
