package com.ey.rootchecker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import com.scottyab.rootbeer.RootBeer;

public class RootChecker extends CordovaPlugin
{
	public PackageManager packageManager;

	public ActivityManager activityManager;

	/**
	* Constructor.
	*/
	public RootChecker()
	{
	}

	/**
	* Executes the request.
	*
	* @param action the action to execute.
	* @param args the exec() arguments.
	* @param callbackContext the callback context used when calling back into JavaScript.
	* @return true for isCompromised, false for an action it does not know.
	*/
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
	{
		// Any other action returns false, and PluginManager answers it with INVALID_ACTION.
		if(action.equals("isCompromised"))
		{
			Context context = this.cordova.getActivity().getApplicationContext();
			RootBeer rootBeer = new RootBeer(context);
			packageManager = context.getPackageManager();
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			Root root = new Root(packageManager, activityManager, context);
			// The || chain stops at the first true, so the order sets which probes run. A device
			// with no hits runs every probe, including those that start processes or call native
			// code.
			boolean result = rootBeer.isRooted() || root.hasBuildTag() || root.hasRootFileOne() || root.hasBuildPropFlag() ||
				root.hasRootFileTwo() || root.hasRootFileThree() || root.hasRootPackage() || root.hasRootProcess() || root.hasRootTagList() ||
				root.hasRootFlag() || root.hasRootSuffixEntry() || root.canRunShell() || root.checkCommandOutput() || root.checkCommandOutputAlt() || root.isPackageEnabled() ||
				root.canOpenFile() || root.canRunSu() || root.hasStatRootFile() || root.hasRootDirListingOne() || root.hasRootDirListingTwo() || root.hasRootDirListingThree() || root.hasRootDirListingFour() ||
				root.hasRootDirListingFive() || root.hasRootDirListingSix() || root.checkPmListSu() || root.hasRootPackageList() || root.hasRootPackageListFallback() || root.canOpenStream();
			if (result) {
				// The outcome is sent as the string "true" or "false" with status OK, not as a
				// boolean, so callers must compare strings.
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "true"));
			}
			else {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "false"));
			}
		}
		return action.equals("isCompromised");
	}

	/**
	* Sets the context of the Command.
	*
	* @param cordova The context of the main Activity.
	* @param webView The CordovaWebView Cordova is running in.
	*/
	@Override
	public void initialize(final CordovaInterface cordova, final CordovaWebView webView) 
	{
		super.initialize(cordova, webView);
	}

}
