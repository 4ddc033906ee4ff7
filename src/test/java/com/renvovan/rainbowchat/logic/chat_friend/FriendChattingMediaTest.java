/*
 * Tests for sending and opening media in alice's chat with bob. Every test starts from the same
 * open chat, with carol as a second friend for contact cards. Outgoing media are checked in two
 * ways: by the content type and body of bob's next type 3 packet (received), and by comparing
 * bytes with the server file store. Incoming media are injected with fromBob and opened with tap.
 * Screens that the chat starts for a result are found with requested, driven as real activities,
 * and their result is handed back with answer.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.BigFileViewerActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.ReceivedFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.GetLocationActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ShortVideoRecordActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;
import com.selsatec.android.shortvideo.ShortVideoPlayerActivity;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Media in a one-to-one chat: images, voice notes, files, short videos, cards and locations. */
public class FriendChattingMediaTest extends JobTestBase
{
	/**
	 * carol is alice's friend but not part of this chat; she is the one person the contact chooser
	 * offers.
	 */
	private Store.User alice, bob, carol;
	private Peer peer;
	private FriendChattingActivity chat;

	@Before
	public void openChat()
	{
		// FileProvider keeps the storage roots it read first; every test here has its own folders
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
		alice = newUser("alice", "pw1234");
		bob = newUser("bob", "pw1234");
		carol = newUser("carol", "pw1234");
		Store.get().makeFriends(alice.uid, bob.uid);
		Store.get().makeFriends(alice.uid, carol.uid);
		logIn(alice, "pw1234");
		peer = new Peer(bob);
		// Each test gets a new chat activity, built after login so it sees the friendships made
		// above.
		chat = Robolectric.buildActivity(FriendChattingActivity.class, IntentFactory.createChatIntent(RuntimeEnvironment.getApplication(), bob.uid)).setup().get();
	}

	@After
	public void closePeer()
	{
		// The peer is created in the @Before method, so it is never null here.
		peer.close();
	}

	/** What the friend's message of this content type carries, after it arrived as chat (3). */
	private MessageHelper.MsgBody5Friend received(int ty)
	{
		// Consumes the next type 3 packet, so two calls in a row read two messages in the order
		// they were sent.
		MessageHelper.MsgBody5Friend got = new Gson().fromJson(peer.await(3), MessageHelper.MsgBody5Friend.class);
		assertEquals(ty, got.getTy());
		return got;
	}

