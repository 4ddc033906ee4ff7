/*
 * Covers the find-friend screen in four flows, each starting from fresh users made by newUser and
 * a login through form(). A uid search must open FriendInfoActivity with the user's photo preview.
 * An unknown mail must lead through a not-found dialog to InviteFriendActivity, whose send puts a
 * mail in the Store outbox. The result list built from the two filter arguments must open the only
 * matching profile. The QR flow decodes my own QR image back to my uid, and feeds a PNG of bob's
 * code to CaptureActivity and its result back to the form. Steps that finish later are polled with
 * waitFor.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.logic.more.MyQRCodeImageActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Find a user by uid or mail, invite an unknown mail, browse by filter, show my QR and scan someone's. */
public class FindFriendFormActivityTest extends JobTestBase
{
	/**
	 * Logs me in with the password every test gives newUser, then builds the find-friend activity
	 * from the intent IntentFactory makes for the logged-in main screen; setup() takes it through
	 * create, start and resume so its views can be clicked at once.
	 */
	private static FindFriendFormActivity form(Store.User me)
	{
		NavigationActivity main = logIn(me, "pw1234");
		return Robolectric.buildActivity(FindFriendFormActivity.class, IntentFactory.createFindFriendIntent(main)).setup().get();
	}

	/**
	 * Uid and mail searches both go through the same strict uid field and search button; what
	 * follows (a profile or a dialog) is left to the caller to await.
	 */
	private static void search(FindFriendFormActivity form, String text)
	{
		((TextView) form.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText(text);
		form.findViewById(R.id.sns_add_friend_form_search_btn).performClick();
	}

	/**
	 * Copies the bitmap's pixels row by row (stride = width) into an int array, turns them into
	 * luminance for ZXing, binarizes them and reads one QR code, returning its text; a bitmap with
	 * no readable code makes QRCodeReader throw instead.
	 */
	private static String decode(Bitmap b) throws Exception
	{
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void findByUidOpensTheProfile()
	{
		Store.User me = newUser("finder", "pw1234"), bob = newUser("bob", "pw1234");
		// A resource row for bob is added straight to the Store with an id from newId, so his
		// profile has a photo to preview.
		Store.Res photo = new Store.Res();
		photo.id = Store.get().newId(); photo.uid = bob.uid; photo.fileName = "bob1.jpg";
		Store.get().resources.add(photo);
		search(form(me), bob.uid);
		FriendInfoActivity info = next(FriendInfoActivity.class);
		assertEquals("bob", ((TextView) info.findViewById(R.id.sns_friend_info_form_nickNameView)).getText().toString());
		// isShown is true only when the view and all its ancestors are visible, so this waits
		// until the preview row is really displayed, not merely inflated.
		waitFor("bob's photo preview", () -> info.findViewById(R.id.sns_friend_list_form_item_photos_preview1View).isShown());
	}

	@Test
	public void unknownMailOffersAnInviteThatIsMailed()
	{
		FindFriendFormActivity form = form(newUser("inviter", "pw1234"));
		// nanoTime makes the address differ on every run, so no user registered earlier can match
		// it.
		search(form, "nobody" + System.nanoTime() + "@mail.example");
		String none = RuntimeEnvironment.getApplication().getString(R.string.sns_find_firend_form_mail_not_exist);
		// getLatestAlertDialog is null until a dialog has been shown, hence the null check before
		// the title is read; the title must equal the not-found string resource.
		waitFor("the not-found dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& none.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The positive button is the choice that leads on: the next step expects
		// InviteFriendActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		InviteFriendActivity invite = next(InviteFriendActivity.class);
		// Nothing is typed into the invite form: the mail is read back from its field, so the
		// searched address is expected to arrive prefilled.
		String mail = ((TextView) invite.findViewById(R.id.sns_invite_friend_form_mailEdit)).getText().toString();
		invite.findViewById(R.id.sns_invite_friend_form_sendBtn).performClick();
		// The invitation must go to that address and its text must contain the inviter's nickname.
		waitFor("the invitation in the outbox", () -> Store.get().outbox.stream().anyMatch(m -> m.to.equals(mail) && m.text.contains("inviter")));
	}

	@Test
	public void browseByOnlineAndSexListsMatchingUsers()
	{
		Store.User me = newUser("browser", "pw1234"), her = newUser("online-she", "pw1234");
		// sex is set on her Store record before the list is requested; the second filter argument
		// "0" matches it.
		her.sex = "0";
		NavigationActivity main = logIn(me, "pw1234");
		Peer peer = new Peer(her);
		FindFriendResultActivity2 result = Robolectric.buildActivity(FindFriendResultActivity2.class,
				IntentFactory.createFriendInfoListIntent(main, "1", "0")).setup().get();
		RecyclerView list = result.findViewById(R.id.sns_friend_list_form_listView);
		// Waiting for a non-empty list and then asserting exactly one row means any second match
		// fails the test.
		waitFor("the result list", () -> list.getAdapter().getItemCount() > 0);
		assertEquals(1, list.getAdapter().getItemCount());

		// A RecyclerView creates no view holders until it is measured and laid out; without these
		// two calls findViewHolderForAdapterPosition(0) returns null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		FriendInfoActivity info = next(FriendInfoActivity.class);
		// The profile shows the uid with the prefix "ID:".
		assertEquals("ID:" + her.uid, ((TextView) info.findViewById(R.id.sns_friend_info_form_uidView)).getText().toString());
		peer.close();
	}

	@Test
	public void myQrShowsMyUidAndScanningOneOpensThatProfile() throws Exception
	{
		Store.User me = newUser("scanner", "pw1234"), bob = newUser("qrbob", "pw1234");
		FindFriendFormActivity form = form(me);

		// Tapping my id opens MyQRCodeImageActivity; the bitmap of its ImageView is decoded and
		// must be exactly my uid.
		form.findViewById(R.id.tvMyId).performClick();
		MyQRCodeImageActivity mine = next(MyQRCodeImageActivity.class);
		assertEquals(me.uid, decode(((BitmapDrawable) ((ImageView) mine.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap()));

		// what the camera sees: bob's QR on his phone
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bob-qr.png");
		// Set bits are drawn black (0) and the rest white (0xFFFFFF), giving a plain 200x200 PNG
		// in the cache dir whose path is later passed to CaptureActivity in EXTRA_IMAGE_PATH.
		BitMatrix qr = new QRCodeWriter().encode(bob.uid, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				img.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
		ImageIO.write(img, "png", png);
		// The camera permission is granted first so the scan tap starts the capture activity for a
		// result, which getNextStartedActivityForResult then picks up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
		form.findViewById(R.id.imgScan).performClick();
		// The test builds CaptureActivity itself from the very intent the form started, adds the
		// image path, and hands the activity's result code and data back to the form through
		// receiveResult, as if it had returned.
		Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity camera = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(scan).putExtra(CaptureActivity.EXTRA_IMAGE_PATH, png.getPath())).setup().get();
		shadowOf(form).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

		// A scanned uid leads to FriendChattingInfo, not FriendInfoActivity as the uid search
		// does; the nickname only has to end with "qrbob", so text before it is allowed.
		FriendChattingInfo info = next(FriendChattingInfo.class);
		assertTrue(((TextView) info.findViewById(R.id.sns_friend_info_form_nickNameView)).getText().toString().endsWith("qrbob"));
	}
}
