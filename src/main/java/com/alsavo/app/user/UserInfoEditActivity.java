/*
 * Lets the signed-in user change their nickname, optionally their password, and their avatar, all
 * sent to the "member/edit" endpoint. setData fills the form from the user cached in
 * DDUserSharePreference. The submit menu runs submit(), which checks the fields and posts them.
 * The avatar follows a chain of activity results: modifyAvatar starts an album pick or a camera
 * capture, onActivityResult sends either image to startPhotoZoom, and the crop result is saved,
 * shown and uploaded by changePhoto. Each successful response replaces the stored user, token and
 * login platform.
 */
package com.alsavo.app.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.base.R;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.utils.DDBitmapUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDUtil;

import java.io.File;

public class UserInfoEditActivity extends BaseActivity {
    private final int MENU_SUBMIT = 1;

    private EditText update_nick_et;
    private EditText update_pwd_et;
    private EditText update_repwd_et;
    private View user_update_pwd_layout;
    private ImageView update_head_img;
    private EditText update_old_pwd_et;

    /**
     * Shared by submit and changePhoto, so each network callback dismisses whichever progress
     * dialog was created most recently.
     */
    private DDAlert dialog = null;

    private String filepath;

    /**
     * Request codes that link each startActivityForResult call to its branch in onActivityResult;
     * they must stay distinct.
     */
    private static final int CLIP_PIC = 34;
    private static final int IMAGE_CAPTURE_CODE = 12;// 相机
    private static final int IMAGE_CODE = 23;// 相册

