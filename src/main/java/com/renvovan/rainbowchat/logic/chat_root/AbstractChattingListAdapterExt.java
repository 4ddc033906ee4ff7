/*
 * Static helpers that a chat-message list adapter uses to build and fill each row. The flow is:
 * inflate a left or right layout for a message type code, then fill the view holder's widgets from
 * the message text for that subtype. For uploads, the helpers read a secondary send status on the
 * Message (0 unset, 1 pending, 2 sending, 3 done, 4 failed) and show or hide progress views to
 * match. Images load through an AsyncBitmapLoader: a cached bitmap is shown at once, otherwise a
 * placeholder, and a callback later swaps in the real bitmap and calls notifyDataSetChanged() on
 * the adapter so the row redraws.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.AsyncBitmapLoader2;
import com.selsatec.android.x.RoundedBitmapDrawableUtility;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.EmojiUtil;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天消息列表Adapter的公共辅助方法。
 */
public class AbstractChattingListAdapterExt {
    /**
     * Log tag shared by every Log call in this class, taken from the simple class name.
     */
    private final static String TAG = AbstractChattingListAdapterExt.class.getSimpleName();

    /**
     * Picks the row layout from the message type code and the side. For example, type 5 with
     * isRightMode true inflates chatting_list_item_right_file. Inflating with a null root gives a
     * detached view whose root layout params are not applied to any parent. Returns null for an
     * unknown type or when inflation throws, so callers must handle null.
     */
    static View inflateChattingListItemView(LayoutInflater inflater, int type, boolean isRightMode) {
        try {
            switch (type) {
                // 系统通知类消息
                case 9:
                // Codes 9 and 90 share one system-info layout, which has no left or right variant,
                // so isRightMode is ignored for them.
                case 90:
                    return  inflater.inflate(R.layout.chatting_list_item_systeminfo, null);
                case 1:
                    return  inflater.inflate(isRightMode?R.layout.chatting_list_item_right_image:R.layout.chatting_list_item_left_image, null);
                case 2:
                    return  inflater.inflate(isRightMode?R.layout.chatting_list_item_right_voice:R.layout.chatting_list_item_left_voice, null);
                case 3:
                    return  inflater.inflate(isRightMode?R.layout.chatting_list_item_right_gift4send:R.layout.chatting_list_item_left_gift4send, null);
                case 4:
                    return  inflater.inflate(isRightMode?R.layout.chatting_list_item_right_gift4get:R.layout.chatting_list_item_left_gift4get, null);
                case 5:
                    return  inflater.inflate(isRightMode?R.layout.chatting_list_item_right_file:R.layout.chatting_list_item_left_file, null);
                case 6:
                    return  inflater.inflate(isRightMode?R.layout.chatting_list_item_right_shortvideo:R.layout.chatting_list_item_left_shortvideo, null);
                case 7:
                    return  inflater.inflate(isRightMode?R.layout.chatting_list_item_right_contact:R.layout.chatting_list_item_left_contact, null);
                case 8:
                    return  inflater.inflate(isRightMode?R.layout.chatting_list_item_right_location:R.layout.chatting_list_item_left_location, null);
                case 10:
                    // Type 10 has its own pair of relay layouts, named with the side at the end
                    // instead of before the kind.
                    return  inflater.inflate(isRightMode?R.layout.chatting_list_item_relay_right:R.layout.chatting_list_item_relay_left, null);
                // 文本类消息
                case 0:
                // Five codes (0, 66, 68, 77, 78) all fall back to the plain text bubble layout.
                case 66:
                case 68:
                case 77:
                case 78:
                    return  inflater.inflate(isRightMode?R.layout.chatting_list_item_right:R.layout.chatting_list_item_left, null);
                // An unrecognised type yields no view instead of a default layout.
                default:
                    return null;
            }
        } catch (Exception e) {
            // Any inflation failure is only logged as a warning, and control falls through to the
            // null return below.
            Log.w(TAG ,e);
        }
        return null;
    }

