/*
 * Runs the RootChecker plugin through Cordova's PluginManager under Robolectric, just as the
 * JavaScript bridge would. exec builds the plugin registry from plugin.xml, hands it a web view
 * that only records sent results, runs one action and returns the single result. The tests then
 * check that result's status and message. One test first sets Build.TAGS so the plugin sees a
 * test-keys build.
 */
package com.ey.rootchecker;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.os.Build;
import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/** Runs the plugin in Cordova's framework, as an app's JavaScript bridge does. */
@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest
{
    /**
     * The proxy fills this list, and exec expects exactly one entry in it per call.
     */
    private final List<PluginResult> results = new ArrayList<PluginResult>();

    private PluginResult exec(String action) throws Exception {
        // The app's part: an activity whose base is the application.
        AppCompatActivity activity = new AppCompatActivity();
        // A directly constructed activity has no base context, so mBase is set to the application
        // to let the activity's context calls work.
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        base.set(activity, RuntimeEnvironment.getApplication());
        XmlPullParser xml = Xml.newPullParser();
        // The path is relative to the working directory. The parsed entries are what map the
        // service name "RootChecker" to its plugin class.
        xml.setInput(new FileReader("plugin.xml"));
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(xml);
        // Every web view method returns null, and only sendPluginResult keeps its argument.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { CordovaWebView.class }, (proxy, method, args) -> {
                if (method.getName().equals("sendPluginResult")) {
                    results.add((PluginResult) args[0]);
                }
                return null;
            });
        PluginManager pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(activity), parser.getPluginEntries());
        // The callback id is arbitrary, and "[]" passes an empty JSON argument array.
        pluginManager.exec("RootChecker", action, "RootChecker1", "[]");
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void cleanDeviceIsNotCompromised() throws Exception {
        PluginResult result = exec("isCompromised");
        // getStatus returns an int, so the test compares it against the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("false", result.getStrMessage());
    }

    @Test
    public void testKeysBuildIsCompromised() throws Exception {
        // A tag list that contains test-keys should make the plugin report a compromised device.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        assertEquals("true", exec("isCompromised").getStrMessage());
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        // The plugin does not handle this action, so the manager reports INVALID_ACTION.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), exec("isJailbroken").getStatus());
    }
}