	/** The friend sends content of this type; gives the row it makes in the chat. */
	private Message fromBob(String content, int ty)
	{
		// A new fingerprint per call keeps repeated messages apart.
		peer.send(alice.uid, new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				bob.uid, alice.uid, content, Protocal.genFingerPrint(), System.currentTimeMillis(), ty)), 3);
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		// A one-element array, so the lambda passed to waitFor can hand back the row it found.
		Message[] row = new Message[1];
		waitFor("the friend's message in the chat", () -> {
			// The adapter can hold items that are not Message, hence the instanceof check. The
			// last row of the given type wins, so a test should send each type only once.
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i) instanceof Message && ((Message) list.getAdapter().getItem(i)).getMsgType() == ty)
					row[0] = (Message) list.getAdapter().getItem(i);
			return row[0] != null;
		});
		return row[0];
	}

	/** The question the app shows now (a dialog with buttons, not a progress spinner). */
	private static AlertDialog question()
	{
		AlertDialog shown = null;
		// Walks every dialog ever shown and keeps the last one still showing. ProgressDialog is a
		// subclass of AlertDialog, so spinners are left out. Returns null when no such dialog is
		// open.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog))
				shown = (AlertDialog) d;
		return shown;
	}

	/** Opens the chat's "+" panel and taps the function with this label. */
	private void plus(int label)
	{
		chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
		GridView grid = chat.findViewById(R.id.chatting_plus_functions_gridview_id);
		// Each grid cell is built through getView to read its label. There is no break, so every
		// cell with a matching label is clicked.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (chat.getString(label).equals(((TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.chatting_plus_functions_gridview_item_nameView)).getText().toString()))
				grid.performItemClick(null, i, i);
	}

	/** The request the chat started for a result to this screen (earlier screens' requests skipped). */
	private ShadowActivity.IntentForResult requested(Class<?> screen)
	{
		ShadowActivity.IntentForResult r;
		// Idling first lets pending startActivityForResult calls run. The loop then drains the
		// queue up to the first request for the wanted class and returns null if there is none, so
		// earlier requests are used up.
		shadowOf(Looper.getMainLooper()).idle();
		do r = shadowOf(chat).getNextStartedActivityForResult();
		while (r != null && (r.intent.getComponent() == null || !r.intent.getComponent().getClassName().equals(screen.getName())));
		return r;
	}

	/** Hands the chat what the screen it started returned, as the system does when that screen ends. */
	private void answer(ShadowActivity.IntentForResult request, Activity done)
	{
		answer(request.requestCode, done);
	}

	private void answer(int requestCode, Activity done)
	{
		// Calls onActivityResult directly with the result code and intent that the finished
		// activity set.
		chat.onActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Taps the chat row that shows this message. */
	private void tap(Message m)
	{
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == m)
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static File picture(String name) throws Exception
	{
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f))
		{
			// A 64 by 48 PNG that gives the image tests real picture bytes.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void sendImage() throws Exception
	{
		chat.findViewById(R.id.chatting_list_view_sendImgBtn).performClick();
		// The image button first asks a question, and only its positive button starts the picker.
		question().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		int request = requested(ImagePickerActivity.class).requestCode;
		File pic = picture("pic.png");
		ArrayList<String> paths = new ArrayList<>();
		paths.add(pic.getPath());
		// what the picker stand-in returns: the paths of the chosen pictures
		chat.onActivityResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, paths));

		String name = received(1).getM();
		// The name the peer received is the file name both on the device and in the server store,
		// and both copies must hold the same bytes.
		assertArrayEquals(Files.readAllBytes(new File(SendImageHelper.getSendPicSavedDirHasSlash(chat) + name).toPath()),
				Files.readAllBytes(Store.get().file("image", name)));
	}

	@Test
	public void viewReceivedImage() throws Exception
	{
		Store.get().putFile("image", "abc.jpg", Files.readAllBytes(picture("abc.jpg").toPath()));
		Message m = fromBob("abc.jpg", 1);
		// The tap is made only after the thumbnail "th_abc.jpg" has been downloaded.
		waitFor("the thumbnail download", () -> new File(SendImageHelper.getSendPicSavedDirHasSlash(chat) + "th_abc.jpg").exists());
		tap(m);
		Dialog viewer = ShadowDialog.getLatestDialog();
		// The viewer is a plain Dialog, not an AlertDialog, which tells it apart from the
		// questions.
		assertTrue(viewer.isShowing() && !(viewer instanceof AlertDialog));
	}

	/** The phone's microphone: what was recorded is in the output file when recording stops. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder
	{
		/**
		 * volatile, because the test thread polls this flag while recording may start and stop on
		 * another thread.
		 */
		static volatile boolean on;

		@Implementation
		protected void start()
		{
			super.start();
			on = true;
		}

		@Implementation
		protected void stop()
		{
			super.stop();
			on = false;
			// Writing fixed bytes on stop gives the upload content that the test can compare byte
			// for byte.
			try { Files.write(new File(getOutputPath()).toPath(), "#!AMR\nvoice".getBytes()); }
			catch (IOException e) { throw new RuntimeException(e); }
		}
	}

	private static MotionEvent touch(int action)
	{
		// Down time and event time are both now, at (10, 10) inside the hold button, with no meta
		// state.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
	}

	@Test
	@Config(shadows = Mic.class)
	public void sendVoice() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		// The voice button swaps the keyboard row for the hold-to-talk button, which must be
		// visible before it takes touches.
		chat.findViewById(R.id.chatting_list_view_voiceRecordBtn).performClick();
		View hold = chat.findViewById(R.id.btn_voice);
		assertTrue(hold.isShown());
		hold.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		waitFor("the microphone", () -> Mic.on);
		long from = System.currentTimeMillis();
		// Holding for just over 1100 ms gives a recording whose duration, read back from the file
		// name, is 1 second.
		waitFor("a second's speech", () -> System.currentTimeMillis() - from > 1100);
		hold.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));

		String name = received(2).getM();
		assertEquals(1, SendVoiceHelper.getDurationFromVoiceFileName(name));
		assertArrayEquals("#!AMR\nvoice".getBytes(), Files.readAllBytes(Store.get().file("voice", name)));
	}

	@Test
	public void playReceivedVoice() throws Exception
	{
		Store.get().putFile("voice", "2000_abc.amr", "#!AMR\nhi".getBytes());
		MediaPlayer[] player = new MediaPlayer[1];
		// Every source reports a 2000 ms duration with no preparation delay, so the player can
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Message m = fromBob("2000_abc.amr", 2);
		// Registered after the row exists, so player[0] captures the player created by the tap.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		tap(m);
		waitFor("the voice note to play", () -> player[0] != null && player[0].isPlaying());
		// Playing first downloads the note into the voice folder under its own name.
		assertArrayEquals("#!AMR\nhi".getBytes(), Files.readAllBytes(new File(SendVoiceHelper.getSendVoiceSavedDirHasSlash(chat) + "2000_abc.amr").toPath()));
	}

	@Test
	public void sendFile() throws Exception
	{
		File doc = new File(Environment.getExternalStorageDirectory(), "report.txt");
		Files.write(doc.toPath(), "quarterly figures".getBytes());
		plus(R.string.chat_menu_file);
		ShadowActivity.IntentForResult request = requested(SendFileHelper.FileChooserActivity.class);
		Activity chooser = Robolectric.buildActivity(SendFileHelper.FileChooserActivity.class, request.intent).setup().get();
		// The chooser's content view has the file ListView as its first child, and its adapter
		// holds file names.
		ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		files.performItemClick(null, ((ArrayAdapter<String>) files.getAdapter()).getPosition("report.txt"), 0);
		answer(request, chooser);

		FileMeta sent = FileMeta.fromJSON(received(5).getM());
		assertEquals("report.txt", sent.getFileName());
		assertArrayEquals("quarterly figures".getBytes(), Files.readAllBytes(Store.get().file("bigfile", sent.getFileName())));
	}

	/** A received file, half of it left by a download paused earlier: the viewer resumes, then opens it. */
	@Test
	public void downloadAndOpenReceivedFile() throws Exception
	{
		byte[] data = "minutes of the meeting".getBytes();
		Store.get().putFile("bigfile", "minutes.txt", data);
		File local = new File(ReceivedFileHelper.getReceivedFileSavedDirHasSlash(), "minutes.txt");
		local.getParentFile().mkdirs();
		// Only the first 8 bytes are on disk, as if an earlier download had stopped; the full
		// length goes in the FileMeta.
		Files.write(local.toPath(), Arrays.copyOf(data, 8));
		tap(fromBob(new Gson().toJson(new FileMeta("minutes.txt", "md5-minutes", data.length, null)), 5));

		BigFileViewerActivity viewer = next(BigFileViewerActivity.class);
		Button opr = viewer.findViewById(R.id.big_file_viewer_activity_oprBtn);
		opr.performClick();
		// Right after the first click, the button offers to pause, which shows the download is
		// running.
		assertEquals(viewer.getString(R.string.Pause_download), opr.getText().toString());
		waitFor("the download", () -> opr.getText().toString().equals(viewer.getString(R.string.open_files)));
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));
		opr.performClick();
		Intent open;
		// Skips the viewer's other started intents up to the first ACTION_VIEW, which must carry
		// the text/plain type for a .txt file.
		do open = shadowOf(viewer).getNextStartedActivity();
		while (open != null && !Intent.ACTION_VIEW.equals(open.getAction()));
		assertEquals("text/plain", open.getType());
	}

	@Test
	public void sendShortVideo() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
		plus(R.string.shortvideo);
		ShadowActivity.IntentForResult request = requested(ShortVideoRecordActivity.class);
		Activity recorder = Robolectric.buildActivity(ShortVideoRecordActivity.class, request.intent).setup().get();
		// the camera records into the file the recorder asked for
		Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The clip must sit in the received-video folder under the file name that the camera was
		// told to write to.
		File clip = new File(ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash(), out.getLastPathSegment());
		Files.write(clip.toPath(), "mp4 clip".getBytes());
		// A 3000 ms duration is registered for the clip's path, so the recorder can read a length
		// for it.
		ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		// The camera's result goes back to the recorder, and then the recorder's result goes to
		// the chat; the chat then asks for confirmation.
		shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, new Intent());
		answer(request, recorder);
		question().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		FileMeta sent = FileMeta.fromJSON(received(6).getM());
		assertArrayEquals("mp4 clip".getBytes(), Files.readAllBytes(Store.get().file("video", sent.getFileName())));
	}

	@Test
	public void playReceivedShortVideo()
	{
		Store.get().putFile("video", "clip.mp4", "mp4 clip".getBytes());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The size 8 matches the 8 bytes of "mp4 clip" in the store.
		tap(fromBob(new Gson().toJson(new FileMeta("clip.mp4", "md5-clip", 8, null)), 6));
		ShortVideoPlayerActivity player = next(ShortVideoPlayerActivity.class);
		View video = player.findViewById(R.id.common_short_video_player_ac_viewVideoFL);
		waitFor("the video to play", () -> video.getVisibility() == View.VISIBLE);
		// The clip was downloaded to the received-video folder before it played.
		assertTrue(new File(ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash(), "clip.mp4").exists());
	}

	@Test
	public void sendContactCard()
	{
		plus(R.string.chat_menu_card);
		ShadowActivity.IntentForResult request = requested(UserChooseActivity.class);
		Activity chooser = Robolectric.buildActivity(UserChooseActivity.class, request.intent).setup().get();
		ListView friends = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		// Only one friend is offered, and selecting it yields carol's uid, so bob is not in the
		// list.
		assertEquals(1, friends.getAdapter().getCount());
		friends.performItemClick(null, 0, 0);
		answer(request, chooser);
		AlertDialog confirm = question();
		((EditText) confirm.findViewById(R.id.user_choose_confirm_toSayView)).setText("meet carol");
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(carol.uid, ContactMeta.fromJSON(received(7).getM()).getUid());
		// The card goes out first as type 7, then the words typed in the confirm dialog follow as
		// a plain text message of type 0.
		assertEquals("meet carol", received(0).getM());
	}

	@Test
	public void openReceivedContactCard()
	{
		tap(fromBob(new Gson().toJson(new ContactMeta(carol.uid, carol.nickname)), 7));
		FriendInfoActivity profile = next(FriendInfoActivity.class);
		assertEquals(carol.nickname, ((TextView) profile.findViewById(R.id.sns_friend_info_form_nickNameView)).getText().toString());
	}

	/** The friend chat's "+" panel has no location entry: the picker is started by its IntentFactory intent. */
	@Test
	public void sendLocation() throws Exception
	{
		// The location client reads the position from this property as latitude, longitude, title;
		// it is cleared in finally so other tests start with no position.
		System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "22.54,114.05,Civic Center");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		try
		{
			GetLocationActivity picker = Robolectric.buildActivity(GetLocationActivity.class, IntentFactory.createGetLocationActivityIntent(chat)).setup().get();
			waitFor("the position", () -> ((TextView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString().equals("Civic Center"));
			picker.findViewById(R.id.get_location_sendBtn).performClick();
			// The picker was not started by the chat, so the request code the chat acts on is
			// given directly.
			answer(1012, picker);
		}
		finally
		{
			System.clearProperty(AMapLocationClient.LOCATION_PROPERTY);
		}
		LocationMeta sent = LocationMeta.fromJSON(received(8).getM());
		assertEquals("Civic Center", sent.getLocationTitle());
		assertEquals(114.05, sent.getLongitude(), 0);
		// The map preview is uploaded after the message goes out, under the name the message
		// carries.
		waitFor("the map preview upload", () -> Files.exists(Store.get().file("location", sent.getPrewviewImgFileName())));
	}

	@Test
	public void viewReceivedLocation() throws Exception
	{
		Store.get().putFile("location", "map1.jpg", Files.readAllBytes(picture("map1.jpg").toPath()));
		LocationMeta at = new LocationMeta();
		at.setLocationTitle("Harbour");
		at.setLatitude(22.3);
		at.setLongitude(114.2);
		at.setPrewviewImgFileName("map1.jpg");
		tap(fromBob(new Gson().toJson(at), 8));
		ViewLocationActivity view = next(ViewLocationActivity.class);
		ViewGroup screen = (ViewGroup) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		// The screen's first child is the title text and the second is the map preview.
		assertTrue(((TextView) screen.getChildAt(0)).getText().toString().startsWith("Harbour"));
		ImageView map = (ImageView) screen.getChildAt(1);
		// The preview counts as shown once the image view holds a bitmap, which happens after it
		// is downloaded from the store.
		waitFor("the map preview", () -> map.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	@Config(shadows = Mic.class)
	public void tooShortVoiceIsNotSent()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		chat.findViewById(R.id.chatting_list_view_voiceRecordBtn).performClick();
		View hold = chat.findViewById(R.id.btn_voice);
		hold.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		waitFor("the microphone", () -> Mic.on);
		// Releasing right after the microphone starts gives a recording too short to send, which
		// shows a toast.
		hold.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertEquals(chat.getString(R.string.chat_sendvoice_voice_is_small), ShadowToast.getTextOfLatestToast());
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertFalse(list.getAdapter().getItem(i) instanceof Message);
	}

	@Test
	public void noPositionSendsNoLocation()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		GetLocationActivity picker = Robolectric.buildActivity(GetLocationActivity.class, IntentFactory.createGetLocationActivityIntent(chat)).setup().get();
		// With no position property set, the picker shows the location error toast for code 13.
		waitFor("the location error", () -> LocationUtils.getLocationErrorDesc(13).equals(ShadowToast.getTextOfLatestToast()));
		picker.findViewById(R.id.get_location_sendBtn).performClick();
		answer(1012, picker);
		// Sending with no position gives a question with the empty-location message instead of a
		// chat message.
		assertEquals(chat.getString(R.string.get_location_is_null), shadowOf(question()).getMessage().toString());
	}

	@Test
	public void cardOfAnUnknownUser()
	{
		// The uid "999999" belongs to no user in the store, so the lookup after the tap answers
		// with the not-found tip.
		tap(fromBob(new Gson().toJson(new ContactMeta("999999", "nobody")), 7));
		waitFor("the lookup's answer", () -> question() != null && chat.getString(R.string.sns_find_firend_form_uid_not_exist_tip).equals(shadowOf(question()).getMessage().toString()));
	}
}
