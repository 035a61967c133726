/*
 * Settings screen for one conversation, picked by the targetId and type extras of the host
 * activity's intent. Its controls work in three ways. The pin switch and history clearing write
 * straight to DBHelper. Notification blocking goes out as a broadcast through sendAction, with a
 * callback. Quitting a group posts to the server before the IM client is told. Results that change
 * widgets go as Message codes through mHandler into rongHandleMessage, which updates the notify
 * checkbox or ends the clear flow and broadcasts the outcome; mConversation and mAlertDialog are
 * shared by these paths.
 */
package com.alsavo.app.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.android.volley.RequestCallBack;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

import io.rong.imkit.RCloudContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.common.RongConst;
import io.rong.imkit.data.DBHelper;
import io.rong.imkit.demo.R;
import io.rong.imkit.fragment.ActionBaseFrament;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;

public class ChatSettingFragment extends ActionBaseFrament {

    /**
     * Created in the constructor without a Looper argument, so it is bound to the constructing
     * thread's looper; its callback forwards every message to rongHandleMessage and returns false,
     * so the Handler's own handleMessage also runs.
     */
    private Handler mHandler;

    /**
     * Message codes for mHandler; rongHandleMessage tells the outcomes apart only by these
     * distinct values.
     */
    private static final int HANDLE_CLEAR_MESSAGE = 10001;
    private static final int HANDLE_GET_BLOCK_PUSH_STATUS_SUCCESS = 10002;
    private static final int HANDLE_GET_BLOCK_PUSH_STATUS_FAILURE = 10003;
    private static final int HANDLE_SET_BLOCK_PUSH_STATUS_SUCCESS = 10004;
    private static final int HANDLE_SET_BLOCK_PUSH_STATUS_FAILURE = 10005;

    /**
     * Computed once when the class is initialised, from the app package name; only the
     * clear-history broadcast uses it, while the pin broadcast uses the RongConst action instead.
     */
    public static String ACTION_BUNDLE_IO_RONG_IMKIT_CONVERSATION_SETTING = RCloudContext.getInstance().getPackageName() + ".action.bundle.io.rong.imkit.conversation.setting";

    private String mTargetId;
    private RongIMClient.ConversationType mConversationType;

    @InjectByName
    private CheckBox cb_setting_top;
    @InjectByName
    private CheckBox cb_message_notify;
    @InjectByName
    private Button bt_exit_group;
    @InjectByName
    private RelativeLayout rl_setting_top;
    @InjectByName
    private RelativeLayout rl_clear_messages;
    @InjectByName
    private RelativeLayout rl_group_user;

    /**
     * Starts as a bare record built from the intent in onCreate and is replaced by the stored
     * conversation when DBHelper has one; the pin and clear handlers read type and target from it.
     */
    private UIConversation mConversation;
    /**
     * Progress dialog shared by the quit and clear flows; every path that dismisses it also nulls
     * it, so a later null check skips it.
     */
    private DDAlert mAlertDialog;

