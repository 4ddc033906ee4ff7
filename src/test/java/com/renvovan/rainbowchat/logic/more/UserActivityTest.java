/*
 * Checks editing the user's own profile, reached from the "me" tab: nickname and sex, signature
 * and description, a first birthday, the password, the avatar, and the lists of photos and voices.
 * Each test opens the profile through openProfile, drives its dialogs or picker, then waits for
 * the screen text to change and reads the Store record by uid. Edits are saved by requests, so
 * waitFor polls the screen or the Store instead of asserting at once. The last test adds resource
 * records to the Store before the profile opens so that the counts and lists have entries to load.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.voice.PVoiceViewActivity;
import com.renvovan.standin.Store;
import com.selsatec.android.widget.ImageViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** My profile from the "me" tab: base data, signature and description, birthday, password, avatar, photos and voices. */
public class UserActivityTest extends JobTestBase
{
	private static UserActivity openProfile(Store.User user)
	{
		// AccountSettingTest.meTab gives the "me" tab view for this user; clicking the
		// current-user button opens the profile.
		AccountSettingTest.meTab(user).findViewById(R.id.main_more_settings_currentUserBtn).performClick();
		return next(UserActivity.class);
	}

	/** Opens a row's edit dialog, types into its field and saves. */
	private static void edit(UserActivity profile, int rowId, int fieldId, String text)
	{
		// The click opens an alert dialog, which is then read as the latest one.
		profile.findViewById(rowId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(fieldId)).setText(text);
		// The positive button saves; the new value appears only after the request returns, so
		// callers wait for it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String text(Activity a, int id)
	{
		// Reads the view from the screen itself, unlike the helper in SettingsJobTest, which reads
		// from the window's decor view.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void changeNicknameAndSex()
	{
		Store.User user = newUser("liam", "secret1");
		UserActivity profile = openProfile(user);
		edit(profile, R.id.user_info_nick_nameBtn, R.id.user_info_update_user_nicknameView, "Liam B");
		// The screen is checked first; the Store is checked after the second edit, by which time
		// both saves have been acknowledged.
		waitFor("the new nickname", () -> "Liam B".equals(text(profile, R.id.user_info_name_text)));

		profile.findViewById(R.id.user_info_sexBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.user_info_update_gender_female).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the new sex", () -> profile.getString(R.string.user_info_sex_female).equals(text(profile, R.id.user_info_sex_text)));
		assertEquals("Liam B", Store.get().user(user.uid).nickname);
		// Choosing female is expected to be stored as "0".
		assertEquals("0", Store.get().user(user.uid).sex);
	}

	@Test
	public void setFirstSignatureAndDescription()
	{
		Store.User user = newUser("mia", "secret2");
		UserActivity profile = openProfile(user);
		edit(profile, R.id.user_info_what_s_up_btn, R.id.user_info_update_whatsupView, "Out sailing");
		waitFor("the signature", () -> "Out sailing".equals(text(profile, R.id.user_info_update_whatsup_text)));
		edit(profile, R.id.user_info_other_captionBtn, R.id.user_info_update_othercaptionView, "Likes boats");
		waitFor("the description", () -> "Likes boats".equals(text(profile, R.id.user_info_update_othercaption_text)));
		assertEquals("Out sailing", Store.get().user(user.uid).whatsUp);
		assertEquals("Likes boats", Store.get().user(user.uid).userDesc);
	}

	@Test
	public void setFirstBirthday()
	{
		Store.User user = newUser("noah", "secret3");
		// A null birthday makes this the first time the user sets one.
		user.birthday = null;
		UserActivity profile = openProfile(user);
		profile.findViewById(R.id.user_info_birthday_btn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at zero, so month 5 is shown and stored as 06 in the text
		// below.
		picker.updateDate(1995, 5, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The screen shows the birthday as year-month-day with two-digit month and day.
		waitFor("the birthday", () -> "1995-06-20".equals(text(profile, R.id.user_info_birthday_text)));
		assertEquals("1995-06-20", Store.get().user(user.uid).birthday);
	}

	@Test
	public void changePassword()
	{
		Store.User user = newUser("olga", "secret4");
		UserActivity profile = openProfile(user);
		profile.findViewById(R.id.user_info_update_psw_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.user_info_update_user_psw_old_psw)).setText("secret4");
		((TextView) dialog.findViewById(R.id.user_info_update_user_psw_new_psw)).setText("better4");
		((TextView) dialog.findViewById(R.id.user_info_update_user_psw_repeat_new_psw)).setText("better4");
		// The new password is typed twice and matches, so only the current password is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor("the new password", () -> "better4".equals(Store.get().user(user.uid).psw));
	}

	@Test
	public void changeThenViewAvatar() throws Exception
	{
		Store.User user = newUser("pete", "secret5");
		UserActivity profile = openProfile(user);
		// A real PNG is written to the cache directory so the picked Uri points to a decodable
		// image.
		File pic = new File(profile.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(pic))
		{
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A long press on the avatar starts a picker for a result; a short press views the avatar
		// instead.
		profile.findViewById(R.id.main_more_settings_avatarView).performLongClick();
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Feeding the result straight back stands in for the user picking the file.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// The upload finishes when the Store record has an avatar value.
		waitFor("the avatar upload", () -> Store.get().user(user.uid).avatar != null);

		profile.findViewById(R.id.main_more_settings_avatarView).performClick();
		ImageViewActivity view = next(ImageViewActivity.class);
		// The viewer loads the image after it opens, so the test waits until the image view has a
		// drawable.
		waitFor("the avatar shown", () -> ((android.widget.ImageView) view.findViewById(R.id.widget_image_view_imageView)).getDrawable() != null);
	}

	@Test
	public void myPhotosAndVoicesAreListed()
	{
		Store.User user = newUser("quin", "secret6");
		// Adds one record of type 0 with a .jpg name and one of type 1 with a .amr name, both
		// owned by this user.
		for (int type = 0; type < 2; type++)
		{
			Store.Res r = new Store.Res();
			r.id = Store.get().newId(); r.uid = user.uid; r.type = type; r.size = 2048; r.time = Store.date();
			r.fileName = user.uid + (type == 0 ? ".jpg" : ".amr");
			Store.get().resources.add(r);
		}
		UserActivity profile = openProfile(user);
		// The count shows 1 because only the type 0 record is counted as a photo.
		waitFor("the photo count", () -> "1".equals(text(profile, R.id.user_info_photos_count)));

		profile.findViewById(R.id.user_info_photosBtn).performClick();
		PhotosViewActivity photos = next(PhotosViewActivity.class);
		// Each list is loaded after its screen opens, so the test polls its adapter until it holds
		// the one record.
		waitFor("my photo listed", () -> ((ListView) photos.findViewById(R.id.profile_res_list)).getAdapter().getCount() == 1);
		profile.findViewById(R.id.user_info_profilevoicesBtn).performClick();
		PVoiceViewActivity voices = next(PVoiceViewActivity.class);
		waitFor("my voice listed", () -> ((ListView) voices.findViewById(R.id.profile_res_list)).getAdapter().getCount() == 1);
	}
}
