/*
 * Builds the screen for writing and posting a help request: a text body, up to three photos, a
 * video or an audio recording, and an optional location. Picker and camera results come back
 * through onActivityResult. Each photo is re-encoded to JPEG by a background task, which then
 * fills the first free thumbnail slot and records the copy's path in pathList and pathMap.
 * Submitting starts a worker thread that sends everything as one multipart POST and counts bytes
 * through a wrapping stream to report progress. The thread posts integer-coded messages to a
 * main-thread Handler, which updates the progress bar, clears isUploading and finishes the
 * activity.
 */
package com.alsavo.app.mc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.loc.GPS;
import com.alsavo.loc.OnGetLocation;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求助新建页面
 */
public class SeekhelpEditActivity extends DDBaseActivity {
    /**
     * Result code passed to setResult after a successful post, so the calling screen can tell a
     * request was created; it evaluates to 2049.
     */
    public final static int FROM_EDIT = 2 * 1024 + 1;

    private static final int IMAGE_CAPTURE_CODE = 11;//拍摄图片的requestCode
    private static final int VIDEO_CAPTURE_CODE = 12;//拍摄视频的requestCode
    private static final int IMAGE_CODE = 21;//选择图片的requestCode
    private static final int VIDEO_CODE = 22;//选择视频的requestCode
    /**
     * Path handed to the camera as EXTRA_OUTPUT and read back in the IMAGE_CAPTURE_CODE branch.
     * Being static, it is shared by every instance of this activity.
     */
    private static String imgPath;//图片路径

    @InjectByName
    private EditText submit_send_content_tv;

    @InjectByName
    private LinearLayout submit_send_footer;
    @InjectByName
    private LinearLayout submit_send_footer_layout;
    @InjectByName
    private ScrollView submit_send_layout;

    @InjectByName
    private ImageView submit_send_location_img;
    @InjectByName
    private TextView submit_send_location_btn;
    @InjectByName
    private LinearLayout submit_send_location_layout;

    //相片
    @InjectByName
    private ImageView submit_send_camera_img;
    @InjectByName
    private LinearLayout submit_send_pic_layout;
    @InjectByName
    private ImageView submit_send_pic_1;
    @InjectByName
    private ImageView submit_send_pic_2;
    @InjectByName
    private ImageView submit_send_pic_3;
    @InjectByName
    private ImageView submit_send_pic_4;
    @InjectByName
    private ImageView submit_send_video_play_btn;

    //声音
    @InjectByName
    private ImageView submit_send_audio_img;
    @InjectByName
    private RecordButton submit_send_record_btn;

    @InjectByName
    private ImageView submit_send_video_img;
    @InjectByName
    private View submit_send_video_layout;


    //上传进度
    @InjectByName
    private TextView send_progress_txt;
    @InjectByName
    private ProgressBar send_upload_bar;
    @InjectByName
    private LinearLayout send_progress_layout;
    /**
     * Used only by the IMAGE_CODE branch of onActivityResult; the two video branches declare a
     * local cursor of the same name that shadows it.
     */
    Cursor cursor;

    /*************************变量*****************************/
    private File dir;
    /**
     * Set by changeFile during onCreate; MySavePic writes its re-encoded JPEGs into this
     * directory, so changeFile must run before any photo is saved.
     */
    private String fileDir;
    /**
     * Square size shared by every thumbnail and by the video slot: a side of one fifth of the
     * screen width with 10 px margins, e.g. a 1080 px wide screen gives 216 x 216.
     */
    private LayoutParams params;
    /**
     * Switches what the location button does: true makes a tap ask to remove the location, false
     * makes it request a new fix.
     */
    private boolean location_is_add = false;
    /**
     * Sent to the server as-is, so a post without a location carries empty latitude and longitude
     * parts.
     */
    private String latitude = "";
    private String longitude = "";

