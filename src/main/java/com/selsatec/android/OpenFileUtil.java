/*
 * Opens a local file in another app by turning its file extension into a MIME type and launching
 * an ACTION_VIEW intent for it. openFile checks that the file exists and picks an audio, video,
 * image or document type from the extension. It then builds the intent with one of two builders.
 * Both builders turn the path into a shareable Uri through getUri and grant the receiving app read
 * and write access to it. Any exception along the way is logged and returned as false instead of
 * being thrown.
 */
package com.selsatec.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

public class OpenFileUtil
{
    private final static String DATA_TYPE_APK = "application/vnd.android.package-archive";

    private final static String DATA_TYPE_VIDEO = "video/*";

    private final static String DATA_TYPE_AUDIO = "audio/*";

    private final static String DATA_TYPE_HTML = "text/html";

    private final static String DATA_TYPE_IMAGE = "image/*";

    private final static String DATA_TYPE_PPT = "application/vnd.ms-powerpoint";

    private final static String DATA_TYPE_EXCEL = "application/vnd.ms-excel";

    private final static String DATA_TYPE_WORD = "application/msword";

    private final static String DATA_TYPE_CHM = "application/x-chm";

    private final static String DATA_TYPE_TXT = "text/plain";

    private final static String DATA_TYPE_PDF = "application/pdf";

    private final static String DATA_TYPE_ALL = "*/*";

    /**
     * Returns true only when startActivity returns without throwing; a missing file, a path the
     * provider cannot map, or no app able to handle the intent each give false.
     */
    public static boolean openFile(Context context, String localPath)
    {
        boolean result = false;
        try
        {
            File f = new File(localPath);
            // Checked before any Uri is built, so a missing file returns false without reaching
            // the catch block.
            if (!f.exists())
            {
                return false;
            }
            String end = f.getName()
                .substring(f.getName()
                    .lastIndexOf(".") + 1,
                    f.getName()
                        .length())
                .toLowerCase(Locale.getDefault());
            if (end == null)
                end = "";
            Intent intent;
            if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end
                .equals("wav")) // 音频文件播放
                intent = generateVideoAudioIntent(context, localPath, DATA_TYPE_AUDIO); // audio
            else if (end.equals("3gp") || end.equals("mp4")) // 视频文件播放
                intent = generateVideoAudioIntent(context, localPath, DATA_TYPE_VIDEO); // video
            else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) // 图片文件显示
                intent = generateCommonIntent(context, localPath, DATA_TYPE_IMAGE); // image
            else if (end.equals("apk")) // 安装文件
                intent = generateCommonIntent(context, localPath, DATA_TYPE_APK); // apk
            else if (end.equals("html") || end.equals("htm")) // 生成html文件打开Intent
                intent = generateCommonIntent(context, localPath, DATA_TYPE_HTML); // html
            else if (end.equals("ppt")) // PPT
                intent = generateCommonIntent(context, localPath, DATA_TYPE_PPT); // ppt
            else if (end.equals("xls")) // EXCEL
                intent = generateCommonIntent(context, localPath, DATA_TYPE_EXCEL); // excel
            else if (end.equals("doc")) // doc
                intent = generateCommonIntent(context, localPath, DATA_TYPE_WORD); // word
            else if (end.equals("pdf")) // PDF
                intent = generateCommonIntent(context, localPath, DATA_TYPE_PDF); // pdf
            else if (end.equals("chm")) // chm
                intent = generateCommonIntent(context, localPath, DATA_TYPE_CHM); // chm
            else if (end.equals("txt")) // txt
                intent = generateCommonIntent(context, localPath, DATA_TYPE_TXT); // text
            else
                // others
                intent = generateCommonIntent(context, localPath, DATA_TYPE_ALL);

            // Throws ActivityNotFoundException when no installed app handles the data type; the
            // catch below turns that into false.
            context.startActivity(intent);
            result = true;
        }
        catch (Exception e)
        {
            Log.w(OpenFileUtil.class.getSimpleName(), e);
            result = false;
        }

        return result;
    }

    /**
     * Builds a VIEW intent for media players, adding CLEAR_TOP and setting both int extras to 0
     * before the Uri and type are attached.
     */
    private static Intent generateVideoAudioIntent(Context context, String localPath, String data_type)
    {
        Intent it = new Intent("android.intent.action.VIEW");
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("oneshot", 0);
        it.putExtra("configchange", 0);
        File f = new File(localPath);
        Uri fileUri = getUri(context, f);
        it.setDataAndType(fileUri, data_type);

        // The grant flags give the receiving app access to the content Uri; without read access it
        // could not open a FileProvider Uri.
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return it;
    }

    private static Intent generateCommonIntent(Context context, String localPath, String data_type)
    {
        Intent it = new Intent();
        // NEW_TASK allows startActivity to be called from a context that is not an Activity, such
        // as the application context.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setAction(Intent.ACTION_VIEW);

        File f = new File(localPath);
        Uri fileUri = getUri(context, f);

        it.setDataAndType(fileUri, data_type);

        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return it;
    }

    public static Uri getUri(Context context, File file)
    {
        Uri fileUri;
        // 判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // The authority must match a FileProvider declared in the app manifest, and the file
            // must lie under one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            fileUri = FileProvider.getUriForFile(context.getApplicationContext(),
                "com.gxapp.hello.provider",
                file);
        }
        else
        {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    private static Intent generateHtmlFileIntent(String localPath)
    {
        Uri uri = Uri.parse(localPath).buildUpon()
            .encodedAuthority("com.android.htmlfileprovider")
            .scheme("content")
            .encodedPath(localPath)
            .build();
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(uri, DATA_TYPE_HTML);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return it;
    }
}
