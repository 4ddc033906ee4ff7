/*
 * Holds the helpers shared by the tests of the "me" tab and its settings screens. They drive
 * screens and read results through Robolectric: they bring up a tab, start a screen from a plain
 * intent, find rows by their label text, and read the latest dialog, toast or text view. Several
 * helpers idle the main looper first, so pending posts such as fragment transactions, dialog shows
 * and click listeners have run before anything is read. The @After method waits until no progress
 * dialog is showing, so a test's requests end inside that test.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.selsatec.android.widget.AProgressDialog;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests of the "me" tab and its settings screens share: finding rows, dialogs and toasts. */
abstract class SettingsJobTest extends JobTestBase
{
	/** Brings up the "me" tab of the main screen and gives its view (other tabs reuse some of its ids). */
	static View meTab(NavigationActivity main)
	{
		((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_system);
		// Selecting the tab commits a fragment change through the main looper; it must run before
		// the fragment list holds the tab.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MoreActivity) return f.getView();
		// null when no MoreActivity fragment is attached, and callers would then fail on their
		// first findViewById.
		return null;
	}

	/** Starts a settings screen as the "me" tab does: a plain intent naming its class. */
	static <T extends Activity> T open(Class<T> type)
	{
		// setup runs the screen through create, start and resume and makes it visible, so its
		// views and first requests exist when this returns.
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** The row the user taps for a label: the label itself, or the row that holds it. */
	static View row(Activity a, int label)
	{
		// find returns the first matching TextView in depth-first order; when the label is missing
		// it gives null and the next line fails.
		View v = find(a.getWindow().getDecorView(), a.getString(label));
		// A label with its own click listener is returned as it is; otherwise its parent row is
		// returned, unless the label has no View parent.
		return v.hasOnClickListeners() || !(v.getParent() instanceof View) ? v : (View) v.getParent();
	}

	private static View find(View v, String text)
	{
		// contentEquals compares the text with any CharSequence, such as a Spannable, not only a
		// String.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				// Children are searched in order and the first hit ends the search, so a label
				// shown twice resolves to the earlier one.
				View hit = find(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) return hit;
			}
		return null;
	}

	static android.app.AlertDialog dialog()
	{
		// The looper is idled so a dialog whose show call was posted counts as the latest; the
		// result is null when no alert dialog has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		return (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the latest dialog, "" if none. */
	static String message()
	{
		// String.valueOf turns a dialog without a message into "null", which never equals a real
		// message.
		return dialog() == null ? "" : String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** Presses a button of the latest dialog (its listener runs from a posted message). */
	static void press(int which)
	{
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast()
	{
		// The latest toast's text, or null if no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id)
	{
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id)
	{
		// The view is cast to TextView, and the id must exist under the given view.
		return String.valueOf(((TextView) v.findViewById(id)).getText());
	}

	/** True while a request's progress dialog is up: the user waits for it. */
	static boolean busy()
	{
		// Idled first so progress dialogs that were shown or dismissed by posted work are counted
		// correctly.
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AProgressDialog && d.isShowing()) return true;
		return false;
	}

	/** Lets the requests a test started finish in it, not in the next test. */
	@After
	public void settle()
	{
		waitFor("the requests to finish", () -> !busy());
	}
}