    public ChatSettingFragment() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                rongHandleMessage(msg);
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity().getIntent() != null) {
            mTargetId = getActivity().getIntent().getStringExtra("targetId");
            String type = getActivity().getIntent().getStringExtra("type");
            // type is upper-cased before valueOf, so a lower-case extra that names a constant
            // still resolves; a value naming no ConversationType makes valueOf throw.
            mConversationType = RongIMClient.ConversationType.valueOf(type.toUpperCase());

            mConversation = new UIConversation();
            mConversation.setTargetId(mTargetId);
            mConversation.setConversationType(mConversationType);

            // Only a non-empty target is registered as the current target in RCloudContext.
            if (!TextUtils.isEmpty(mTargetId))
                setCurrentCoversationTargetId(mTargetId);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dd_chat_setting, null);
        // The annotated view fields are dereferenced right after this call, so it has to run
        // before them.
        Injection.init(this, rootView);
        // Defaults before any stored state is known: notifications on and both row tags false; the
        // clear row's tag turns true once history is cleared and is sent as the clear result.
        cb_message_notify.setChecked(true);
        rl_clear_messages.setTag(false);
        rl_setting_top.setTag(false);

        setListener();

        // Posted so the stored lookup and pin state run after onCreateView returns; if DBHelper
        // has no record, the intent-built mConversation stays and its isTop decides the switch.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UIConversation conversation = DBHelper.getInstance().getConversation(mConversationType, mTargetId);
                if (conversation != null) {
                    mConversation = conversation;
                }
                if (mConversation.isTop())
                    cb_setting_top.setChecked(true);
                else
                    cb_setting_top.setChecked(false);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Registers this conversation as the current target again on every resume, not only in
        // onCreate, with the same non-empty check.
        if (mConversation != null && !TextUtils.isEmpty(mConversation.getTargetId()))
            setCurrentCoversationTargetId(mConversation.getTargetId());
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The notify box starts checked and is corrected when the status callback arrives through
        // mHandler.
        getBlockPushStatus(mConversationType, mTargetId);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setCurrentCoversationTargetId(String mCurrentTargetId) {
        RCloudContext.getInstance().setCurrentTargetId(mCurrentTargetId);
    }

    /**
     * The server is told first; the IM client quit runs only after the server accepts, and success
     * closes the host activity with RESULT_GROUP_QUIT so the chat screen also finishes.
     */
    private void quitGroup(final String groupId) {
        mAlertDialog = new DDAlert(getActivity());
        mAlertDialog.setTitle("提示");
        mAlertDialog.setMessage("正在退出，请稍候...");
        mAlertDialog.showProgressDialog(false, null);
        // The request carries the group, the stored access token, the app id from DDConfig and the
        // stored user's member id.
        String url = IMContext.URL_GROUP_QUIT;
        String token = DDUserSharePreference.getSp().getToken();
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);
        params.put("accessToken", token);
        params.put("app_id", DDConfig.appConfig.appInfo.id);
        params.put("userId", DDUserSharePreference.getSp().getUser().memberId);
        DDHttp.POST(url, params, new RequestCallBack<String>() {
            @Override
            protected void onSuccess(int code, final String msg, String data) {
                // Runs only after the server has accepted; msg is final so this nested callback
                // can show it.
                RongIM.getInstance().quitGroup(groupId, new RongIM.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        if (mAlertDialog != null) {
                            mAlertDialog.dismiss();
                            mAlertDialog = null;
                        }
                        DDToast.showToast(getActivity(), msg);
                        // The broadcast goes out first, then RESULT_GROUP_QUIT is set, which
                        // ChattingActivity checks in onActivityResult to close itself too.
                        getActivity().sendBroadcast(new Intent(IMContext.ACTION_GROUP_QUIT));
                        getActivity().setResult(IMContext.RESULT_GROUP_QUIT);
                        getActivity().finish();
                    }

                    @Override
                    public void onError(RongIM.OperationCallback.ErrorCode errorCode) {
                        if (mAlertDialog != null) {
                            mAlertDialog.dismiss();
                            mAlertDialog = null;
                        }
                        DDToast.showToast(getActivity(), "退出群组失败");
                    }
                });
            }

            @Override
            protected void onFail(int code, String msg) {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                DDToast.showToast(getActivity(), msg);
            }

            @Override
            public void onResponse(String data) {
                // Only the RESULT_OK code counts as success, and both branches pass fixed toast
                // texts rather than anything from the response.
                ResultBean result = new ResultBean(data);
                if (result.code == NetCode.RESULT_OK.code) {
                    onSuccess(0, "退出群组成功", "");
                } else {
                    onFail(result.code, "退出群组失败");
                }
            }

            @Override
            public void onError(NetCode netCode) {
                // Network errors reuse onFail and show the NetCode's text.
                onFail(netCode.code, netCode.codeStr);
            }
        });
    }

    public void setListener() {
        bt_exit_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the button is clicked, so the confirm handler quits the group shown at
                // that moment.
                final String groupId = mTargetId;

                DDAlert quitAlert = new DDAlert(getActivity());
                quitAlert.setTitle("退出群组");
                quitAlert.setMessage("退出该群组后，将不再收到群组聊天信息。确定退出？");
                quitAlert.addButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitGroup(groupId);
                    }
                });
                quitAlert.addButton("取消", null);
                quitAlert.show();
            }
        });


        rl_clear_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDAlert clearAlert = new DDAlert(getActivity());
                clearAlert.setTitle("提示");
                clearAlert.setMessage("你确定清空聊天记录？");
                clearAlert.addButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clear runs at once, between showing the progress dialog and posting
                        // HANDLE_CLEAR_MESSAGE; the dialog is dismissed and the result broadcast
                        // only when mHandler handles that message.
                        mAlertDialog = new DDAlert(getActivity());
                        mAlertDialog.setTitle("提示");
                        mAlertDialog.setMessage("正在清除，请稍候...");
                        mAlertDialog.showProgressDialog(false, null);
                        DBHelper.getInstance().clearMessages(mConversation.getConversationType(), mConversation.getTargetId());
                        // Marks the clear as done; rongHandleMessage sends this tag as the
                        // intent_clear_message_success extra.
                        rl_clear_messages.setTag(true);
                        mHandler.obtainMessage(HANDLE_CLEAR_MESSAGE).sendToTarget();
                    }
                });
                clearAlert.addButton("取消", null);
                clearAlert.show();
            }
        });

        cb_setting_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the posted runnable runs, the click has already toggled the
                // checkbox, so isChecked is the new wanted state.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSetTop = cb_setting_top.isChecked();
                        DBHelper.getInstance().setTop(mConversation.getConversationType(), mConversation.getTargetId(),
                                isSetTop);
                        Intent intent = new Intent(RongConst.BROADCAST.ACTION_BUNDLE_IO_RONG_IMKIT_CONVERSATION_SETTING);
                        // The extra is added only when the new state differs from
                        // mConversation.isTop(), which is not updated here; e.g. loaded unpinned,
                        // checking sends 1, and unchecking again matches the loaded false, so the
                        // broadcast goes without the extra.
                        if (isSetTop != mConversation.isTop())
                            intent.putExtra("intent_set_top_conversation_success", cb_setting_top.isChecked() ? 1 : 0);
                        getActivity().sendBroadcast(intent);
                    }
                });
            }
        });

        cb_message_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so an unchecked box asks to block pushes;
                // a failed request flips it back in rongHandleMessage.
                setBlockPushStatus(mConversationType, mTargetId, !cb_message_notify.isChecked());
            }
        });
        rl_group_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the member list, passing this conversation's target id as groupId.
                Intent groupUser = new Intent(getActivity(), GroupUsersActivity.class);
                groupUser.putExtra("groupId", mTargetId);
                startActivity(groupUser);
            }
        });

    }

    @Override
    public void rongHandleMessage(Message msg) {
        // Set and get successes share one mapping: the status int becomes a
        // ConversationNotificationStatus, DO_NOT_DISTURB unchecks the box, NOTIFY checks it, and
        // any other value leaves it as it is.
        if (msg.what == HANDLE_SET_BLOCK_PUSH_STATUS_SUCCESS) {
            int status = (Integer) msg.obj;
            RongIMClient.ConversationNotificationStatus conversationNotificationStatus = RongIMClient.ConversationNotificationStatus.setValue(status);
            if (RongIMClient.ConversationNotificationStatus.DO_NOT_DISTURB == conversationNotificationStatus) {
                cb_message_notify.setChecked(false);
            } else if (RongIMClient.ConversationNotificationStatus.NOTIFY == conversationNotificationStatus) {
                cb_message_notify.setChecked(true);
            }
        } else if (msg.what == HANDLE_SET_BLOCK_PUSH_STATUS_FAILURE) {
            // Undoes the toggle that the user's click already made.
            cb_message_notify.setChecked(!cb_message_notify.isChecked());
        } else if (msg.what == HANDLE_GET_BLOCK_PUSH_STATUS_SUCCESS) {
            int status = (Integer) msg.obj;
            RongIMClient.ConversationNotificationStatus conversationNotificationStatus = RongIMClient.ConversationNotificationStatus.setValue(status);
            if (RongIMClient.ConversationNotificationStatus.DO_NOT_DISTURB == conversationNotificationStatus) {
                cb_message_notify.setChecked(false);
            } else if (RongIMClient.ConversationNotificationStatus.NOTIFY == conversationNotificationStatus) {
                cb_message_notify.setChecked(true);
            }
        } else if (msg.what == HANDLE_GET_BLOCK_PUSH_STATUS_FAILURE) {
            // With no known status the box falls back to checked, the same default set in
            // onCreateView.
            cb_message_notify.setChecked(true);
        } else if (msg.what == HANDLE_CLEAR_MESSAGE) {
            // Ends the clear flow started in setListener: the progress dialog is dismissed, then
            // the tag is broadcast, and it is true after a clear.
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
            Intent intent = new Intent(ACTION_BUNDLE_IO_RONG_IMKIT_CONVERSATION_SETTING);
            intent.putExtra("intent_clear_message_success", (Boolean) rl_clear_messages.getTag());
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * 设置状态
     */
    private final void setBlockPushStatus(final RongIMClient.ConversationType conversationType, final String targetId, final boolean isBlock) {
        // Returns without any broadcast or callback when type or target is missing, so in that
        // case the toggled checkbox is not reverted.
        if (conversationType == null || TextUtils.isEmpty(targetId))
            return;

        final Intent intent = new Intent(RongConst.BROADCAST.ACTION_SET_BLOCK_PUSH_STATUS);
        intent.putExtra("intent_conversation_type", conversationType.getValue());
        intent.putExtra("target_id", targetId);
        intent.putExtra("intent_new_message_block", isBlock);
        // The callback only packs its result into a Message; widget updates happen in
        // rongHandleMessage by way of mHandler.
        sendAction(intent, new ActionCallback() {

            @Override
            public void callback(Intent intent) {

                // A missing operation flag counts as failure, and a missing status reads as 0.
                boolean isSuccess = intent.getBooleanExtra("intent_api_operation_status", false);
                int status = intent.getIntExtra("intent_statue_value", 0);
                if (isSuccess)
                    mHandler.obtainMessage(HANDLE_SET_BLOCK_PUSH_STATUS_SUCCESS, status).sendToTarget();
                else
                    mHandler.obtainMessage(HANDLE_SET_BLOCK_PUSH_STATUS_FAILURE).sendToTarget();

            }

        });
    }

    /**
     * 获取状态
     */
    private final void getBlockPushStatus(RongIMClient.ConversationType conversationType, String targetId) {
        // Nothing is requested when type or target is missing, which leaves the checkbox at its
        // checked default.
        if (conversationType == null || TextUtils.isEmpty(targetId))
            return;

        Intent intent = new Intent(RongConst.BROADCAST.ACTION_GET_BLOCK_PUSH_STATUS);
        intent.putExtra("target_id", targetId);
        intent.putExtra("intent_conversation_type", conversationType.getValue());
        sendAction(intent, new ActionCallback() {

            @Override
            public void callback(Intent intent) {

                // A missing status reads as 1, and every reply is posted as
                // HANDLE_GET_BLOCK_PUSH_STATUS_SUCCESS, so the status value alone decides the
                // checkbox.
                int status = intent.getIntExtra("intent_statue_value", 1);

                mHandler.obtainMessage(HANDLE_GET_BLOCK_PUSH_STATUS_SUCCESS, status).sendToTarget();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
