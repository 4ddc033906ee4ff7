/*
 * Lets a chat screen send pictures. showChoice opens a dialog that leads either to the
 * multi-select picker or to the system camera, and the hosting activity must forward its
 * onActivityResult to onParantActivityResult. Each returned image goes through processAndSend,
 * which decodes it, compresses it into the send directory and receives the final file name through
 * an Observer callback. doSendLogic then stores an outgoing image message with the data helper for
 * the conversation type. photoFile is the only state carried from the camera launch to its result.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lcw.library.imagepicker.ImagePicker;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.utils.BitmapUtilts;
import com.renvovan.rainbowchat.utils.GlideLoader;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面中发送图片的封装：从相册选图（请求码1001）或拍照（请求码1002），
 * 压缩并按MD5重命名到待发图片目录后作为图片消息显示到本地，上传和发出由聊天列表完成。
 */
public class SendImageWrapper
{
	private static final String TAG = SendImageWrapper.class.getSimpleName();
	/**
	 * Request codes that the hosting activity hands back through onParantActivityResult. Routing
	 * depends on them, so they must differ from any other request codes that activity uses.
	 */
	public static final int REQUEST_CODE_CHOOSE = 1001;
	public static final int REQUEST_CODE_TAKE_PHOTO = 1002;

	private Activity parentActivity = null;
	private String toId = null;
	/**
	 * Conversation type, compared against the Const chat types in doSendLogic. A value that
	 * matches none of them makes every send do nothing.
	 */
	private String usedFor = null;
	/** 拍照时照片的临时文件 */
	private File photoFile = null;

	/**
	 * @param parentView 所在界面的根布局（与原接口保持一致，当前未使用）
	 * @param usedFor 会话类型，取值见{@link Const}
	 */
	public SendImageWrapper(Activity parentActivity, View parentView, String toId, String usedFor)
	{
		this.parentActivity = parentActivity;
		this.toId = toId;
		this.usedFor = usedFor;
	}

	/** 让用户选择“相册”或“拍照” */
	public void showChoice()
	{
		new AlertDialog.Builder(parentActivity)
			.setTitle(R.string.chat_sendpic_preview_and_send_title)
			.setPositiveButton(R.string.chat_menu_picture, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { doChoosePhoto(); }
			})
			.setNeutralButton(R.string.chat_menu_photo, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { doTakePhoto(); }
			})
			.setNegativeButton(R.string.general_cancel, null)
			.show();
	}

	public void doChoosePhoto()
	{
		// Allows up to 9 images and no video, with a camera tile inside the picker. The chosen
		// paths come back in the result under ImagePicker.EXTRA_SELECT_IMAGES.
		ImagePicker.getInstance()
			.setTitle(" ")
			.showCamera(true)
			.showImage(true)
			.showVideo(false)
			.setSingleType(true)
			.setMaxCount(9)
			.setImageLoader(new GlideLoader())
			.start(parentActivity, REQUEST_CODE_CHOOSE);
	}

	public void doTakePhoto()
	{
		// The photo goes straight into the send directory under a timestamped name such as
		// temp_<millis>.jpg. mkdirs makes sure the folder exists before the camera app writes to
		// it.
		File dir = new File(SendImageHelper.getSendPicSavedDir(parentActivity));
		dir.mkdirs();
		photoFile = new File(dir, "temp_" + System.currentTimeMillis() + ".jpg");
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes through a FileProvider content URI. The write-permission flag lets the
		// camera app open that URI.
		it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(parentActivity, "com.gxapp.hello.provider", photoFile));
		it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		parentActivity.startActivityForResult(it, REQUEST_CODE_TAKE_PHOTO);
	}

	/** 由所在界面的onActivityResult转过来 */
	public void onParantActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored for both request codes, and photoFile keeps its
		// old value.
		if(resultCode != Activity.RESULT_OK)
			return;
		// Each selected path is processed and sent on its own, so picking 9 images gives 9
		// separate messages. A compression failure on one of them only shows a toast and moves on
		// to the next.
		if(requestCode == REQUEST_CODE_CHOOSE && data != null)
		{
			ArrayList<String> paths = data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
			if(paths != null)
			{
				for(String p : paths)
					processAndSend(Uri.fromFile(new File(p)));
			}
		}
		else if(requestCode == REQUEST_CODE_TAKE_PHOTO && photoFile != null && photoFile.exists())
		{
			processAndSend(Uri.fromFile(photoFile));
		}
	}

	/**
	 * 解码（最大1080x1920）、质量压缩到待发图片目录并按MD5重命名后发送.
	 */
	private void processAndSend(Uri src)
	{
		// The image is decoded within 1080x1920 before compression. The temp name only feeds the
		// compression step, and the final name comes back through the Observer.
		Bitmap bm = BitmapUtilts.decodeUri(parentActivity, src, 1080, 1920);
		File dir = new File(SendImageHelper.getSendPicSavedDir(parentActivity));
		dir.mkdirs();
		File tmp = new File(dir, "temp_" + System.currentTimeMillis() + ".jpg");
		// The one-element array lets the anonymous Observer hand back the final name. The array is
		// read right after decreaseAndRenameSize returns, so a callback that fires later leaves it
		// null and the image counts as failed.
		final String[] fileName = new String[1];
		Observer o = new Observer() {
			@Override
			public void update(Observable observable, Object arg) {
				fileName[0] = (String) arg;
			}
		};
		// Sending needs both a true result and a received name. 75 is the quality passed to the
		// compression step.
		if(PreviewAndSendActivity.decreaseAndRenameSize(parentActivity, 0, tmp.getAbsolutePath(), bm, 75, o) && fileName[0] != null)
			doSendLogic(parentActivity, toId, usedFor, fileName[0]);
		else
		{
			Log.w(TAG, "图片处理失败：" + src);
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendpic_preview_and_send_compressfailed), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 发送已放在待发图片目录中的图片：作为待上传的图片消息放到本地会话中，
	 * 聊天列表显示它时即上传并发出（重发也走这里）.
	 *
	 * @param fileName 待发图片目录中的文件名
	 */
	public static void doSendLogic(Context context, String toId, String usedFor, String fileName)
	{
		// Both fingerprints are generated fresh on every call, so a resend through this method
		// builds a new message instead of reusing the old fingerprints. Nothing is sent over the
		// network here; the message is only stored locally.
		Message m = MessageExt.createChatMsgEntity_OUTGO_IMAGE(fileName, Protocal.genFingerPrint(), Protocal.genFingerPrint(), "0");
		// usedFor picks exactly one data helper. An unknown type drops the message without any
		// error.
		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
			ChatDataHelper.addChatMessageData_outgoing(context, toId, m);
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
			TChatDataHelper.addChatMessageData_outgoing(context, toId, m);
		else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
			GChatDataHelper.addChatMessageData_outgoing(context, toId, m);
		else if(Const.CHAT_TYPE_SECRET$CHAT.equals(usedFor))
			SecretDataHelper.addChatMessageData_outgoing(context, toId, m);
	}
}
