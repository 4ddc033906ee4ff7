/*
 * Preview screen for one or several chosen images; when the user taps send, it processes them and
 * records them as outgoing image messages in the current conversation. In single-image mode,
 * fireOpr recompresses the bitmap at quality 75 or 100 depending on the original checkbox,
 * overwrites the source file and renames it to an MD5-based name. It receives that name through an
 * observer before calling doSendLogic. In multi-image mode, each path is decoded at most 1080x1920
 * and saved under a timestamp name. doSendLogic turns images over 5 MiB into file sends via
 * SendFileProcessor and closes the screen through the static activity field.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.UriToFileHelper;
import com.selsatec.android.widget.ImageViewActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.utils.BitmapUtilts;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

public class PreviewAndSendActivity extends ImageViewActivity{

	private final static String TAG = PreviewAndSendActivity.class.getSimpleName();
	/**
	 * Set to the newest instance in initViews so that the static doSendLogic and its dialog
	 * listener can close the screen.
	 */
	public static Activity activity;
	public boolean isOriginal=false;
	/**
	 * Never reassigned here, so friend, guest and group images are recorded with "0"; the secret
	 * chat branch passes "1" directly.
	 */
	private static String isSecret = "0";


	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.initViews(savedInstanceState);
		activity=this;
		
		// 设置界面标题栏的文字为预览聊天图片时的标题文字
		setTitle($$(R.string.chat_sendpic_preview_and_send_title));
		// 显示界面的功能按钮区布局
		getFunctionBarLayout().setVisibility(View.VISIBLE);
		// 设置界面右上角功能按钮的文字为【发送】及待发送图片数
        getFunctionButton1().setVisibility(View.VISIBLE);
        if (mImagePaths != null) {
            // The button label gets the image count; for example, three selected paths give the
            // label followed by "(3)". Without a path list, one image is assumed.
            getFunctionButton1().setText(getString(R.string.chat_sendpic_image_view_sendpic) + "(" + mImagePaths.size() + ")");
        }else {
            getFunctionButton1().setText(getString(R.string.chat_sendpic_image_view_sendpic) + "(" +  1 + ")");
        }


		// 设置**保存图片**按钮不可见，因为聊天发送的预览时不需要哦^_^
		mBtnSavePicToGalery.setVisibility(View.GONE);
        // Only records the choice; fireOpr reads isOriginal when sending, to pick quality 100
        // instead of 75.
        original.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isOriginal =true;
                }else{
                    isOriginal =false;
                }

            }
        });



	}

    /**
     * Name, not path, of the processed image inside the send-picture directory; it is set by the
     * observer or by the multi-image loop just before doSendLogic reads it.
     */
    private String processedFileName=null;
    private int COMPRESS_QUALITY = 75;
    // 点击“发送”执行
	@Override
	protected void fireOpr()
	{
            // 压缩并重命名成功后，把新的文件名回传过来
            Observer observer = new Observer()
            {
                @Override
                public void update(Observable o, Object arg) {
                    // renameUseMD5 calls this synchronously before decreaseAndRenameSize returns
                    // true, so processedFileName already holds the MD5-based name when doSendLogic
                    // runs.
                    processedFileName=(String)arg;
                    Log.e(TAG, "fireOpr压缩成功: "+processedFileName);


                }
            };
            if (mImagePaths != null) {
                for (int i = 0; i < mImagePaths.size(); i++) {
                    Log.e(TAG, "fireOpr图片选中: "+mImagePaths.get(0) );
                    // A millisecond timestamp plus ".png" names each processed image in
                    // multi-image mode.
                    processedFileName = System.currentTimeMillis()+".png";
                    BitmapUtilts.saveBitmap("test.png",mBmOriginalForView,this);//测试压缩
                    // Decoding within 1080x1920 keeps large photos from being loaded at full
                    // resolution before they are written out.
                    Bitmap decodeUri = BitmapUtilts.decodeUri(this, Uri.fromFile(new File(mImagePaths.get(i))), 1080, 1920);//按最大1080x1920解码压缩
                    BitmapUtilts.saveBitmap(processedFileName,decodeUri,this);
                    Log.e(TAG, "fireOpr: 138上传的预览图"+mBmOriginalForView );
                    String mExData1 = this.mExData1;
                    String mExData2 = this.mExData2;
                    Log.e(TAG, "fireOpr上传图片  146: "+processedFileName+"-----"+mImagePaths.get(i));
                    // mExData1 is passed as the conversation id and mExData2 as the chat type,
                    // matching doSendLogic's toId and usedFor parameters.
                    doSendLogic(this, mExData1, mExData2, processedFileName);
                }
            }else {
                // Quality 75 reduces size unless the user ticked the original option, which keeps
                // quality 100.
                if (!isOriginal) {

                    COMPRESS_QUALITY = 75;
                } else {
                    COMPRESS_QUALITY = 100;
                }
                if (decreaseAndRenameSize(this,mImageDataType, mImageDataSrc, mBmOriginalForView, COMPRESS_QUALITY,observer))
                {
                    String mExData1 = this.mExData1;
                    String mExData2 = this.mExData2;
                    Log.e(TAG, "fireOpr 169 文件替换 图片选中: "+mImageDataSrc );
                    Log.e(TAG, "fireOpr:文件替换 上传的预览图"+mBmOriginalForView );
                    doSendLogic(this, mExData1, mExData2, processedFileName);
                }
                else
                {
                    WidgetUtils.showToast(this, $$(R.string.chat_sendpic_preview_and_send_compressfailed), WidgetUtils.ToastType.WARN);
                    // The screen closes after the warning toast when compression failed; otherwise doSendLogic closes it.
                    this.finish();
                }
            }
	}
	
	/**
	 * 要发送的图片（压缩和重命名已完成后）的实际发送逻辑.
	 * 
	 * @param context 上下文对象
	 * @param toId 会话id
	 * @param usedFor 本次图片发送功能用于什么会话，取值见{@link Const.CHAT_TYPE}
	 * @param processedFileMD5 处理后待发送图片的文件名
	 */
	public static void doSendLogic(Context context, String toId, String usedFor, String processedFileMD5){
	    // fp and _fn are two separate fingerprints given to the image message entity.
	    final String fp = Protocal.genFingerPrint();
		final String _fn = Protocal.genFingerPrint();
		
		// 待发送的这个图片文件的完整存放路径
		File imageFile = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + processedFileMD5);

        // 5 * 1024 * 1024 = 5,242,880 bytes. A larger image is not recorded as an image message.
        // After the user taps OK it goes through SendFileProcessor as a file to the current
        // conversation (usedFor, toId) with isSecret "0". A missing file has length 0 and continues as an
        // image.
        if (imageFile.length()>5*1024*1024){
            //弹窗提示 超过发送大小将转为文件发送
            new AlertDialog.Builder(context)
					.setTitle(R.string.general_tip)
                    .setMessage(R.string.send_image_to_file)
                    .setNegativeButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The oversized image goes through the file pipeline with a null guest
                            // name and secret flag "0", so that pipeline's size and MD5 checks
                            // apply to it.
                            new SendFileProcessor(context,usedFor,toId,null, imageFile.getAbsolutePath(),"0")
                                    .doSend();
                            dialog.dismiss();
                            // The preview closes here because the return below skips the finish at
                            // the end of this method.
                            activity.finish();
                        }
                    }).show();
            return ;
        }
        // ** 将信息直接显示到本地
		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
			ChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_IMAGE(processedFileMD5, fp, _fn, isSecret));
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
			TChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_IMAGE(processedFileMD5, fp, _fn, isSecret));
		else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
			GChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_IMAGE(processedFileMD5, fp, _fn, isSecret));
		else if(Const.CHAT_TYPE_SECRET$CHAT.equals(usedFor))
			SecretDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_IMAGE(processedFileMD5, fp, _fn, "1"));//隐聊

		activity.finish();
	}
	
	/**
	 * 对要发送的图片的质量进行压缩（即降低图片质量），并按MD5重命名.
	 * 
	 * @param context
	 * @param imageDataType 图片数据类型：0表示文件路径，1表示URI
	 * @param imageDataSrc 原始图片路径（即压缩前的图片）
	 * @param bm 原图像Bitmap对象
	 * @param zipLevel 质量压缩的范围是：0-100
	 * @param observer 重命名成功后用于回传新文件名的观察者，可为null
	 * @return true表示压缩成功，否则失败
	 */
	public static boolean decreaseAndRenameSize(Context context,int imageDataType, String imageDataSrc, final Bitmap bm, final int zipLevel,Observer observer)
	{
		boolean success = false;

        // Without a bitmap there is nothing to compress, so the send stops before any file is
        // touched.
        if(bm == null)
            return false;
        // 压缩后直接写回原图片文件
        File saveFile = null;

        try
        {
            // 文件路径
            if(imageDataType == 0)
            {
                saveFile = new File(imageDataSrc);
            }
            // URI
            else if(imageDataType == 1)
            {
                saveFile = UriToFileHelper.uri2File(context, Uri.parse(imageDataSrc));
            }
            else
                Log.w(TAG, "无效的imageDataType="+imageDataType);
                
            if(saveFile != null)
            {
                // The compressed bitmap overwrites the source file itself, so the image data at
                // that location is replaced.
                if (BitmapHelper.saveBitmapToFile(bm, zipLevel, saveFile))
                {
                    Log.d(TAG, "【SendPic】质量压缩完成，压缩质量为："
                                +zipLevel
                                +", 临时文件保存路径是："+saveFile);
                    
                    // 然后对文件名称按照聊天时的规范进行重命名
                    if(renameUseMD5(context, saveFile,observer))
                    {
                        Log.d(TAG, "【SendPic】要发送的图片重命名完成.");
                        success = true;
                    }
                    else
                        Log.e(TAG, "【SendPic】要发送的图片重命名失败！");
                }
                else
                    Log.w(TAG, "【SendPic】质量压缩失败！！！压缩质量为："
                            +zipLevel
                            +", 将要保存路径是："+saveFile);
            }
            else
                Log.e(TAG, "【SendPic】质量压缩时，压缩完成后将要保存的路径居然是null ？！savedPath="+saveFile);
        }
        catch (Exception e)
        {
            Log.e(TAG, "【SendPic】降低图片质量的过程中出错了！", e);
        }
		return success;
	}
	
	/**
	 * 将要发送的图片按MD5重命名成聊天图片命名规范要求的样子.
	 * <P>
	 * 本方法执行成功，则要发送的图片重命名工作即成功完成，新的文件名将通过observer回传.
	 * 
	 * @param context
	 * @param asTempFile 待重命名的文件
	 * @param observer 用于回传新文件名的观察者，可为null
	 * @return true表示成功，否则失败
	 */
	private static boolean renameUseMD5(Context context, File asTempFile, Observer observer)
	{
		boolean ok = false;
		
		try
		{
			// 将压缩好后的这个临时文件数据读取出来
			byte[] tempFileData = FileHelper.readFileWithBytes(asTempFile);
			if(tempFileData != null)
			{
				// 获得压缩好后的临时文件的MD5值
                String tempFileMD5 = getTempFileMD5(tempFileData);
                
                if(tempFileMD5 != null)
                {
                    // 根据规范构造新的文件名称(含扩展名)
                    String imageFileName = SendImageHelper.constructImageFileName(tempFileMD5);
                    
                    // 将临时文件按规范方式命名
                    File newTempFile = null;
                    try
                    {
                        // The new name is placed in the same directory as the compressed file, so
                        // only the name part changes.
                        newTempFile = new File(asTempFile.getParent() + "/" + imageFileName);
                        asTempFile.renameTo(newTempFile);
                        // 重命名完成后把新的文件名回传，以便接下来的发送逻辑可以用到
                        if(observer!=null) {
                            // Only the bare file name is passed on, and the caller later joins it
                            // with the send-picture directory.
                            observer.update(null,newTempFile.getName());
                        }
                        ok = true;
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "【SendPic】将临时文件"+asTempFile+"重命名失败了，上传将不能继续！", e);
                        // 关键操作失败了，删除本次产生的图片
                        try{newTempFile.delete();}catch (Exception ee){}
                    }
                    
                    
                }
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "【SendPic】尝试将图片临时文件数据读取出来时出错了，"+e.getMessage()+"，上传将不能继续！", e);
		}
		// 捕获可能会发生的内存溢出异常（本方法主要使用的是内存，如果内存溢出应该友情提示用户才好）
		catch (OutOfMemoryError e)
		{
			// An out-of-memory failure is also shown to the user, while the other failures here
			// are only logged.
			WidgetUtils.showToast(context, context.getString(R.string.chat_sendpic_preview_and_send_oom), WidgetUtils.ToastType.WARN);
			Log.e(TAG, "【SendPic】将图片文件数据读取到内存时内存溢出了，上传没有继续！", e);
		}
		
		return ok;
	}
	
	/**
	 * 计算临时图片文件的MD5码.
	 * 
	 * @param tempFileData 临时图片文件数据
	 * @return null表示计算失败
	 */
	private static String getTempFileMD5(byte[] tempFileData)
	{
		try
		{
			// Hashes the bytes already in memory instead of reading the file again; any exception
			// gives null, so renaming is skipped.
			return FileHelper.getFileMD5(tempFileData);
		}
		catch (Exception e)
		{
			Log.w(TAG, "【SendPic】计算MD5码时出错了，"+e.getMessage(), e);
		}
		return null;
	}
}