    /**
     * Local paths of the re-encoded photo copies, in the order they were added; each is uploaded
     * as a photos[] part.
     */
    private ArrayList<String> pathList = new ArrayList<String>();//照片本地地址
    /**
     * Three thumbnail slots, which matches the three-photo limit in choosePic; onPostExecute fills
     * them in this order.
     */
    private int[] imageIds = new int[]{R.id.submit_send_pic_1, R.id.submit_send_pic_2, R.id.submit_send_pic_3};//显示图片的id数组
    /**
     * Maps a slot's view id to the photo path shown in it, so confirmDelete can remove that same
     * path from pathList and free the slot.
     */
    private SparseArray<String> pathMap = new SparseArray<String>();
    /**
     * Written by onActivityResult with the picked or captured file, then overwritten by MySavePic
     * with the path of the saved copy (or null on failure).
     */
    private String filepath;
    /**
     * Local file path taken from the MediaStore DATA column; an empty string means no video is
     * attached.
     */
    private String videoUrl = "";//视频地址
    /**
     * Local path reported by the record button when a recording finishes; an empty string means no
     * audio is attached.
     */
    private String audioUrl = "";//音频地址

    @Override
    protected void initActionBar() {
        actionBar.setTitle("我的发帖");
        actionBar.setBackgroundColor(DDConfig.menu.mainColor.getColor());
        actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
        // MENU_SUBMIT is a constant-valued final field, so the compiler inlines its value 1 here,
        // whenever this method runs during setup.
        actionBar.addMenu(MENU_SUBMIT, getActionView(R.drawable.navbar_submit_selector));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seekhelp_edit);
        // Called after setContentView so the layout holding the annotated view fields exists
        // before initListener and the rest of onCreate use them.
        Injection.init(this);
        // Computed once here; every slot shown later reuses this same LayoutParams object.
        params = new LayoutParams(DDScreenUtils.WIDTH / 5, DDScreenUtils.WIDTH / 5);
        params.setMargins(10, 10, 10, 10);

        dir = new File(DDStorageUtils.getPath(SeekhelpEditActivity.this));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (dir != null) {
            // The path is fixed once, at creation, as <storage dir>/<current millis>.amr.
            submit_send_record_btn.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr");
        }