    /**
     * User loaded from shared preferences in setData; only used to fill the form.
     */
    private DDUserBean user;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("修改资料");
        actionBar.addMenu(MENU_SUBMIT, getActionView(R.drawable.navbar_submit_selector));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.hoge.android.app534.R.layout.user_info_edit_layout);
        update_head_img = (ImageView) findViewById(com.hoge.android.app534.R.id.update_head_img);
        update_nick_et = (EditText) findViewById(com.hoge.android.app534.R.id.update_nick_et);
        update_pwd_et = (EditText) findViewById(com.hoge.android.app534.R.id.update_pwd_et);
        update_repwd_et = (EditText) findViewById(com.hoge.android.app534.R.id.update_repwd_et);
        update_old_pwd_et = (EditText) findViewById(com.hoge.android.app534.R.id.update_old_pwd_et);
        user_update_pwd_layout = findViewById(com.hoge.android.app534.R.id.user_update_pwd_layout);

        setData();
    }

    private void setData() {
        user = DDUserSharePreference.getSp().getUser();
        // The avatar is loaded only when present; the nickname is set either way.
        if (user.avatar != null) {
            DDImageLoader.loadImage("" + user.avatar, update_head_img);
        }
        update_nick_et.setText(user.nickName);

        // The password section is shown only for the types "m2o" and "shouji"; for any other type,
        // including null, it is hidden.
        if (TextUtils.equals("m2o", user.type) || TextUtils.equals("shouji", user.type)) {
            user_update_pwd_layout.setVisibility(View.VISIBLE);
        } else {
            user_update_pwd_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // submit runs first, then the base class gets the same click.
        if (mid == MENU_SUBMIT) {
            submit();
        }
        super.onMenuClick(mid, v);
    }

    private void submit() {
        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.tip_no_connection);
            return;
        }

        // All inputs are trimmed, so a nickname of only spaces counts as empty.
        String newName = update_nick_et.getText().toString().trim();
        String newPwd = update_pwd_et.getText().toString().trim();
        String newRepwd = update_repwd_et.getText().toString().trim();
        String oldPwd = update_old_pwd_et.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            DDToast.showToast(mContext, "昵称不可为空");
            return;
        }
        // Checks run in order and stop at the first failure. If all three password fields are
        // empty, only the nickname is sent. Otherwise the old password is needed, then the new
        // one, then the repeat, and both must match. Example: old "a", new "b", repeat empty gives
        // the "enter it again" toast.
        if (TextUtils.isEmpty(oldPwd) && TextUtils.isEmpty(newPwd) && TextUtils.isEmpty(newRepwd)) {
            // 未填写密码，只修改昵称
        } else {
            if (TextUtils.isEmpty(oldPwd)) {
                DDToast.showToast(mContext, "请输入你的原密码");
                return;
            } else if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newRepwd)) {
                if (TextUtils.isEmpty(newPwd)) {
                    DDToast.showToast(mContext, "请输入要修改的密码");
                    return;
                } else {
                    DDToast.showToast(mContext, "请再输入一次你要修改的密码");
                    return;
                }
            } else if (!TextUtils.equals(newRepwd, newPwd)) {
                DDToast.showToast(mContext, "两次输入的密码不一致");
                return;
            }
        }
        dialog = new DDAlert(mContext);
        dialog.setTitle("提示");
        dialog.setMessage("正在修改...");
        dialog.showProgressDialog(false, null);
        final RequestParams params = new RequestParams();
        params.put("nickName", newName);
        params.put("accessToken", DDUserSharePreference.getSp().getToken());
        // oldPwd is non-empty here only if every password check above passed, so newPwd is filled
        // and matches the repeat.
        if (!TextUtils.isEmpty(oldPwd)) {
            params.put("oldPassword", oldPwd);
            params.put("password", newPwd);
        }
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("member/edit");
        DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {
            @Override
            protected void onSuccess(DDUserBean bean) {
                dialog.dismiss();
                // The raw response data is saved, not the parsed bean, and the user is then read
                // back from storage. A null read-back shows a failure toast and leaves the screen
                // open.
                DDUserSharePreference.getSp().save(getResultData());
                DDUserBean userInfo = DDUserSharePreference.getSp().getUser();
                if (userInfo != null) {
                    // The access token from the stored user replaces the current one, and the
                    // login platform is set to "m2o" whatever the user's earlier type was.
                    DDUserSharePreference.getSp().saveToken(userInfo.accessToken);
                    DDUserSharePreference.getSp().saveLoginPlat("m2o");
                    finish();
                } else {
                    DDToast.showToast(mContext, "修改失败");
                }
            }

            // Network errors go through onFail with code 0, so they dismiss the dialog and show
            // the message the same way.
            public void onError(NetCode netCode) {
                onFail(0, netCode.codeStr);
            }


            protected void onFail(int code, String msg) {
                dialog.dismiss();
                DDToast.showToast(mContext, msg);
            }

        });
    }

    /** 更改头像 */
    public void modifyAvatar(View v) {
        // Item index 0 opens the album and index 1 opens the camera; these indexes match the
        // switch below.
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("选择图片来源").setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 图片来源于相册
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, IMAGE_CODE);
                        break;
                    case 1: // 照相
                        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is told to write the full image to a file named "avatar.png".
                        // The IMAGE_CAPTURE_CODE result branch reads that same name back, because
                        // the capture result carries no data of its own.
                        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(DDStorageUtils.getPicSaveFile(true, "avatar" + ".png")));
                        startActivityForResult(it, IMAGE_CAPTURE_CODE);
                        break;
                }

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();

        dialog.show();
    }

    /**
     * 处理回调结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from any of the three requests is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case IMAGE_CAPTURE_CODE:// 拍照后进行裁剪
                File f = DDStorageUtils.getPicSaveFile(false, "avatar" + ".png");
                startPhotoZoom(Uri.fromFile(f));
                break;
            case IMAGE_CODE: // 获取相册
                // An album pick may come back without data; a null Uri is ignored by
                // startPhotoZoom.
                startPhotoZoom(data == null ? null : data.getData());
                break;
            case CLIP_PIC: // 裁剪之后的结果
                if (data == null || data.getExtras() == null) {
                    return;
                }
                // The cropped bitmap comes back in the "data" extra because startPhotoZoom asks
                // for "return-data".
                Bitmap bitmap = data.getExtras().getParcelable("data");
                File file = DDStorageUtils.getPicSaveFile(true, "avatar" + ".png");
                filepath = file.getAbsolutePath();
                DDBitmapUtils.saveBitmap(bitmap, filepath);
                // The preview update and the upload happen only when the crop returned a bitmap.
                if (bitmap != null) {
                    update_head_img.setImageBitmap(bitmap);
                    changePhoto(filepath);
                }
                break;
        }
    }

    /**
     * Uploads the cropped avatar file to the same endpoint as submit. On success it shows a toast
     * and keeps the screen open, unlike submit.
     */
    private void changePhoto(String path) {
        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.tip_no_connection);
            return;
        }
        dialog = new DDAlert(mContext);
        dialog.setTitle("提示");
        dialog.setMessage("正在修改...");
        dialog.showProgressDialog(false, null);
        // The image at path is shrunk with getSmallBitmap and written back over the same file
        // before it is attached.
        Bitmap bitmap = DDBitmapUtils.getSmallBitmap(path);
        DDBitmapUtils.saveBitmap(bitmap, path);
        final RequestParams params = new RequestParams();
        try {
            params.put("avatar", new File(path));
        } catch (Exception e) {
            DDToast.showToast(mContext, "文件未找到");
            return;
        }
        params.put("accessToken", DDUserSharePreference.getSp().getToken());

        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("member/edit");
        DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {
            protected void onSuccess(DDUserBean bean) {
                dialog.dismiss();
                // The stored user, token and platform are updated the same way as in submit.
                DDUserSharePreference.getSp().save(getResultData());
                DDUserBean userInfo = DDUserSharePreference.getSp().getUser();
                if (userInfo != null) {
                    DDUserSharePreference.getSp().saveToken(userInfo.accessToken);
                    DDUserSharePreference.getSp().saveLoginPlat("m2o");
                    DDToast.showToast(mContext, "修改成功");
                } else {
                    DDToast.showToast(mContext, "修改失败");
                }
            }


            public void onError(NetCode netCode) {
                onFail(0, netCode.codeStr);
            }


            protected void onFail(int code, String msg) {
                dialog.dismiss();
                DDToast.showToast(mContext, msg);
            }

        });
    }

    /**
     * Starts the system crop action on uri and returns the result under CLIP_PIC. A null uri does
     * nothing.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");

            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 320);
            intent.putExtra("outputY", 320);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, CLIP_PIC);
        } catch (Exception e) {
            e.printStackTrace();
            DDToast.showToast(mContext, "无法裁剪图片");
        }
    }
}