    /**
     * 发送图片、语音两种类型消息时，因都有服务器上传处理过程，因此本方法被用来负责处理这两种类型消息二次发送状态在界面上的正确显示.
     *
     * @param tvSendstatusSencondaryLayout   二次发送状态动画背景
     * @param tvSendstatusSencondaryHintView 二次发送状态提示文字
     */
    static void processImageOrVoiceMessageOfSentForGetView(Context context, Message entity
            , View tvSendstatusSencondaryLayout, TextView tvSendstatusSencondaryHintView, Observer observerForImageAndVoiceUploadProcessOK, int subType) {
        // Renders the upload stage of an image or voice message and, in the pending stage, starts
        // the upload. The casts to Activity mean context must be an Activity, or a
        // ClassCastException is thrown. While the status stays 1, every render of the row calls
        // the upload helper again. Once processing() moves the status to 2, later renders take
        // case 2 and only show the sending hint.
        switch (entity.getSendStatusSecondary()) {
            // Secondary（二次阶段）未设置
            case 0:
                // Hides the progress views; the hint text is left as it is because the helper
                // passes a null hint.
                setVisibleForImageAndVoiceMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView, false, (Activity) context);
                break;
            // Secondary（二次阶段）处于等待状态
            case 1:
                // Shows the pending hint right away in the calling thread, before the upload is
                // requested.
                setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_pending));

                // 处于等待上传状态时，开始上传文件到服务器
                final String imageOrVoiceFileName = entity.getText();
                // The fingerprint is captured here so the success callback can report it together
                // with the file name.
                final String fingerPring = entity.getFingerPrintOfProtocal();
                // With no file name, the pending hint stays on screen but no upload is started.
                if (imageOrVoiceFileName != null) {
                    // The callbacks change the Message entity in place and update the views
                    // captured at this render, so the shown state and the stored state move
                    // together.
                    Message.SendStatusSecondaryResult sendStatusSecondaryResult = new Message.SendStatusSecondaryResult() {
                        @Override
                        public void processing() {
                            // 正在上传时二次发送状态改成正在发送状态
                            entity.setSendStatusSecondary(2);
                            // 提示文本变成正在发送...
                            setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
                        }

                        // On success the status becomes 3. The progress views are hidden through
                        // runOnUiThread because the callback may arrive off the UI thread.
                        @Override
                        public void processOk() {
                            // 改变二次发送状态OK
                            entity.setSendStatusSecondary(3);
                            // 上传成功后隐藏二次发送状态的显示
                            setVisibleForImageAndVoiceMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView, false, (Activity) context);

                            // 通知上传成功的回调observer
                            if (observerForImageAndVoiceUploadProcessOK != null) {
                                // The observer gets a null Observable and a two-element array:
                                // index 0 is the file name and index 1 is the protocol
                                // fingerprint.
                                observerForImageAndVoiceUploadProcessOK.update(null, new Object[]{
                                        imageOrVoiceFileName,
                                        fingerPring});
                            }
                        }

                        // On failure both the secondary status (4) and the main send status (2)
                        // are set. No view is touched here, so the failed hint only appears on the
                        // next render.
                        @Override
                        public void processFaild() {
                            // 改变二次发送状态为失败
                            entity.setSendStatusSecondary(4);

                            // 同时将本条消息的【发送状态】标识改为【已失败】
                            entity.setSendStatus(2);
                        }
                    };

                    // 上传图片
                    if (subType == 1) {
                        // Logged at error level even though it only records the start of an image
                        // upload.
                        Log.e(TAG, "fireOpr: 上传图片到服务器数据----" + sendStatusSecondaryResult);
                        // subType 1 sends the file name to the image upload helper; the last
                        // argument is passed as false.
                        SendImageHelper.processImageUpload(context, imageOrVoiceFileName, sendStatusSecondaryResult, false);
                    }
                    // 上传语音
                    else if (subType == 2) {
                        // subType 2 goes to the voice upload helper. Any other subType builds the
                        // callbacks but starts no upload.
                        SendVoiceHelper.processVoiceUpload(context, imageOrVoiceFileName, sendStatusSecondaryResult, false);
                    }
                }
                break;
            // Secondary（二次阶段）处理正在继续中
            case 2:
                // 提示文本变成正在发送...
                setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
                // Shows the "sending" hint without starting anything, because an upload is already
                // under way.
                break;
            // Secondary（二次阶段）上传成功
            case 3:
                // A finished upload hides the progress views through the UI-thread variant.
                setVisibleForImageAndVoiceMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView, false, (Activity) context);
                break;
            // Secondary（二次阶段）因各种原因失败了
            case 4:
                // 提示文本变成发送失败
                setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_faild));
                // Status 4 keeps the layout visible with the failed hint; the upload is not
                // retried from here.
                break;
            default:
                break;
        }
    }


    /**
     * 发送大文件类型消息时，因会有服务器上传处理过程，因此本方法被用来负责处理此类型消息二次发送
     * 状态在界面上的正确显示.
     *
     */
    static void processBigFileMessageOfSentForGetView(Message entity, ChattingListViewHolder chattingListViewHolder) {
        // Shows the upload progress bar for a large file message. Progress is read from the
        // entity, so another party must update it during upload. The stored progress is reset to 0
        // on the unset and done states so it starts from zero next time. The holder fields used
        // here must exist in the file row layout.
        switch (entity.getSendStatusSecondary()) {
            // Secondary（二次阶段）未设置
            case 0:
                chattingListViewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                entity.setSendStatusSecondaryProgress(0);
                break;
            // Secondary（二次阶段）处于等待状态
            case 1:
                chattingListViewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
                // Pending shows the layout but leaves the bar's current value untouched.
                break;
            // Secondary（二次阶段）处理正在继续中
            case 2:
                chattingListViewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
                chattingListViewHolder.evProgressBar.setProgress(entity.getSendStatusSecondaryProgress());
                break;
            // Secondary（二次阶段）上传成功
            case 3:
                // The final progress value is pushed to the bar before the layout is hidden and
                // the stored value is cleared.
                chattingListViewHolder.evProgressBar.setProgress(entity.getSendStatusSecondaryProgress());
                chattingListViewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                entity.setSendStatusSecondaryProgress(0);
                break;
            // Secondary（二次阶段）因各种原因失败了
            case 4:
                chattingListViewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                // On failure the progress layout is simply hidden; no failure text is shown by
                // this method.
                break;
            default:
                break;
        }
    }
    /**
     * 发送小视频类型消息时，因有服务器上传处理过程，因此本方法被用来负责处理此类型消息二次发送
     * 状态在界面上的正确显示.
     *
     */
    static void processShortVideoMessageOfSentForGetView(Message entity, ChattingListViewHolder chattingListViewHolder) {
        // Shows upload progress for a short video as text instead of a bar. For example, a stored
        // progress of 45 displays "%45", and pending shows "%0". Unset and done share one branch
        // that hides the layout and clears the text.
        switch (entity.getSendStatusSecondary()) {
            // Secondary（二次阶段）未设置或上传成功
            case 0:
            case 3:
                chattingListViewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                chattingListViewHolder.evSendstatusSencondaryHintView.setText("");
                break;
            // Secondary（二次阶段）处于等待状态
            case 1:
                chattingListViewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
                chattingListViewHolder.evSendstatusSencondaryHintView.setText("%0");
                break;
            // Secondary（二次阶段）处理正在继续中
            case 2:
                chattingListViewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
                chattingListViewHolder.evSendstatusSencondaryHintView.setText("%" + entity.getSendStatusSecondaryProgress());
                break;
            // Secondary（二次阶段）因各种原因失败了
            case 4:
                chattingListViewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                // Failure hides the layout but leaves the last percent text in the hint view.
                break;
            default:
                break;
        }
    }

    /**
     * 用于设置发送图片、语音等类型消息时二次发送状态正确显示的方法（在UI线程中执行）。
     *
     * @param layout          二次发送状态动画背景
     * @param hintView        二次发送状态提示文字
     * @param show            是否显示
     * @param uiThreadContext 用于切换到UI线程的Activity
     */
    static void setVisibleForImageAndVoiceMessageSecondaryProgress(final View layout, final TextView hintView, final boolean show, Activity uiThreadContext) {
        // 确保在UI线程中执行
        uiThreadContext.runOnUiThread(new Runnable() {
            // Runs later on the UI thread using the final copies of layout, hintView and show
            // captured above.
            @Override
            public void run() {
                setVisibleForImageMessageSecondaryProgress(layout, hintView, show, null);
            }
        });
    }

    /**
     * Plain visibility and text setter with no thread switch, so the caller must already be on the
     * UI thread. A null view skips the visibility change, and a null hint leaves the text
     * unchanged. For example, show=false with hintStr=null only sets the layout to GONE.
     */
    static void setVisibleForImageMessageSecondaryProgress(View v, TextView hintView, boolean show, String hintStr) {
        if (v != null) {
            if (show)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
        if (hintView != null && hintStr != null)
            hintView.setText(hintStr);
    }

    /**
     * 聊天消息列表中item内容的设置入口方法(需在UI线程中执行)。
     *
     * @param context
     * @param listAdapter      回调时需要用来执行notifyDataSetChanged(),否则有可能不能刷新
     * @param holder           viewHoler对像
     * @param message          消息内容
     * @param subType          消息子类型
     * @param asyncImgLoader   用于异步加载图片的类
     * @param isRight          是否是右侧（自己发出的）消息
     */
    static void setChatMessageItemContentValue(final Context context, final BaseAdapter listAdapter, final ChattingListViewHolder holder, String message, int subType, AsyncBitmapLoader asyncImgLoader, boolean isRight) {
        // Fills one row from the raw message text according to subType. holder.mvContent is cast
        // to ImageView for images and gifts and to TextView for the others, so the holder must
        // come from the layout chosen for the same code. For file, short video, location and
        // contact rows, the text is JSON parsed into a meta object, and a parse that returns null
        // leaves the row unfilled.
        switch (subType) {
            // 图片消息项的UI内容设置
            case 1: {
                // A null image name leaves the image view as it is.
                if (message != null) {
                    // Own images are looked up only locally, so no download URL is given on this
                    // side.
                    if(isRight){
                        // 如果本地原图已经存在则显示原图，否则显示缩略图
                        File localImageFile = null;
                        // Builds the local path by joining the send-pic directory, which already
                        // ends with a slash, to the message file name.
                        localImageFile = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + message);
                        // The original is shown when it exists on disk. Otherwise the
                        // "th_"-prefixed thumbnail name is used, so "a.jpg" becomes "th_a.jpg".
                        if (localImageFile.exists()) {
                            AbstractChattingListAdapterExt.loadImageForMessage(context, listAdapter,  (ImageView) holder.mvContent, null, message, asyncImgLoader);
                        } else {
                            AbstractChattingListAdapterExt.loadImageForMessage(context, listAdapter,  (ImageView) holder.mvContent, null, "th_" + message, asyncImgLoader);
                        }
                    }else {
                        // Received images always use the thumbnail: both the download URL and the
                        // cache name are built from "th_" + message.
                        AbstractChattingListAdapterExt.loadImageForMessage(context, listAdapter, (ImageView) holder.mvContent, SendImageHelper.getImageDownloadURL(context, "th_" + message, false), "th_" + message, asyncImgLoader);
                    }
                }
                break;
            }
            // 语音消息项的UI内容设置
            case 2: {
                if (message != null) {
                    // The voice length is derived from the file name and shown with two
                    // apostrophes; a duration of 5 shows as 5''.
                    int duration = SendVoiceHelper.getDurationFromVoiceFileName(message);
                    ((TextView) holder.mvContent).setText("" + duration + "''");
                }
                break;
            }
            // 礼物[发送]消息项的UI内容设置
            case 3: {
                // 礼物提供者对象
                final GiftsProvider gp = GiftsProvider.getIntance();
                // 获得礼物元数据对象
                GiftsMeta gm = gp.getGiftsMeta(false);
                // 如果礼物元数据对象已经加载
                if (gm.isHasLoaded()) {
                    // A gift name that is not in loaded metadata leaves the row unchanged. getGift
                    // is called again for the drawable and again for the price.
                    if (gm.getGift(message) != null) {
                        // 显示礼物图片
                        GiftsMeta.showGiftDrawable(context, (ImageView) holder.mvContent, gm.getGift(message).getRes_drawable_id());
                        // 显示礼物价格
                        if (holder.evPriceForSendView != null)
                            holder.evPriceForSendView.setText(String.valueOf(gm.getGift(message).getPrice()));
                    }
                } else {
                    // The message parameter is copied into a final local so the anonymous Observer
                    // can capture it.
                    final String giftIdent = message;
                    // 异步加载礼物数据并显示
                    new GiftsProvider.LoadGiftsMetaAsyncTask(context).setShowProgress(false).execute(
                            gm
                            , new Observer() {
                                // Runs when the async metadata load finishes. Only the gift image
                                // is set on this path, not the price view.
                                @Override
                                public void update(Observable observable, Object data) {
                                    // 获取到本次异步加载礼物下载结果对象
                                    GiftsMeta gm = (GiftsMeta) data;
                                    // 获得该礼物
                                    Gift g = gm.getGift(giftIdent);
                                    if (g != null) {
                                        // 显示礼物图片
                                        GiftsMeta.showGiftDrawable(context, (ImageView) holder.mvContent, g.getRes_drawable_id());
                                    } else
                                        Log.w(TAG, "gm.getGift(giftIdent) is null!!!!");
                                }
                            });
                }

                break;
            }
            // 礼物[接收]消息项的UI内容设置
            case 4: {
                // 礼物提供者对象
                final GiftsProvider gp = GiftsProvider.getIntance();
                // 获得礼物元数据对象
                GiftsMeta gm = gp.getGiftsMeta(false);
                // 如果礼物元数据对象已经加载
                if (gm.isHasLoaded()) {
                    // The received-gift branch mirrors the sent one but shows the gift's dialogue
                    // text instead of its price.
                    if (gm.getGift(message) != null) {
                        // 显示礼物图片
                        GiftsMeta.showGiftDrawable(context, (ImageView) holder.mvContent, gm.getGift(message).getRes_drawable_id());
                        // 显示礼物描述语
                        if (holder.evDialogueForGiftView != null)
                            holder.evDialogueForGiftView.setText(gm.getGift(message).getRes_dialogue());
                    }
                } else {
                    // The final copy lets the Observer below look up the same gift identifier
                    // after loading.
                    final String giftIdent = message;
                    // 异步加载礼物数据并显示
                    new GiftsProvider.LoadGiftsMetaAsyncTask(context).setShowProgress(false).execute(
                            gm
                            , new Observer() {
                                // In this async path the dialogue text is also set, unlike in the
                                // sent-gift case.
                                @Override
                                public void update(Observable observable, Object data) {
                                    // 获取到本次异步加载礼物下载结果对象
                                    GiftsMeta gm = (GiftsMeta) data;
                                    // 获得该礼物
                                    Gift g = gm.getGift(giftIdent);
                                    // An identifier that is still unknown after loading only logs
                                    // a warning.
                                    if (g != null) {
                                        // 显示礼物图片
                                        GiftsMeta.showGiftDrawable(context, (ImageView) holder.mvContent, g.getRes_drawable_id());
                                        // 显示礼物描述语
                                        if (holder.evDialogueForGiftView != null)
                                            holder.evDialogueForGiftView.setText(g.getRes_dialogue());
                                    } else
                                        Log.w(TAG, "gm.getGift(giftIdent) is null!!!!");
                                }
                            });
                }

                break;
            }

            // 文件消息项的UI内容设置（此时message实际就是一个表示文件信息的JSON字串）
            case 5: {
                // The message text is parsed as file JSON; a null result skips every field below.
                FileMeta fileMeta = FileMeta.fromJSON(message);
                if (fileMeta != null) {
                    String fileName = fileMeta.getFileName();
                    // The MD5 is read here but not used in this branch.
                    String md5 = fileMeta.getFileMd5();
                    long len = fileMeta.getFileLength();

                    // 显示文件名
                    ((TextView) holder.mvContent).setText(fileName);
                    // 显示文件大小
                    holder.ev_chatcontent_filesize_forFile.setText(CommonUtils.getConvenientFileSize(len, 2));
                    // 显示文件icon
                    holder.ev_chatcontent_fileicon_forFile.setImageDrawable(context.getResources().getDrawable(SendFileHelper.getFileIconDrawableId(fileName)));
                }

                break;
            }


            // 小视频消息项的UI内容设置（此时message实际就是一个表示小视频文件信息的JSON字串）
            case 6: {
                // Short video rows also parse the message as file JSON, and the file name carries
                // the duration.
                FileMeta fileMeta = FileMeta.fromJSON(message);
                if (fileMeta != null) {
                    String fileName = fileMeta.getFileName();
                    // 文件的MD5
                    String md5 = fileMeta.getFileMd5();
                    long len = fileMeta.getFileLength();


                    // 显示所录制视频的时长
                    if (fileName != null) {
                        // 获取视频时长
                        int duration = SendVoiceHelper.getDurationFromVoiceFileName(fileName);

                        // 格式化成“分:秒”的视频时长字串
                        String duration_formated = TimeToolKit.getMMSSFromSS(duration);
                        ((TextView) holder.mvContent).setText(duration_formated);
                    }

                    // 根据文件名生成缩略图文件名
                    String thumnbName = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileName);
                    // 显示缩略图
                    if (isRight) {
                        // Own videos load the thumbnail only by local name and pass no URL.
                        AbstractChattingListAdapterExt.loadThumbImageForShortVideo(context, listAdapter, holder.ev_chatcontent_previewimg_forShorVideo, null, thumnbName, asyncImgLoader);
                    } else {
                        // Received videos also pass a download URL built from the thumbnail name
                        // and the file MD5.
                        AbstractChattingListAdapterExt.loadThumbImageForShortVideo(context, listAdapter, holder.ev_chatcontent_previewimg_forShorVideo, ReceivedShortVideoHelper.getShortVideoThumbDownloadURL(context, thumnbName, md5), thumnbName, asyncImgLoader);
                    }
                }

                break;
            }
            case 8: {
                // Location messages carry JSON with a title, a description, a preview image name
                // and coordinates.
                LocationMeta fileMeta = LocationMeta.fromJSON(message);
                if (fileMeta != null) {
                    String title = fileMeta.getLocationTitle();
                    String ptitle = fileMeta.getLocationContent();
                    String prewviewImgFileName = fileMeta.getPrewviewImgFileName();
                    double l = fileMeta.getLongitude();
                    double latitude = fileMeta.getLatitude();

                    // 显示位置标题和描述
                    ((TextView) holder.mvContent).setText(CommonUtils.isStringEmpty(title, true) ?
                            context.getResources().getString(R.string.general_location_desc)
                            : title);
                    // When the description is empty, coordinates are shown instead, for example
                    // "经度:120.1 纬度:30.2".
                    holder.ev_chatcontent_desc_forLocation.setText(CommonUtils.isStringEmpty(ptitle, true) ?
                            "经度:" + l + " 纬度:" + latitude : ptitle
                    );
                    // 显示位置预览图
                    if (isRight) {
                        // Own location previews go through the rounded common loader with local
                        // lookup only.
                        AbstractChattingListAdapterExt.loadPreviewImgForLocation(context, listAdapter,  holder.ev_chatcontent_previewimg_forLocation, null, prewviewImgFileName, asyncImgLoader);
                    } else {
                        String httpURL = null;
                        // 没有预览图文件名时根据经纬度得到预览图地址
                        if (CommonUtils.isStringEmpty(prewviewImgFileName)) {
                            // Without a preview file name, the preview URL is built from the
                            // longitude and latitude.
                            httpURL = LocationUtils.getPreviewImageDownloadURL2(context, l, latitude);
                        }
                        // 否则直接取服务端的预览图
                        else {
                            // Otherwise the server-side preview named in the message is fetched,
                            // with false as the last argument.
                            httpURL = LocationUtils.getPreviewImageDownloadURL(context, prewviewImgFileName, false);
                        }

                        // Debug log of the chosen preview URL.
                        Log.d(TAG, "[AAAAAAAAAAAA]httpURL=" + httpURL);
                        // Received previews use AsyncBitmapLoader2, which is given the same
                        // drawable for both the loading and the failure images and is not rounded
                        // here.
                        AsyncBitmapLoader2.loadBitmap(holder.ev_chatcontent_previewimg_forLocation, httpURL
                                // 默认图片和加载失败时的图片
                                , R.drawable.chatting_location_preview_default, R.drawable.chatting_location_preview_default);
                    }
                }

                break;
            }
            // 名片消息项的UI内容设置
            case 7: {
                // Contact cards are parsed from JSON; a null uid shows "未定义" and skips the avatar
                // download.
                ContactMeta fileMeta = ContactMeta.fromJSON(message);
                if (fileMeta != null) {
                    String uid = fileMeta.getUid();
                    String nickName = fileMeta.getNickName();

                    // 显示名片的昵称
                    ((TextView) holder.mvContent).setText(CommonUtils.isStringEmpty(nickName) ? "昵称未定义" : nickName);

                    // 显示名片的描述信息
                    holder.ev_chatcontent_desc_forContact.setText("UID: " + (uid == null ? "未定义" : uid));

                    // 显示名片的头像
                    loadHeadIconForContact(context, uid, listAdapter, holder.ev_chatcontent_headicon_forContact, asyncImgLoader);
                }

                break;
            }
            // Text rows, and any subtype not handled above, are shown as text with emoji images. A
            // null message here would throw on contains().
            default:{
                // 把消息中的表情字符替换成对应的表情key
                for (Map.Entry<String, String> entry : MyApplication.mEmojiMap.entrySet()) {
                    // Each map value found in the text is swapped for its key, so the keys are the
                    // tokens the pattern below turns into images. Entries are applied in the map's
                    // iteration order.
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (message.contains(value)){
                        message = message.replace(value, key);
                    }
                }
                // The pattern tries "ee_" plus two digits before "ee_" plus one digit from 0 to 7,
                // so "ee_12" matches as a whole instead of as "ee_1".
                SpannableString spannableString = EmojiUtil.getExpressionString(context, message, "ee_[0-9]{2}|ee_[0-7]");
                ((TextView) holder.mvContent).setText(spannableString);
                break;
            }
        }
    }

    /**
     * Loads a chat image at 450 by 450. A bitmap returned at once from the cache is shown rounded.
     * Otherwise the default picture is shown, and the callback later replaces it. Every image
     * drawn by this method goes through the 14 dp rounded style.
     */
    private static void loadImageForMessage(final Context context, final BaseAdapter listAdapter, ImageView imageView, String defaultDisplayImgURL, String imgName, AsyncBitmapLoader asyncImgLoader) {
        // 先试着在缓存中读取(如果没在缓存中则提供默认资源图片)
        Bitmap bitmap = null;
        bitmap = asyncImgLoader.loadBitmap(imageView, defaultDisplayImgURL, imgName, new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(ImageView imageView, Bitmap bitmap) {
                        toRound4ImageMessage(context, bitmap, imageView);
                        // Redrawing the list makes the row pick up the new bitmap; the javadoc
                        // above notes that the row may not refresh without it.
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void imageLoadFaild(ImageView imageView) {
                        // 设置兜底图片
                        int rec = R.drawable.chatting_send_pic_faild;
                        // A failed load shows the failure picture and does not notify the adapter.
                        toRound4ImageMessage(context, rec, imageView);
                    }
                }, 450, 450
        );

        // 如果在缓存中存在
        if (bitmap != null) {
            toRound4ImageMessage(context, bitmap, imageView);
        }
        else {
            // 图片加载中使用的默认图片资源
            int rec = R.drawable.chatting_send_pic_defalt;
            toRound4ImageMessage(context, rec, imageView);
        }
    }

    /**
     * 显示小视频的缩略图预览的图片.
     */
    private static void loadThumbImageForShortVideo(final Context context, final BaseAdapter listAdapter, ImageView attachedImageView, String defaultDisplayImgURL, String imgName, AsyncBitmapLoader asyncImgLoader) {
        // Short video thumbnails use the same drawable for placeholder and failure, with 14 dp
        // corners and a 1-pixel R.color.white border.
        AbstractChattingListAdapterExt.loadImageForCommon(context, listAdapter, attachedImageView, defaultDisplayImgURL, imgName, asyncImgLoader, R.drawable.common_default_short_video_thumb_120dp_3x, R.drawable.common_default_short_video_thumb_120dp_3x, 14, 1, R.color.white);
    }

    /**
     * 显示位置消息的预览图片.
     *
     */
    private static void loadPreviewImgForLocation(final Context context, final BaseAdapter listAdapter, ImageView attachedImageView, String defaultDisplayImgURL, String imgName, AsyncBitmapLoader asyncImgLoader) {
        // Location previews use one default drawable for both the loading and the failure images,
        // with the same rounded style.
        AbstractChattingListAdapterExt.loadImageForCommon(context, listAdapter, attachedImageView, defaultDisplayImgURL, imgName, asyncImgLoader, R.drawable.chatting_location_preview_default, R.drawable.chatting_location_preview_default, 14, 1, R.color.white);
    }

    /**
     * 通用的异步图片加载及显示（可选圆角化处理）.
     */
    private static void loadImageForCommon(final Context context, final BaseAdapter listAdapter, ImageView attachedImageView, String defaultDisplayImgURL, String imgName, AsyncBitmapLoader asyncImgLoader, final int defaultImgResourceId, final int imgResourceForFaild, final int cornerRadius, final int borderWidth, final int borderColor) {
        // 先试着在缓存中读取(如果没在缓存中则提供默认资源图片)
        Bitmap bitmap = asyncImgLoader.loadBitmap(attachedImageView, defaultDisplayImgURL, imgName, new AsyncBitmapLoader.ImageCallBack() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap) {
                // Images that arrive later follow the same rounding rule as cached ones, and then
                // the adapter is notified.
                if (cornerRadius > 0) {
                    RoundedBitmapDrawableUtility.toRound(context, bitmap, imageView, ToolKits.dip2px(context, cornerRadius), borderWidth, borderColor);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void imageLoadFaild(ImageView imageView) {
                // 设置兜底图片
                if (imgResourceForFaild != -1) {
                    // The fallback is applied only when it is not -1; the adapter is not notified
                    // on failure.
                    if (cornerRadius > 0) {
                        RoundedBitmapDrawableUtility.toRound(context, imgResourceForFaild, imageView, ToolKits.dip2px(context, cornerRadius), borderWidth, borderColor);
                    } else {
                        imageView.setImageResource(imgResourceForFaild);
                    }
                }
            }
        });


        // A cache miss shows the placeholder now, while the callback delivers the real image
        // later.
        if (bitmap == null) {
            if (defaultImgResourceId != -1) {
                // 圆角化处理
                if (cornerRadius > 0) {
                    RoundedBitmapDrawableUtility.toRound(context, imgResourceForFaild, attachedImageView, ToolKits.dip2px(context, cornerRadius), borderWidth, borderColor);
                } else {
                    attachedImageView.setImageResource(defaultImgResourceId);
                }
            }
        } else {
            // 圆角化处理
            if (cornerRadius > 0) {
                RoundedBitmapDrawableUtility.toRound(context, bitmap, attachedImageView, ToolKits.dip2px(context, cornerRadius), borderWidth, borderColor);
            } else {
                attachedImageView.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Loads a contact avatar by uid at 144 by 144, without rounding. A null uid makes no request
     * and leaves the default icon.
     */
    private static void loadHeadIconForContact(final Context context, final String uid, final BaseAdapter listAdapter, ImageView headIconImageView, AsyncBitmapLoader asyncImgLoader) {
        // 加载时先显示默认图，图片加载回来后再覆盖，以避免列表刷新时的重影问题

        // 优先从本地缓存中加载用户头像，缓存中不存在时再去下载
        Bitmap bitmap = null;
        if (uid != null) {
            bitmap =
                    asyncImgLoader.loadBitmap(headIconImageView, AvatarHelper.getUserAvatarDownloadURL(context, uid), null, new AsyncBitmapLoader.ImageCallBack() {
                        // The callback sets the bitmap directly and refreshes the list; only the
                        // success case is handled here.
                        @Override
                        public void imageLoad(ImageView imageView, Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                            listAdapter.notifyDataSetChanged();
                        }

                    }, null, 144, 144, false);
        }


        // 缓存中没有时先显示默认头像
        if (bitmap != null) {
            // A cached avatar is shown now; otherwise the default icon stays until the callback
            // replaces it.
            headIconImageView.setImageBitmap(bitmap);
        } else
            headIconImageView.setImageResource(R.drawable.main_alarms_chat_message_icon);
    }

    /**
     * Turns a drawable resource into a bitmap first; if the conversion returns null, the view is
     * left unchanged.
     */
    private static void toRound4ImageMessage(Context context, int res, ImageView imageView) {
        Bitmap bitmap = BitmapHelper.drawableToBitmap(context, res);
        if (bitmap != null)
            toRound4ImageMessage(context, bitmap, imageView);
    }

    private static void toRound4ImageMessage(Context context, Bitmap bitmap, ImageView imageView) {
        // Every chat image uses 14 dp corners, a border width of 1, and R.color.white as the
        // border argument.
        RoundedBitmapDrawableUtility.toRound(context, bitmap, imageView, ToolKits.dip2px(context, 14.0F), 1, R.color.white);
    }
}
