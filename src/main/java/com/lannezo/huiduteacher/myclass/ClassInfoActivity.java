/*
 * Shows one class as a four-column grid of member heads, with a footer for the class name, the QR
 * invite, chat and class deletion. The class comes from the intent that start writes. onResume
 * reloads the members from the server each time the screen is shown, so changes made on screens
 * opened from the footer appear on return. HeadAdapter draws its rows using the activity's editing
 * flag and classInfo, and the right icon toggles editing to show the remove buttons. Deleting the
 * class sets RESULT_OK for the caller, which started this screen with request code 1001.
 */
package com.lannezo.huiduteacher.myclass;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.home.MsgFragment;
import com.lannezo.huiduteacher.im.ImActivity;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.ClassmateResult;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.biz.DBOperation;
import com.lannezo.robot.app.biz.TeacherManager;
import com.lannezo.robot.app.util.PagedListWrapper;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ClassInfoActivity extends BaseActivity {

    @Bind(R.id.tv_titlebar_title)
    TextView tvTitle;
    @Bind(R.id.iv_right)
    ImageView right;
    @Bind(R.id.listView)
    RecyclerView recyclerView;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in initView, which must run before onResume's first load uses it.
     */
    HeadAdapter memberAdapter;
    /**
     * Read from the intent in initView and replaced by the edited copy in onActivityResult; every
     * server call here uses its classid.
     */
    MyClassResult.Recommond classInfo;
    /**
     * Kept so the footer's class name can be updated after an edit without rebuilding the footer.
     */
    TextView classNameView;
    /**
     * Read by bindViewHolder for each row; it starts false, so the remove buttons are hidden at
     * first.
     */
    boolean editing = false;


    public static void start(Activity context, MyClassResult.Recommond classItem) {
        Intent intent = new Intent(context, ClassInfoActivity.class);
        AppDataUtil.putRecommond(intent, classItem);
        // With request code 1001, the caller learns from RESULT_OK that this class was deleted;
        // every other exit leaves the default result.
        context.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        // initView sets classInfo before onResume runs, and loadMembers needs it for the class id.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the member list from the server on every return to the screen, including the first
        // start.
        loadMembers();

    }

    @OnClick(R.id.iv_titlebar_back)
    public void back() {
        finish();
    }

    /**
     * A network failure and an error response both close the screen after a message; only a
     * success fills the grid.
     */
    private void loadMembers() {
        LoadingDialog.getInstance().show(this);
        TeacherManager.getInstance().getUserList(classInfo.classid, new ServiceLocator.SimpleTaskCallback() {
            @Override
            public void taskOk(String tag, Object data) {
                handleResponse(tag, (Response) data);
            }

            @Override
            public void taskFail(String tag, int type, Object data) {
                LoadingDialog.getInstance().dismiss();
                ToastUtil.showNetworkError();
                finish();
            }

            public void handleResponse(String tag, Response<ClassmateResult> response) {
                LoadingDialog.getInstance().dismiss();
                if (response.isSuccess()) {
                    // All members arrive in one response, so paging is marked finished before the
                    // list is filled.
                    memberAdapter.setNoMoreData();
                    memberAdapter.refreshItems(response.result.userlist, true);
                } else {
                    ToastUtil.showMessage(response.desc);
                    finish();
                }
            }
        });
    }

    private void initView() {
        classInfo = (MyClassResult.Recommond) AppDataUtil.getRecommond(this);
        // Pull-to-refresh is turned off, so reloads happen only in onResume.
        swipeRefreshLayout.setEnabled(false);
        tvTitle.setText("家长群");
        right.setImageResource(R.drawable.edit);
        right.setVisibility(View.VISIBLE);
        memberAdapter = new HeadAdapter(this, recyclerView, new GridLayoutManager(this, 4));
        // The footer is inflated without a parent and handed to the adapter at the end of
        // initView.
        View footer = LayoutInflater.from(this).inflate(R.layout.class_info_footer, null);
        classNameView = (TextView) footer.findViewById(R.id.tv_class_name);
        classNameView.setText(classInfo.name);
        footer.findViewById(R.id.send_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat();
            }
        });

        footer.findViewById(R.id.class_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the class editor with the current classInfo.
                CreatClassActivity.startEdit(ClassInfoActivity.this, classInfo);
            }
        });
        footer.findViewById(R.id.class_qr_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteMemberActivity.startInvite(ClassInfoActivity.this, classInfo);
            }
        });

        footer.findViewById(R.id.btn_quit_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showConfirmDialog(ClassInfoActivity.this, "确定删除班级吗?", "",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The class is deleted only after the dialog is confirmed. No
                                // loading dialog is shown, and a failed request leaves the screen
                                // open with a network error message.
                                TeacherManager.getInstance().delClass(classInfo.classid, new ServiceLocator.SimpleTaskCallback() {
                                    @Override
                                    public void taskOk(String tag, Object data) {
                                        handleResponse(tag, (Response) data);
                                    }

                                    @Override
                                    public void taskFail(String tag, int type, Object data) {
                                        ToastUtil.showNetworkError();
                                    }

                                    public void handleResponse(String tag, Response response) {
                                        if (response.isSuccess()) {
                                            // Local group messages for the class's groupid are
                                            // deleted first; a RefreshEvent is then posted for the
                                            // message list.
                                            DBOperation.use().delGroupMsgByID(classInfo.groupid);
                                            ToastUtil.showToast("删除成功");
                                            Logger.debug(ClassInfoActivity.class.getSimpleName(), "postevent... group del .. groupid is " + classInfo.groupid);
                                            ServiceLocator.getPreferences().postEvent(new MsgFragment.RefreshEvent());

                                            // RESULT_OK tells the caller that started this screen
                                            // with code 1001 that the class is gone.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            ToastUtil.showMessage(response.desc);
                                        }
                                    }
                                });
                            }
                        }, null,
                        "确定", "取消",
                        true);
            }
        });

        memberAdapter.addFooterView(footer);
    }



    public void openChat() {
        ImActivity.start(this, classInfo);
    }

    @OnClick(R.id.iv_right)
    public void editClassMembers() {
        // Rows read editing only in bindViewHolder, so the remove buttons change only once the
        // rows are bound again after the appendItems call.
        editing = !editing;
        right.setImageResource(editing ? R.drawable.quit : R.drawable.edit);
        memberAdapter.appendItems(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with code 2002 is handled; its class_info extra replaces classInfo, so
        // later requests and the footer use the edited class.
        if (requestCode == 2002 && resultCode == RESULT_OK) {
            classInfo = (MyClassResult.Recommond) data.getSerializableExtra("class_info");
            ServiceLocator.getPreferences().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    classNameView.setText(classInfo.name);
                }
            });
        }
    }


    /**
     * Adapter over member records; it reads the activity's editing and classInfo fields, which is
     * why it is an inner class.
     */
    public class HeadAdapter extends PagedListWrapper<ClassmateResult.Recommond> {

        public HeadAdapter(Context context, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
            super(context, recyclerView, layoutManager);
        }

        private void removeHolderItem(ViewHolder holder) {
            removeItem(holder.getAdapterPosition());
            getDataAdapter().notifyItemRemoved(holder.getAdapterPosition());
        }

        /**
         * The row is removed only after the server confirms the removal; on a network failure or
         * an error response it stays in the grid.
         */
        private void deleteMember(final ViewHolder holder, ClassmateResult.Recommond member) {
            TeacherManager.getInstance().removeClassmember(classInfo.classid, member.userid, new ServiceLocator.SimpleTaskCallback() {
                @Override
                public void taskOk(String tag, Object data) {
                    handleResponse(tag, (Response) data);
                }

                @Override
                public void taskFail(String tag, int type, Object data) {
                    ToastUtil.showNetworkError();
                }

                public void handleResponse(String tag, Response response) {
                    if (response.isSuccess()) {
                        ToastUtil.showToast("删除成功");
                        removeHolderItem(holder);
                    } else {
                        ToastUtil.showMessage(response.desc);
                    }
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Inflated without a parent, so layout attributes on the item's root are dropped and
            // the grid's defaults apply.
            View view = LayoutInflater.from(context).inflate(R.layout.item_classmate_head, null);
            return new ViewHolder(view);
        }

        @Override
        protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, final ClassmateResult.Recommond classmate) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            ServiceLocator.getImageLoader(context)
                    .load(classmate.image)
                    .placeholder(R.drawable.img_loading)
                    .error(R.drawable.normal_head)
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                    .into(holder.head);
            holder.name.setText(classmate.name);
            // The remove button shows only in edit mode, and only for members whose userid differs
            // from the current user's id.
            holder.removeBtn.setVisibility(editing && classmate.userid != ServiceLocator.getPreferences().getUserId() ? View.VISIBLE : View.GONE);
            // A new listener is set on every bind, so the dialog acts on the member currently
            // bound to this reused holder.
            holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showConfirmDialog(context, "确定要删除这个成员吗?", "",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteMember(holder, classmate);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            },
                            "确定", "取消",
                            true);
                }
            });
        }

        /**
         * Binds its views in the constructor, so each inflated row is wired once, when it is
         * created.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.iv_head)
            ImageView head;
            @Bind(R.id.iv_remove)
            ImageView removeBtn;
            @Bind(R.id.tv_name)
            TextView name;

            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }

}
