/*
 * Lets a teacher create a class, or edit an existing one, by entering a name and choosing an
 * avatar. The avatar comes from a grid of preset images or from an uploaded photo. initViews reads
 * the mode and the class from the intent, shows the preset list cached in preferences, then probes
 * numbered preset images page by page. It refreshes the grid only when the probed list differs
 * from the cached one. The chosen avatar lives in imageUrl, which the adapter reads on every bind
 * to place the selection mark. save sends the name and avatar to TeacherManager; in edit mode it
 * also notifies the class group over IM and returns the changed class to the caller.
 */
package com.lannezo.huiduteacher.myclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.util.KeyboardUtil;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.imlib.IMAgent;
import com.lannezo.imlib.MsgBean;
import com.lannezo.imlib.inf.MessageSendCallback;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.biz.DBOperation;
import com.lannezo.robot.app.biz.TeacherManager;
import com.lannezo.robot.app.util.PagedListWrapper;
import com.lannezo.robot.app.util.cache.CacheManager;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.util.ImagePicker;
import com.lannezo.robot.phone.facade.util.JsonUtils;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreatClassActivity extends BaseActivity implements ImagePicker.ImagePickCallback {
    @Bind(R.id.tv_titlebar_title)
    TextView tvTitle;
    @Bind(R.id.iv_right)
    ImageView right;
    @Bind(R.id.listView)
    RecyclerView recyclerView;
    @Bind(R.id.et_class_name)
    EditText et_class_name;
    @Bind(R.id.parent)
    View parent;


    /**
     * Class read from the intent. save sends a null class id when it is null, and the edit-mode
     * paths read its fields directly.
     */
    MyClassResult.Recommond classInfo;
    ImagePicker imagePicker;
    /**
     * Currently chosen avatar: either a preset URL under the probed prefix or the URL of an
     * uploaded photo. save refuses to continue while it is empty.
     */
    String imageUrl;
    HeadAdapter headAdapter;
    /**
     * headUrls holds the preset list cached in preferences, while loadedHeadUrls collects the URLs
     * found by probing and is only ever appended to.
     */
    List<String> headUrls = new ArrayList<>();
    List<String> loadedHeadUrls = new ArrayList<>();

    /**
     * Opens the screen in edit mode with request code 2002. After a successful save, the caller
     * receives RESULT_OK with the updated class under the class_info extra.
     */
    public static void startEdit(Activity activity, MyClassResult.Recommond classInfo) {
        Intent intent = new Intent(activity, CreatClassActivity.class);
        AppDataUtil.putEditMode(intent, true);
        AppDataUtil.putRecommond(intent, classInfo);
        activity.startActivityForResult(intent, 2002);
    }

    /**
     * Opens the screen in create mode through startActivity, so no result comes back to the
     * caller.
     */
    public static void startCreate(Context context) {
        Intent intent = new Intent(context, CreatClassActivity.class);
        AppDataUtil.putEditMode(intent, false);
        context.startActivity(intent);
    }

    private void initViews() {
        tvTitle.setText(AppDataUtil.isEditMode(this) ? "修改班级信息" : "创建班级");
        classInfo = (MyClassResult.Recommond) AppDataUtil.getRecommond(this);
        // Only edit mode prefills the name and avatar, so in create mode imageUrl stays null until
        // a cell or photo is picked.
        if (AppDataUtil.isEditMode(this)) {
            et_class_name.setText(classInfo.name);
            imageUrl = classInfo.image;
        }

        right.setImageResource(R.drawable.save);
        right.setVisibility(View.VISIBLE);

        imagePicker = new ImagePicker(this, this);
        // The avatar grid has four columns.
        headAdapter = new HeadAdapter(this, recyclerView, new GridLayoutManager(this, 4));

        // The cached list is shown at once; loadHeadPage(1) then checks the server and replaces
        // the grid only if the result differs.
        headUrls = ServiceLocator.getPreferences().getClassHeads();
        if (headUrls != null && !headUrls.isEmpty()) {
            updateHeadList(headUrls);
        }
        loadHeadPage(1);
    }


    /**
     * Sends a custom IM message announcing the change to the class group, carrying the updated
     * classInfo and the current user as JSON. Only after the send succeeds is a matching message
     * stored locally under the same group id. A failed send stores nothing.
     */
    private void sendModifyNotice() {
        IMAgent.getAgent().
                createCustomMsg(true, MsgBean.Type.Invitation,
                        ServiceLocator.getPreferences().getUserMsg().nickname + " 修改了班级信息",
                        classInfo.groupid, JsonUtils.toJson(classInfo),
                        JsonUtils.toJson(ServiceLocator.getPreferences().getUserMsg()), new MessageSendCallback() {
                            @Override
                            public void fail(int reason) {

                            }

                            @Override
                            public void success() {
                                Logger.debug("tag", "加入班级圈消息入库");
                                MsgBean bean = new MsgBean(MsgBean.Type.Invitation,
                                        ServiceLocator.getPreferences().getUserId(),
                                        ServiceLocator.getPreferences().getUserMsg().nickname + " 修改了班级信息",
                                        classInfo.groupid, true);
                                bean.setUserInfo(JsonUtils.toJson(ServiceLocator.getPreferences().getUserMsg()));
                                bean.setClassInfo(JsonUtils.toJson(classInfo));
                                DBOperation.use().importSingleMsg(classInfo.groupid, bean);
                            }

                            @Override
                            public void onProgress(int progress, String msg) {

                            }
                        });
    }

    /**
     * Dialog for choosing a photo source; the picked photo returns through uploadHead.
     */
    public void showImageSourceDialog() {

        LoadingDialog.getInstance().showPhotoSourceDialog(this, true, new KeyboardUtil.PhotoSourceCallback() {
            @Override
            public void onTakePhoto() {
                imagePicker.takePhoto(CreatClassActivity.this);
            }

            @Override
            public void onChoosePhoto() {
                imagePicker.choosePhoto(CreatClassActivity.this, true);
            }
        });
    }

    /**
     * Probes preset avatar images one page number at a time. Each found image adds its URL and
     * starts the next page from inside the callback, so pages are checked strictly in order and
     * probing stops at the first gap. Example: if class1.png and class2.png answer 200 OK and
     * class3.png does not, loadedHeadUrls ends as those two URLs and is saved to preferences.
     */
    public void loadHeadPage(final int page) {
        // The blocking dialog appears only when no cached list is already on screen.
        if (headUrls == null || headUrls.isEmpty()) {
            LoadingDialog.getInstance().show(this);
        }

        // Puts the page number into the file name, so page 3 gives class3.png under the preset
        // prefix.
        String headUrl = String.format("https://cdn.example/class%s.png", "" + page);

        TeacherManager.getInstance().getTeacherHead(headUrl, new ServiceLocator.SimpleTaskCallback() {

            public void onProbeFailed(String url, Response result) {
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void taskFail(String url, int code, Object data) {

                // In this callback the okhttp3 response arrives through taskFail. A 200 with
                // message OK counts as a found image, and any other answer ends the run.
                okhttp3.Response response = (okhttp3.Response) data;

                // a reachable image means there may be another one, so keep probing
                if (response.code() == 200 && TextUtils.equals(response.message(), "OK")) {
                    loadedHeadUrls.add(url);
                    loadHeadPage(page + 1);

                } else {
                    LoadingDialog.getInstance().dismiss();
                    // The found list is cached before the comparison, so the next visit can show
                    // it without waiting.
                    ServiceLocator.getPreferences().setClassHeads(loadedHeadUrls);
                    if (headUrls != null && !headUrls.isEmpty()) {

                        // If both lists have the same length and the same order, the grid is left
                        // alone. At the first mismatching position the grid is refreshed once and
                        // the loop stops.
                        if (headUrls.size() == loadedHeadUrls.size()) {
                            for (int i = 0; i < headUrls.size(); i++) {
                                if (!TextUtils.equals(headUrls.get(i), loadedHeadUrls.get(i))) {
                                    updateHeadList(loadedHeadUrls);
                                    break;
                                }
                            }
                        } else {
                            updateHeadList(loadedHeadUrls);
                        }


                    } else {
                        // With nothing cached, the grid is filled from the probe result even if it
                        // is empty. In that case it shows only the custom-photo cell.
                        updateHeadList(loadedHeadUrls);
                    }


                }
            }

            // taskOk and onProbeFailed only dismiss the dialog; on this path the list is neither
            // saved nor shown.
            @Override
            public void taskOk(String url, Object data) {
                onProbeFailed(url, (Response) data);
            }
        });
    }

    /**
     * Receives the local path of the photo picked through ImagePicker and uploads it. On success,
     * the returned URL becomes the chosen avatar.
     */
    @Override
    public void uploadHead(String filePath) {
        // Stops with a toast only when there is no user id and a path was given.
        if (ServiceLocator.getPreferences().getUserId() == null && !TextUtils.isEmpty(filePath)) {
            ToastUtil.showToast("用户信息异常");
            return;
        }
        
        LoadingDialog.getInstance().show(this);
        ServiceLocator.getCacheManager().newUpload()
                .setFilePath(filePath)
                .setUserId(ServiceLocator.getPreferences().getUserId())
                .setFileType("head")
                .setCategory("user")
                .setListener(new CacheManager.UploadListener() {
                    @Override
                    public void uploadFailed(String msg) {
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.showToast("上传失败, " + msg + " , 请稍后重试");
                    }

                    @Override
                    public void uploadSuccess(final String filename, final String url, JSONObject jsonObject) {
                        LoadingDialog.getInstance().dismiss();
                        // The uploaded URL does not start with the preset prefix, so the last cell
                        // shows it and carries the mark. appendItems(null) follows every change of
                        // imageUrl in this class, because the adapter reads imageUrl on bind.
                        imageUrl = url;
                        headAdapter.appendItems(null);
                    }
                }).setPlatform("AND_TEACHER").start();
    }

    /**
     * Copies the given list and appends an empty string as the trailing custom-photo entry. With
     * two presets the adapter gets three items, and position 2 is the photo cell.
     */
    public void updateHeadList(List<String> headUrls) {
        List<String> urls = new ArrayList<>();
        urls.addAll(headUrls);
        urls.add("");
        headAdapter.refreshItems(urls, true);
    }

    @OnClick(R.id.iv_titlebar_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.clear_name)
    public void clear() {
        et_class_name.setText("");
        ToastUtil.setVisibility(false, parent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results must reach the picker, which then hands the photo path to
        // uploadHead.
        imagePicker.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_info);
        // Views must be bound before initViews, which uses them right away.
        ButterKnife.bind(this);
        initViews();
    }

    @OnClick(R.id.iv_right)
    public void save() {
        // The trimmed name and the avatar are both checked before the dialog shows. The edit flag
        // tells createClass whether to create or update.
        final String className = et_class_name.getText().toString().trim();
        if (TextUtils.isEmpty(className)) {
            ToastUtil.showToast("班级名称不能为空");
            return;
        }

        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtil.showToast("必须选择一个班级头像");
            return;
        }

        LoadingDialog.getInstance().show(this);
        TeacherManager.getInstance().createClass(AppDataUtil.isEditMode(this), className, imageUrl, classInfo == null ? null : classInfo.classid, new ServiceLocator.SimpleTaskCallback() {
            public void onSuccess(String task, Response result) {
                LoadingDialog.getInstance().dismiss();
                if (result.isSuccess()) {
                    if (AppDataUtil.isEditMode(CreatClassActivity.this)) {
                        ToastUtil.showToast("修改班级信息成功");
                        Intent intent = new Intent();
                        // classInfo is updated before sendModifyNotice so that both the IM message
                        // and the returned extra carry the new name and image.
                        classInfo.name = className;
                        classInfo.image = imageUrl;
                        sendModifyNotice();
                        intent.putExtra("class_info", classInfo);
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        ToastUtil.showToast("班级创建成功");
                    }

                    finish();
                } else {
                    ToastUtil.showMessage(result.desc);
                }
            }

            @Override
            public void taskFail(String task, int code, Object data) {
                ToastUtil.showNetworkError();
            }

            // taskOk forwards to onSuccess, where the response's own success flag decides between
            // finishing and showing its desc.
            @Override
            public void taskOk(String task, Object data) {
                onSuccess(task, (Response) data);
            }
        });
    }


    /**
     * Grid adapter over avatar URLs whose last item is the custom-photo slot added by
     * updateHeadList. It reads and writes the activity's imageUrl to track the choice.
     */
    public class HeadAdapter extends PagedListWrapper<String> {
        public HeadAdapter(Context context, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
            super(context, recyclerView, layoutManager);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_class_head, null));
        }

        @Override
        protected void bindViewHolder(RecyclerView.ViewHolder holder, final String url) {
            final ViewHolder viewHolder = (ViewHolder) holder;


            // the last item is the "pick your own photo" entry
            if (viewHolder.getAdapterPosition() == getDataAdapter().getItemCount() - 1) {
                // Shows the uploaded photo only when imageUrl is set and is not a preset URL;
                // otherwise it shows the photo icon. With imageUrl at class2.png this cell keeps
                // the icon.
                ServiceLocator.getImageLoader(context)
                        .load(!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("https://cdn.example/class") ? imageUrl : R.drawable.photo_icon)
                        .placeholder(R.drawable.img_loading)
                        .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                        .into(viewHolder.head);
            } else {

                ServiceLocator.getImageLoader(context)
                        .load(url)
                        .placeholder(R.drawable.img_loading)
                        .error(R.drawable.normal_head)
                        .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                        .into(viewHolder.head);
            }


            // The mark shows on the cell whose URL equals imageUrl, or on the last cell when
            // imageUrl is an uploaded photo. With a preset at class2.png only that cell is marked;
            // after an upload only the last cell is marked.
            if (TextUtils.equals(imageUrl, url) || (viewHolder.getAdapterPosition() == getDataAdapter().getItemCount() - 1 && !TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("https://cdn.example/class"))) {
                viewHolder.isSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isSelect.setVisibility(View.GONE);
            }


            viewHolder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last cell opens the source dialog and leaves imageUrl to uploadHead. Any
                    // other cell selects its preset and shows the save button.
                    if (viewHolder.getAdapterPosition() == getDataAdapter().getItemCount() - 1) {
                        appendItems(null);
                        showImageSourceDialog();
                    } else {
                        right.setVisibility(View.VISIBLE);
                        imageUrl = url;
                        appendItems(null);
                    }
                }
            });
        }

        /**
         * Holds one cell's avatar image and its selection mark, bound from the inflated item view.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.iv_head)
            ImageView head;

            @Bind(R.id.iv_select)
            ImageView isSelect;

            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);

            }
        }
    }

}
