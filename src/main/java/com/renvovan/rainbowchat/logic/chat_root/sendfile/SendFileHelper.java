/*
 * Helpers for file messages. openFileChooser starts the built-in chooser for a result,
 * getFileIconDrawableId defers to BigFileViewerActivity, and processBigFileUpload hands the file
 * to the application's big file upload manager. The nested chooser activity browses external
 * storage one folder at a time. It returns a single absolute path, as a one-element list under the
 * paths key.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observer;

/**
 * 文件消息的发送辅助类：选择要发送的文件、文件图标，以及文件的分块上传.
 */
public class SendFileHelper
{
	/** 选择文件的请求码，选中的文件路径在结果Intent的“paths”（ArrayList&lt;String&gt;）中 */
	public static final int REQUEST_CODE_CHOOSE_FILE = 1004;

	/**
	 * 打开文件选择界面，结果回到parent的onActivityResult（请求码1004）.
	 *
	 * @param isNight 是否以夜间模式（深色）显示
	 */
	public static void openFileChooser(Activity parent, boolean isNight)
	{
		// The night flag travels as the extra named night and sets the chooser's colours.
		parent.startActivityForResult(new Intent(parent, FileChooserActivity.class).putExtra("night", isNight), REQUEST_CODE_CHOOSE_FILE);
	}

	/** 文件类型（按扩展名）对应的图标 */
	public static int getFileIconDrawableId(String fileName)
	{
		return BigFileViewerActivity.getFileIconDrawableId(fileName);
	}

	/**
	 * 大文件的后台上传（分块），上传进度和结果反映在entity的二次发送状态上.
	 *
	 * @param entity 对应的聊天消息，可为null
	 * @param obsForSucess 上传成功后的回调（此时才正式发出文件消息）
	 */
	public static void processBigFileUpload(Context context, String fileName, String filePath, String fileMd5, Message entity, Observer obsForSucess)
	{
		// This only calls the upload manager. Progress and success reach the caller through entity
		// and obsForSucess.
		MyApplication.getInstance(context).getBigFileUploadManager().upload(fileName, filePath, fileMd5, 0
				, MyApplication.BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT, entity, obsForSucess);
	}

	/**
	 * 文件选择界面：列出外部存储中的目录和文件，点目录进入，点“..”返回上级，点文件即选中它.
	 */
	public static class FileChooserActivity extends Activity
	{
		/**
		 * dir and files describe the folder on screen. Row 0 is always the .. entry, so row n
		 * shows files[n-1].
		 */
		private File dir = null;
		private File[] files = null;
		private ArrayAdapter<String> adapter = null;
		private boolean night = false;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setTitle(R.string.file_chooser_title);
			night = getIntent().getBooleanExtra("night", false);
			ListView listView = new ListView(this);
			// The background here and the row text colour in getView are switched together, so
			// text stays readable in both modes.
			listView.setBackgroundColor(night ? Color.BLACK : Color.WHITE);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView v = (TextView) super.getView(position, convertView, parent);
					v.setTextColor(night ? Color.WHITE : Color.BLACK);
					return v;
				}
			};
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A null parent only occurs at the top of the path, and the tap is then
					// ignored.
					File f = position == 0 ? dir.getParentFile() : files[position - 1];
					if(f == null)
						return;
					if(f.isDirectory())
						show(f);
					else
					{
						// Even a single choice goes out as an ArrayList, so callers always read
						// the same paths key.
						setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", new ArrayList<String>(Arrays.asList(f.getAbsolutePath()))));
						finish();
					}
				}
			});
			setContentView(listView);
			show(Environment.getExternalStorageDirectory());
		}

		/** 列出目录d：第一行是“..”，其后是目录（以“/”结尾）和文件，按名称排序 */
		private void show(File d)
		{
			dir = d;
			// listFiles gives null for a folder it cannot read, which is shown as an empty list
			// with only the .. row.
			File[] l = d.listFiles();
			files = l == null ? new File[0] : l;
			// File ordering compares path names, so folders and files are mixed together and
			// sorted by name, case-sensitively on Android.
			Arrays.sort(files);
			adapter.clear();
			adapter.add("..");
			for(File f : files)
				adapter.add(f.getName() + (f.isDirectory() ? "/" : ""));
		}
	}
}
