/*
 * Lets the user pick a home background image from the gallery or clear it. The pick result becomes
 * a file path, taken directly from a file uri or from the media store data column. That path is
 * stored in the settings preferences and shown as text plus a preview decoded from the file.
 * Clearing stores an empty path.
 */
package com.alsavo.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.base.R;
import com.alsavo.ui.context.DDSettingSharePreference;

/**
 * 设置：从相册选择首页背景图（保存文件路径），或清除
 */
public class DDSettingActivity extends DDBaseActivity {
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int REQUEST_PICK = 1;
	private TextView tv_bg_path;
	private ImageView iv_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_setting_layout);
		tv_bg_path = (TextView) findViewById(R.id.nav_bg_path);
		iv_bg = (ImageView) findViewById(R.id.nav_bg_preview);
		findViewById(R.id.nav_bg_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				// Gallery pick limited to images in external storage.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_PICK);
			}
		});
		findViewById(R.id.nav_bg_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty path means no custom background, matching the getter's default.
				DDSettingSharePreference.getSp().setHomeBackground("");
				showBackground();
			}
		});
		showBackground();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(getString(R.string.nav_setting_title));
		actionBar.setActionView(getActionView(com.alsavo.ui.R.drawable.navbar_back_selector));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a uri change nothing.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = getPath(data.getData());
			// A uri whose path cannot be found keeps the previous setting.
			if (!TextUtils.isEmpty(path)) {
				DDSettingSharePreference.getSp().setHomeBackground(path);
				showBackground();
			}
		}
	}

	/** 相册返回的Uri转为文件路径 */
	private String getPath(Uri uri) {
		// file uris already hold the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Other uris are resolved through the content resolver. A null cursor or an empty result
		// gives null.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	private void showBackground() {
		String path = DDSettingSharePreference.getSp().getHomeBackground();
		if (TextUtils.isEmpty(path)) {
			tv_bg_path.setText(R.string.nav_bg_none);
			iv_bg.setImageDrawable(null);
		} else {
			tv_bg_path.setText(path);
			// A missing or unreadable file gives a null drawable, leaving the preview empty while
			// the path text still shows.
			iv_bg.setImageDrawable(BitmapDrawable.createFromPath(path));
		}
	}
}
