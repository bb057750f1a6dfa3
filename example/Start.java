/*
 * Runs the app under Robolectric in one test and prints what Unity would see. It first gets past
 * the permission screen by granting every permission it asks for, then builds the activity that
 * screen started. Next it reads the calls file line by line and sends each line to one of three
 * places: an Android action (android), a WebViewManager method, or a MainActivity method (call).
 * After the launch and after every line, report settles all loopers and prints only what changed
 * since the last report. The fields messagesSeen, shown and lastDialog hold what was already
 * printed, and passed adds up the time that @time has let pass.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.GarveTix.SFIM_IAP.CheckPermissionsActivity;
import com.GarveTix.SFIM_IAP.MainActivity;
import com.GarveTix.SFIM_IAP.R;
import com.GarveTix.SFIM_IAP.WebViewManager;
import com.GarveTix.SFIM_IAP.GCM.GCM_ListenerService;
import com.android.vending.billing.PlayBillingStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the plug-in as the launcher does, under Robolectric, then plays Unity's part
 * from the calls file named by -Dcalls, one call a line, arguments split by '|':
 *   GetAndroidMetaData                      a method of MainActivity
 *   WebViewManager.LoadURL|a|about:blank    a method of WebViewManager.GetInstance()
 *   @services                               Android's part, see android() below
 * It prints what Unity is sent, each notification posted or removed, and each dialog shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/**
	 * The Robolectric application. Its shadow supplies started services, the bind-service mapping,
	 * granted permissions and broadcasts.
	 */
	Application app;
	ActivityController<MainActivity> main;
	/**
	 * Index of the first Unity log message not yet printed; report advances it so each message is
	 * printed once.
	 */
	int messagesSeen = 0;
	/**
	 * The notifications seen by the last report, keyed by id. Comparing them with the current ones
	 * shows which were posted, replaced or removed.
	 */
	Map<Integer, Notification> shown = new HashMap<>();
	/**
	 * The dialog seen by the last report, so the same dialog is not printed twice.
	 */
	Dialog lastDialog;
	long passed = 0;    // the time that @time let pass, in ms

	@Test
	public void run() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// AsyncTask background work, such as IabHelper's queries and consumes, then runs at once
		// on the calling thread; settle runs what it leaves on the loopers.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Any bindService for this component connects to a PlayBillingStandIn built on app, so
		// IabHelper.startSetup finds a billing service to talk to.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new PlayBillingStandIn(app));

		// The launcher opens the permission gate; the user presses its button and allows everything.
		ActivityController<CheckPermissionsActivity> gate = Robolectric.buildActivity(CheckPermissionsActivity.class).setup();
		// When the button is absent, the permission steps are skipped and the gate is expected to
		// have started the next activity by itself.
		boolean screen = gate.get().findViewById(R.id.permission_btn) != null;
		System.out.println("permission screen shown: " + screen);
		if (screen)
		{
			gate.get().findViewById(R.id.permission_btn).performClick();
			ShadowActivity.PermissionsRequest request = shadowOf(gate.get()).getLastRequestedPermission();
			System.out.println("permissions requested: " + Arrays.toString(request.requestedPermissions) + " code " + request.requestCode);
			// Permissions are granted at the application level first; the activity is then given
			// the result callback with every entry set to granted, as after the system dialog.
			shadowOf(app).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			gate.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
		// MainActivity is built with the intent the gate started, so it receives the same action
		// and extras.
		Intent next = shadowOf(gate.get()).getNextStartedActivity();
		System.out.println("started: " + next.getComponent().getShortClassName());
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		report();

		// The path comes from -Dcalls and defaults to example/calls.txt. The whole file is read
		// before any call runs.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt"))))
		{
			line = line.trim();
			// Blank lines and lines starting with # are skipped without an echo.
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			// The -1 limit keeps trailing empty fields, so an empty final argument still counts
			// toward the parameter count. For example, "WebViewManager.LoadURL|a|about:blank"
			// gives three parts and the args ["a", "about:blank"]; "X|a|" gives the args ["a",
			// ""].
			String[] parts = line.split("\\|", -1);
			String[] args = Arrays.copyOfRange(parts, 1, parts.length);
			// The prefix picks the target: @ for Android actions, WebViewManager. for the
			// singleton, and anything else for the current MainActivity.
			if (parts[0].startsWith("@"))
				android(parts[0].substring(1), args);
			else if (parts[0].startsWith("WebViewManager."))
				call(WebViewManager.GetInstance(), parts[0].substring("WebViewManager.".length()), args);
			else
				call(main.get(), parts[0], args);
			// Reporting after each line puts its effects directly under the "> " echo that caused
			// them.
			report();
		}
	}

	// Unity's part: the method called by name, its arguments converted as Unity's bridge does.
	void call(Object target, String name, String[] args) throws Exception
	{
		// getMethods returns only public methods, inherited ones included. The first method that
		// matches both name and argument count is used, and the order of getMethods is
		// unspecified, so overloads with the same count are not told apart.
		for (Method m : target.getClass().getMethods())
		{
			if (!m.getName().equals(name) || m.getParameterCount() != args.length)
				continue;
			Object[] values = new Object[args.length];
			Class<?>[] types = m.getParameterTypes();
			// Only int and boolean parameters are converted; every other parameter gets the raw
			// string. parseInt throws NumberFormatException on non-numbers, and it escapes call.
			// parseBoolean yields true only for "true", ignoring case.
			for (int i = 0; i < args.length; i++)
				values[i] = types[i] == int.class ? (Object) Integer.parseInt(args[i])
						: types[i] == boolean.class ? (Object) Boolean.parseBoolean(args[i]) : args[i];
			Object result;
			try
			{
				// A static method is invoked with a null receiver; an instance method is invoked
				// on target.
				result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, values);
			}
			catch (InvocationTargetException e)
			{
				// An exception thrown inside the method is printed as its cause and the run goes
				// on. Other reflection failures propagate.
				System.out.println("  throws " + e.getCause());
				return;
			}
			// Void methods print nothing; a null result prints "returns null".
			if (m.getReturnType() != void.class)
				System.out.println("  returns " + result);
			return;
		}
		// Reached only when no public method matched both the name and the argument count.
		throw new IllegalArgumentException("no method " + name + " with " + args.length + " arguments");
	}

	// Android's part, where Robolectric does not act by itself.
	void android(String what, String[] args) throws Exception
	{
		switch (what)
		{
			case "services":    // run each service that was started
				// getNextStartedService removes the intent it returns, so the loop drains the
				// queue. That includes services started while an earlier one was running.
				for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
				{
					System.out.println("  service " + i.getComponent().getShortClassName());
					// The service class is loaded from the intent's component name, then created
					// and given one start command with flags 0 and startId 1.
					Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i).create().startCommand(0, 1);
					// Settling after each service lets its looper work finish before the next
					// service starts.
					settle();
				}
				break;
			case "time":        // |seconds: let time pass; the alarms that fall due fire
				// Seconds become milliseconds: "@time|90" adds 90000.
				passed += Long.parseLong(args[0]) * 1000;
				ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
				// An alarm fires when its trigger time is at or before the current clock plus all
				// the time passed so far.
				for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
					if (alarm.triggerAtTime <= System.currentTimeMillis() + passed)
						alarms.fireAlarm(alarm);
				// The main looper then advances by the same span, so messages posted with delays
				// inside it run.
				ShadowLooper.idleMainLooper(Long.parseLong(args[0]), TimeUnit.SECONDS);
				break;
			case "push":        // |from|key=value|...: a GCM message reaches the listener service
				Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", args[0]);
				// Each later argument is split at its first '=', so "title=Hi=there" gives the key
				// title and the value "Hi=there". An argument without '=' makes indexOf return -1,
				// and substring throws.
				for (int i = 1; i < args.length; i++)
					push.putExtra(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
				Robolectric.buildService(GCM_ListenerService.class, push).create().startCommand(0, 1);
				break;
			case "network":     // |wifi, |mobile or |none
				ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Any value other than "wifi" gives the mobile type; "none" clears the active
				// network instead.
				int type = args[0].equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
				shadowOf(cm).setActiveNetworkInfo(args[0].equals("none") ? null
						: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
				// Broadcasting the connectivity action lets registered receivers react to the new
				// network state.
				app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
				break;
			case "phoneNumber": // |number: the SIM's number
				shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(args[0]);
				break;
			// pause and resume drive MainActivity's lifecycle through its controller.
			case "pause":
				main.pause();
				break;
			case "resume":
				main.resume();
				break;
			default:
				// An unknown action stops the whole run.
				throw new IllegalArgumentException("no Android action @" + what);
		}
	}

	// Runs what is due on every looper: the main one and the services' own threads.
	void settle()
	{
		// Two passes, because idling one looper can post work to a looper already visited in this
		// pass; the second pass runs that work. Loopers whose threads have ended are skipped.
		for (int pass = 0; pass < 2; pass++)
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper.getThread().isAlive())
					shadowOf(looper).idle();
	}

	void report()
	{
		settle();
		// Messages to Unity are read back from the log under UnityPlayer.TAG. The list only grows,
		// and messagesSeen marks the part already printed.
		java.util.List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		for (; messagesSeen < sent.size(); messagesSeen++)
			System.out.println("  Unity <- " + sent.get(messagesSeen).msg);

		Map<Integer, Notification> now = new HashMap<>();
		for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
		{
			now.put(n.getId(), n.getNotification());
			// This compares by identity, so a notification is printed when its id is new or its
			// Notification object differs from the last report's. Re-posting under the same id
			// therefore prints again.
			if (shown.get(n.getId()) != n.getNotification())
				System.out.println("  notification #" + n.getId() + ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)
						+ (n.getNotification().number > 0 ? " (badge " + n.getNotification().number + ")" : ""));
		}
		// Ids present at the last report but gone now are reported as removed.
		for (Integer id : shown.keySet())
			if (!now.containsKey(id))
				System.out.println("  notification #" + id + " removed");
		shown = now;

		// Only a showing AlertDialog that differs from the last one seen is printed. lastDialog is
		// updated even when nothing is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != lastDialog && dialog instanceof AlertDialog && dialog.isShowing())
			System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
		lastDialog = dialog;
	}
}