        // Must run before any photo save, since MySavePic builds its file names from fileDir.
        changeFile();
        initListener();
    }

    /**
     * 注册事件
     */
    private void initListener() {
        // The same button either removes an existing location or requests a new one; onGetLocation
        // picks the branch from location_is_add.
        submit_send_location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetLocation();
            }
        });
        submit_send_camera_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePic();
            }
        });
        // Video capture is not reachable from here: the tap only shows a "not yet available"
        // toast, and chooseVideo is never called.
        submit_send_video_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDToast.showToast(mContext, "该功能暂未开放");
            }
        });
        // The video slot also holds the audio attachment, so tapping it offers to delete whichever
        // one is shown.
        submit_send_video_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(R.id.submit_send_video_layout);
            }
        });
        // Tapping a filled photo slot asks to delete it; confirmDelete uses the view id to find
        // the stored path in pathMap.
        submit_send_pic_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(R.id.submit_send_pic_1);
            }
        });
        submit_send_pic_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(R.id.submit_send_pic_2);
            }
        });
        submit_send_pic_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(R.id.submit_send_pic_3);
            }
        });
        submit_send_audio_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDToast.showToast(mContext, "该功能暂未开放");
            }
        });
        // After a recording, the record button is hidden and the shared video slot shows an audio
        // icon without a play button. Deleting that slot clears audioUrl and videoUrl together.
        submit_send_record_btn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            public void onFinishedRecord(String audioPath) {
                audioUrl = audioPath;
                submit_send_audio_img.setVisibility(View.VISIBLE);
                submit_send_record_btn.setVisibility(View.GONE);
                submit_send_video_layout.setVisibility(View.VISIBLE);
                submit_send_pic_4.setBackgroundResource(R.drawable.audio_2x);
                submit_send_video_play_btn.setVisibility(View.GONE);

            }
        });
        // Returning true consumes the long press, so no further long-click handling such as a
        // context menu follows.
        submit_send_record_btn.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * 右上侧操作
     */
    public void onMenuClick(int mid, View v) {
        // Submit is handled here, and the call is still passed to the base class so it can handle
        // its own menu ids such as back.
        if (mid == MENU_SUBMIT) {
            onSubmitAction();
        }
        super.onMenuClick(mid, v);
    }

    private final int MENU_SUBMIT = 1;
    /**
     * Set by onSubmitAction and cleared by the handler on message 0, 1 or 3; while true, further
     * submits only show a toast.
     */
    private boolean isUploading = false;

    private void onGetLocation() {
        // With a location already set, the tap becomes a removal prompt. Confirming resets the
        // coordinates to empty strings and restores the off icon and label.
        if (location_is_add) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage("确定要删除地址信息吗？");
            builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    latitude = "";
                    longitude = "";
                    submit_send_location_img.setImageResource(R.drawable.share_icon_location_off_2x);
                    submit_send_location_btn.setText("插入位置");
                    location_is_add = false;
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (DDUtil.isConnected()) {
            // The progress dialog can be dismissed by touching outside it. The location callback
            // dismisses it again and still stores the result.
            final Dialog dialog = ProgressDialog.show(mContext, null, "正在定位,请稍后...");
            dialog.setCanceledOnTouchOutside(true);
            GPS.request(new OnGetLocation() {

                @Override
                public void getLocation(BDLocation info) {
                    dialog.dismiss();
                    // Concatenating with an empty string turns the double into its decimal text,
                    // which is sent as the latitude part.
                    latitude = info.getLatitude() + "";
                    longitude = info.getLongitude() + "";
                    // The button label is replaced with the resolved address, which later tells
                    // the user a location is attached.
                    submit_send_location_btn.setText(info.getAddrStr());
                    location_is_add = true;
                }
            });
        } else {
            DDToast.showToast(mContext, getString(R.string.tip_no_connection));
        }
    }

    private void choosePic() {
        // Three is the number of slots in imageIds; at that count no picker is offered at all.
        if (pathList != null && pathList.size() >= 3) {
            DDToast.showToast(mContext, "为保证上传效率，每次提交仅限3张图片");
        } else {
            AlertDialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle("选择图片来源")
                    .setItems(new String[]{"拍照", "选择文件"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (whichButton) {
                                case 0:
                                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The file name is the current time to the second with a .jpg
                                    // suffix, appended to the storage path.
                                    imgPath = DDStorageUtils.getPath(mContext) + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
                                    startActivityForResult(intent1, IMAGE_CAPTURE_CODE);
                                    break;
                                case 1:
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // Gallery picks come back under IMAGE_CODE as a content URI,
                                    // which onActivityResult resolves to a file path.
                                    startActivityForResult(intent, IMAGE_CODE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * 选择视频
     */
    protected void chooseVideo() {
        // A video can be offered only when neither a video nor an audio recording is attached, so
        // at most one media attachment is chosen this way.
        if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(audioUrl)) {
            AlertDialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle("选择图片来源")
                    .setItems(new String[]{"录像", "选择文件"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (whichButton) {
                                case 0:
                                    try {
                                        Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                        // In the Android MediaStore contract, quality 1 means high
                                        // quality and 0 means low.
                                        intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                        startActivityForResult(intent1, VIDEO_CAPTURE_CODE);
                                    } catch (Exception e) {
                                        // If no app can handle the capture intent,
                                        // startActivityForResult throws, and the user sees a toast
                                        // instead.
                                        DDToast.showToast(mContext, "该设备没有相机");
                                    }
                                    break;
                                case 1:
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.setType("video/*");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent, VIDEO_CODE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        } else {
            DDToast.showToast(mContext, "为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
        }
    }

    /**
     * Asks before removing an attachment. The slot's view is hidden in every case. The video slot
     * clears both media paths and its preview. A photo slot clears its bitmap and drops its path
     * from both pathList and pathMap, so onPostExecute sees it as free again.
     */
    private void confirmDelete(final int viewId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定要删除选中的附件吗？");
        builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                findViewById(viewId).setVisibility(View.GONE);
                if (viewId == R.id.submit_send_video_layout) {
                    audioUrl = "";
                    videoUrl = "";
                    ImageView img = (ImageView) findViewById(R.id.submit_send_pic_4);
                    img.setImageBitmap(null);
                    dialog.dismiss();
                } else {

                    ((ImageView) findViewById(viewId)).setImageBitmap(null);
                    // The path is removed from pathList by value; the one from pathMap is the same
                    // string that onPostExecute added to both.
                    pathList.remove(pathMap.get(viewId));
                    pathMap.remove(viewId);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Checks run in order: an upload already running, then connectivity, then non-empty trimmed
     * text. Only when all three pass does the upload thread start.
     */
    private void onSubmitAction() {
        if (isUploading) {
            DDToast.showToast(mContext, "正在上传,请稍后...");
        } else {
            String content = submit_send_content_tv.getText().toString().trim();
            if (!DDUtil.isConnected()) {
                DDToast.showToast(mContext, getResources().getString(R.string.tip_no_connection));
            } else if (TextUtils.isEmpty(content)) {
                DDToast.showToast(mContext, "请输入报料内容");
            } else {
                new CThread().start();
                // This is set on the main thread right after start. The handler that clears it
                // also runs on the main thread, so it cannot be cleared before it is set.
                isUploading = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver cr = mContext.getContentResolver();
        Bitmap bitmap = null;
        // Cancelled or failed picks leave all state untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The content URI is resolved to a file path through the DATA column, and that
                // file is decoded. If the result has no URI, the bitmap is taken from the "data"
                // extra.
                case IMAGE_CODE:
                    if (data != null) {
                        if (data.getData() != null) {
                            try {
                                Uri uri = data.getData();
                                String[] projection = new String[]{MediaStore.Images.Media.DATA};
                                cursor = cr.query(uri, projection, null, null, null);
                                cursor.moveToFirst();
                                int column_index = cursor.getColumnIndex(projection[0]);
                                filepath = cursor.getString(column_index);

                                bitmap = HandlerImage.getSmallBitmap(filepath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                        } else {
                            bitmap = (Bitmap) data.getExtras().get("data");
                        }
                    }

                    // A save runs even when the bitmap is null. compress then throws, and the
                    // catch in doInBackground turns that into the failure result with no path.
                    new MySavePic().execute(bitmap);
                    break;
                case IMAGE_CAPTURE_CODE:
                    // The camera wrote its picture to the path chosen in choosePic, so that path
                    // is read back here.
                    filepath = imgPath;
                    bitmap = HandlerImage.getSmallBitmap(filepath);
                    new MySavePic().execute(bitmap);
                    break;
                // _ID is used only to fetch a MINI_KIND thumbnail for the preview. DATA gives the
                // local file path later uploaded as video[].
                case VIDEO_CAPTURE_CODE:
                    Bitmap bt = null;
                    if (data != null) {
                        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                        Cursor cursor = cr.query(data.getData(), proj, null, null, null);
                        cursor.moveToFirst();

                        String id = cursor.getString(cursor.getColumnIndex(proj[0]));
                        videoUrl = cursor.getString(cursor.getColumnIndex(proj[1]));
                        cursor.close();
                        long videoid = Long.parseLong(id);
                        bt = MediaStore.Video.Thumbnails.getThumbnail(cr, videoid, Thumbnails.MINI_KIND, null);
                        submit_send_video_layout.setVisibility(View.VISIBLE);
                        submit_send_video_layout.setLayoutParams(params);
                        submit_send_video_play_btn.setVisibility(View.VISIBLE);
                        submit_send_pic_4.setImageBitmap(bt);
                    }
                    break;
                // A picked video gets the same handling as a recorded one: its path and thumbnail
                // are taken from the returned URI.
                case VIDEO_CODE:
                    Bitmap bt1 = null;
                    if (data != null) {
                        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                        Cursor cursor = cr.query(data.getData(), proj, null, null, null);
                        cursor.moveToFirst();

                        String id = cursor.getString(cursor.getColumnIndex(proj[0]));
                        videoUrl = cursor.getString(cursor.getColumnIndex(proj[1]));
                        cursor.close();
                        long videoid = Long.parseLong(id);
                        bt1 = MediaStore.Video.Thumbnails.getThumbnail(cr, videoid, Thumbnails.MINI_KIND, null);
                        submit_send_video_layout.setVisibility(View.VISIBLE);
                        submit_send_video_layout.setLayoutParams(params);
                        submit_send_video_play_btn.setVisibility(View.VISIBLE);
                        submit_send_pic_4.setImageBitmap(bt1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 异步保存
     *
     */
    class MySavePic extends AsyncTask<Bitmap, String, String> {
        /**
         * Kept on the task so onPostExecute can show the same bitmap that was written to disk.
         */
        Bitmap bitmap = null;

        @Override
        protected String doInBackground(Bitmap... params) {
            bitmap = params[0];

            // The copy is named by the current time to the second inside fileDir, and that path
            // replaces filepath.
            filepath = fileDir + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            File file = new File(filepath);
            String result = "处理成功";
            try (FileOutputStream fout = new FileOutputStream(file.getPath())) {
                // The image is re-encoded as JPEG at quality 80, whatever the format of the
                // source.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                fout.flush();
            } catch (Exception e) {
                e.printStackTrace();
                result = "处理失败";
                // A failed save leaves no path, so onPostExecute shows and lists nothing.
                filepath = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            DDToast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
            // A slot is free when its view is GONE and no path is mapped to it. For example, if
            // slot 1 is filled and slot 2 was deleted, the new photo goes into slot 2. If all
            // slots are taken, nothing is shown or listed.
            for (int imgid : imageIds) {
                ImageView imageview = (ImageView) findViewById(imgid);
                if (imageview.getVisibility() != View.GONE || pathMap.get(imgid) != null) {
                    continue;
                }
                // After a failed save filepath is null, so no slot is filled and the toast shows
                // the failure text.
                if (!TextUtils.isEmpty(filepath)) {
                    imageview.setImageBitmap(bitmap);
                    imageview.setVisibility(View.VISIBLE);
                    imageview.setLayoutParams(params);
                    imageview.setScaleType(ScaleType.CENTER_CROP);
                    pathMap.put(imgid, filepath);
                    pathList.add(filepath);
                    break;
                }
            }
        }
    }

    /**
     * Makes sure the storage directory used for photo copies exists; mkdirs creates any missing
     * parent directories too.
     */
    private void changeFile() {
        fileDir = DDStorageUtils.getPath(mContext);
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private int progressNum = 0;
    /**
     * Created on the main thread during field setup, so messages from the upload thread are
     * handled on the UI thread. Codes: 0 success, 1 request failure, 2 progress with a percentage
     * in arg1, 3 server error with its text in obj.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressNum = 0;
                    send_progress_layout.setVisibility(View.GONE);
                    DDToast.showToast(mContext, "上传成功");
                    isUploading = false;
                    // The caller receives FROM_EDIT as the result code only on code 0; code 3
                    // closes the screen without setting it.
                    setResult(FROM_EDIT);
                    goBack();
                    break;
                case 1:
                    progressNum = 0;
                    send_progress_layout.setVisibility(View.GONE);
                    DDToast.showToast(mContext, "上传失败");
                    isUploading = false;
                    break;
                case 2:
                    progressNum = msg.arg1;
                    send_progress_layout.setVisibility(View.VISIBLE);
                    send_upload_bar.setProgress(progressNum);
                    send_progress_txt.setText(progressNum + "%");
                    break;
                case 3:
                    progressNum = 0;
                    send_progress_layout.setVisibility(View.GONE);
                    // A server-reported error also closes the screen, after showing the error code
                    // or text.
                    DDToast.showToast(mContext, (String) msg.obj);
                    isUploading = false;
                    goBack();
                    break;

            }
        }
    };

    /**
     * Set by the upload thread just before the request runs. The progress listener divides by it
     * during writeTo, so it must be set first.
     */
    private Long totalSize;

    /**
     * 上传到服务器
     */
    class CThread extends Thread {
        /**
         * Kept as a field so the finally block can shut down its connection manager.
         */
        public HttpClient httpClient;

        public void run() {
            try {
                httpClient = new DefaultHttpClient();
                HttpContext httpContext = new BasicHttpContext();
                String url = DDConfig.appConfig.api.seekHelp.createHelpUrl;
                // The token is added with "&", so the configured URL is expected to already
                // contain a query string.
                url = url + "&access_token=" + DDUserSharePreference.getSp().getToken();
                HttpPost httpPost = new HttpPost(url);
                @SuppressWarnings("deprecation")
                CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(new CEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {

                        Message msg = new Message();
                        msg.what = 2;
                        // Float division keeps the fraction, e.g. 250000 of 1000000 bytes gives
                        // 0.25, which becomes 25. With integer division every value below the
                        // total would come out as 0.
                        msg.arg1 = (int) ((num / (float) totalSize) * 100);
                        handler.sendMessage(msg);

                    }
                });
                List<File> pathListTemp = new ArrayList<File>();//临时文件列表
                // Parts go in this order: video, then each photo, then audio. The audio is also
                // sent under the video[] field name.
                if (!TextUtils.isEmpty(videoUrl)) {
                    customMultipartEntity.addPart("video[]", new FileBody(new File(videoUrl)));
                }
                for (String str : pathList) {
                    if (!TextUtils.isEmpty(str)) {
                        customMultipartEntity.addPart("photos[]", new FileBody(new File(str)));
                        // The re-encoded copy is deleted once the upload has gone.
                        pathListTemp.add(new File(str));
                    }

                }
                if (!TextUtils.isEmpty(audioUrl)) {
                    customMultipartEntity.addPart("video[]", new FileBody(new File(audioUrl)));
                }
                String content = submit_send_content_tv.getText().toString().trim();

                customMultipartEntity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
                // The title is the first 20 characters of the trimmed content: 35 characters give
                // characters 0 to 19, and 12 characters give the whole text.
                String title = content.substring(0, content.length() > 20 ? 20 : content.length());
                customMultipartEntity.addPart("title", new StringBody(title, Charset.forName("UTF-8")));
                customMultipartEntity.addPart("sort_id", new StringBody(DDConfig.appConfig.appInfo.sortId));
                customMultipartEntity.addPart("latitude", new StringBody(latitude));
                customMultipartEntity.addPart("longitude", new StringBody(longitude));

                // The length is taken before execute, because the request writes the body and
                // fires the progress callback.
                totalSize = customMultipartEntity.getContentLength();
                httpPost.setEntity(customMultipartEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost, httpContext);
                final String serverResponse = EntityUtils.toString(httpResponse.getEntity());
                // The listener is created and invoked right away, so its check runs on this worker
                // thread before the temporary files are deleted.
                new CEntity.CompleteListener() {
                    @Override
                    public void complete() {
                        // A response counts as an error only if it contains both key names.
                        // ErrorCode is shown when present, otherwise ErrorText. If the JSON does
                        // not parse, control falls through to the success message.
                        if (!TextUtils.isEmpty(serverResponse) && serverResponse.contains("ErrorCode") && serverResponse.contains("ErrorText")) {
                            try {
                                JSONObject o = new JSONObject(serverResponse);
                                String errorStr = DDJsonUtils.parseJsonBykey(o, "ErrorCode");
                                if (TextUtils.isEmpty(errorStr)) {
                                    errorStr = DDJsonUtils.parseJsonBykey(o, "ErrorText");
                                }
                                Message msg = new Message();
                                msg.obj = errorStr;
                                msg.what = 3;
                                handler.sendMessage(msg);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }
                }.complete();
                // Only reached when no exception was thrown; a failed request goes to the catch
                // and skips this loop.
                for (File file : pathListTemp) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or sending the request, including reading the
                // response, is reported as code 1.
                handler.sendEmptyMessage(1);
            } finally {
                // The body is read into a string before shutdown, because shutting down releases
                // the connection; a failed request shuts down too.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Multipart body that reports upload progress: writeTo wraps the real stream in a
     * CountingOutputStream, so every chunk the base entity writes is counted and passed to the
     * listener.
     */
    class CustomMultipartEntity extends MultipartEntity {

        private final CEntity.ProgressListener listener;

        public CustomMultipartEntity(final CEntity.ProgressListener listener) {
            super();
            this.listener = listener;
        }

        /**
         * Same as the no-argument form, but passes the mode, boundary and charset to
         * MultipartEntity.
         */
        public CustomMultipartEntity(final CEntity.ProgressListener listener, final HttpMultipartMode mode, final String boundary,
                                     final Charset charset) {
            super(mode, boundary, charset);
            this.listener = listener;
        }

        public CustomMultipartEntity(final CEntity.ProgressListener listener, final HttpMultipartMode mode) {
            super(mode);
            this.listener = listener;
        }

        @Override
        public void writeTo(final OutputStream outstream) throws IOException {
            // Only the stream is swapped; the base class still produces all headers, boundaries
            // and part content.
            super.writeTo(new CountingOutputStream(outstream, this.listener));
        }

    }

    /**
     * 统计上传数量
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final CEntity.ProgressListener listener;
        /**
         * A running total since construction, not a per-call count; each callback receives the
         * cumulative bytes.
         */
        private Long transferred;

        public CountingOutputStream(final OutputStream out, final CEntity.ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0L;
        }

        /**
         * Forwards the bytes first, then adds len and reports the new total. For example, writes
         * of 4096 and then 1000 bytes report 4096 and then 5096.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        /**
         * Single-byte writes add one to the same running total, so the count stays right however
         * the base class writes.
         */
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

    /**
     * Every exit from this screen goes through finish, including the two that follow upload
     * messages.
     */
    public void goBack() {
        finish();
    }

}
