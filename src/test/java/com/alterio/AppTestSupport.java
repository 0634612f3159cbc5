package com.alterio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterio.lovedance.DK.R;
import com.alterio.sdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The update server stand-in (a folder served by Jetty on this machine, reached through the JVM's
 * proxy settings, so the app keeps its host names), waiting on the main looper, and reading what
 * the app shows and sends to Unity.
 */
public final class AppTestSupport {

	public static final Path SERVER_ROOT = Paths.get("stubs/update-server");
	public static final String[] PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE", "android.permission.CAMERA" };
	/** The Range headers the server was asked for since the last serve. */
	public static final List<String> ranges = new CopyOnWriteArrayList<String>();
	private static Server server;

	public static void serve(Path root) throws Exception {
		if (server != null) {
			server.stop();
		}
		ranges.clear();
		ResourceHandler files = new ResourceHandler();
		files.setBaseResource(ResourceFactory.root().newResource(root.toAbsolutePath()));
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(new Handler.Wrapper(files) {
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception {
				String range = request.getHeaders().get("Range");
				if (range != null) {
					ranges.add(range);
					// A file "*.broken" answers its length but fails every transfer.
					if (request.getHttpURI().getPath().endsWith(".broken")) {
						Response.writeError(request, response, callback, 500);
						return true;
					}
				}
				return super.handle(request, response, callback);
			}
		});
		server.start();
		proxyTo(((ServerConnector) server.getConnectors()[0]).getLocalPort());
	}

	/** Every http request of the app goes to this port of this machine. */
	public static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** From the no-network dialog: its settings button, the network turned on, and back; the game runs. */
	public static void backFromSettingsWithNetwork(Activity activity) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.alertyes).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		serve(SERVER_ROOT);
		shadowOf(activity).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
		waitForGame(activity);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void grantAll() {
		shadowOf(app()).grantPermissions(PERMISSIONS);
	}

	/** MainActivity started with every permission and the stand-in server: its game runs. */
	public static MainActivity startGame() throws Exception {
		serve(SERVER_ROOT);
		grantAll();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForGame(activity);
		return activity;
	}

	/** Waits until the Unity player is the activity's content. */
	public static void waitForGame(final Activity activity) {
		waitFor("the game", () -> ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
	}

	/** Runs the main looper until done holds; background threads go on meanwhile. */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** What the app sent to Unity, as the Unity stand-in logs it. */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("UnitySendMessage ")) {
				messages.add(item.msg.substring("UnitySendMessage ".length()));
			}
		}
		return messages;
	}

	public static String lastUnityMessage(String part) {
		String found = null;
		for (String message : unityMessages()) {
			if (message.contains(part)) {
				found = message;
			}
		}
		return found;
	}

	public static String logOf(String tag) {
		StringBuilder out = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.append(item.msg).append('\n');
		}
		return out.toString();
	}

	/** The texts of the dialog on top, "" when none shows. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
	}

	public static String texts(View view) {
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + " | " : "";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Prints what the screen shows and what Unity was sent, for the README's start command. */
	public static void printScreen(String title, Activity activity) {
		View content = activity.findViewById(android.R.id.content);
		View shown = ((ViewGroup) content).getChildAt(0);
		System.out.println("== " + title);
		System.out.println("content: " + (shown == null ? "none" : shown.getClass().getName()) + " " + texts(content));
		System.out.println("dialog: " + dialogText());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		for (String message : unityMessages()) {
			System.out.println("to Unity: " + message);
		}
	}
}
