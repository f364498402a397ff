/*
 * Avatar picker for a teacher. It shows a four-column grid of preset head image URLs plus a final
 * tile that opens photo capture or gallery choice. It returns either the chosen URL or the path of
 * an uploaded photo to the caller through setResult. On create it shows the URL list cached in
 * preferences, then probes numbered image URLs one after another from page 1. Each URL that
 * answers HTTP 200 "OK" is added to verifiedHeads, until the first one that does not. The verified
 * list is then saved, and the grid is redrawn only if the list differs from the cache.
 * selectedHead is shared between the adapter's click handling and save.
 */
package com.lannezo.huiduteacher.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.util.KeyboardUtil;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.biz.TeacherManager;
import com.lannezo.robot.app.util.PagedListWrapper;
import com.lannezo.robot.app.util.cache.CacheManager;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.util.ImagePicker;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckTeacherHeadActivity extends BaseActivity implements ImagePicker.ImagePickCallback {
    HeadAdapter adapter;
    @Bind(R.id.listView)
    RecyclerView recyclerView;
    @Bind(R.id.iv_right)
    ImageView right;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout refreshLayout;

    ImagePicker picker;

    /**
     * URL of the tapped preset head. It is null before any tap and after the picker tile is
     * tapped.
     */
    String selectedHead;

    /**
     * Heads loaded from preferences in initViews; compared with verifiedHeads when probing ends.
     */
    List<String> cachedHeads = new ArrayList<>();
    /**
     * URLs that passed the probe, in page order. Only additions are made here, so each probe run
     * from page 1 builds the list from empty.
     */
    List<String> verifiedHeads = new ArrayList<>();


    // 遍历之前验证过的头像连接 ， 如果没有了那么遍历停止 ， 检测出现变化的话 那么就需要更新url集合。

    private void loadHeadPage(final int page) {
        // The loading dialog appears only when no cached list is on screen. With a cache, the
        // probe runs behind the shown grid.
        if (cachedHeads == null || cachedHeads.isEmpty()) {
            LoadingDialog.getInstance().show(this);
        }
        // The page number is put into a fixed URL template, so page 1 gives the first image, page
        // 2 the next, and so on.
        final String headUrl = String.format("https://heads.example/teacher%s.png", "" + page);
        // The raw HTTP response reaches this callback through taskFail. taskOk goes to
        // onProbeFailed, which only dismisses the dialog.
        TeacherManager.getInstance().getTeacherHead(headUrl, new ServiceLocator.SimpleTaskCallback() {
            public void onProbeFailed(String url, Response result) {
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void taskFail(String url, int errorCode, Object data) {
                // 结果以 HTTP 响应返回，200 且为 OK 表示该头像存在
                okhttp3.Response rsp = (okhttp3.Response) data;
                // Only status 200 with reason "OK" counts as an existing image. It is recorded,
                // and the next page is probed from inside this callback, so the probes run
                // strictly one at a time.
                if (rsp.code() == 200 && TextUtils.equals(rsp.message(), "OK")) {
                    verifiedHeads.add(url);
                    loadHeadPage(page + 1);
                } else {
                    LoadingDialog.getInstance().dismiss();
                    // On the first miss the verified list is saved even if it is empty, and it
                    // replaces the cached list for the next visit.
                    ServiceLocator.getPreferences().setTeacherHeads(verifiedHeads);
                    // 加载失败或者资源地址无效
                    // 缓存过 页面 ， 就需要更新 缓存 （此时 无论考你缓存了地址有多少）
                    if (cachedHeads != null && !cachedHeads.isEmpty()) {
                        // 最新的缓存和上次缓存不一致 更新
                        if (cachedHeads.size() == verifiedHeads.size()) {
                            // 如果相同 那么还是遍历一下 在确定是什么情况
                            for (int i = 0; i < cachedHeads.size(); i++) {
                                // Same-size lists are compared in order, and the grid is redrawn
                                // at the first differing URL. For example, cached [a,b] and
                                // verified [a,c] redraw at index 1, while identical lists leave
                                // the cached grid as shown.
                                if (!TextUtils.equals(cachedHeads.get(i), verifiedHeads.get(i))) {
                                    // 出现有不同的地方 ，全部根换更新
                                    showHeads(verifiedHeads);
                                    break;
                                }
                            }
                        } else {
                            // 数量 不一致 更新全部
                            showHeads(verifiedHeads);
                        }
                    } else {
                        // 为空 更新全部
                        showHeads(verifiedHeads);
                    }
                }
            }

            @Override
            public void taskOk(String url, Object result) {
                // A success callback ends probing without saving the list or redrawing the grid.
                onProbeFailed(url, (Response) result);
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CheckTeacherHeadActivity.class);
        // Request code 1001 is used; the caller reads the returned head from the result intent
        // through AppDataUtil.
        activity.startActivityForResult(intent, 1001);

    }

    private void initViews() {
        // Save stays hidden until a preset head is tapped.
        right.setVisibility(View.GONE);
        right.setImageResource(R.drawable.save);
        picker = new ImagePicker(this, this);
        refreshLayout.setEnabled(false);
        adapter = new HeadAdapter(this, recyclerView, new GridLayoutManager(this, 4));

        // Cached heads are shown immediately, so the grid is filled while probing runs.
        cachedHeads = ServiceLocator.getPreferences().getTeacherHeads();
        if (cachedHeads != null && !cachedHeads.isEmpty()) {
            showHeads(cachedHeads);
        }
    }

    public void showPicker() {
        LoadingDialog.getInstance().showPhotoSourceDialog(CheckTeacherHeadActivity.this, true, new KeyboardUtil.PhotoSourceCallback() {
            @Override
            public void onTakePhoto() {
                picker.takePhoto(CheckTeacherHeadActivity.this);
            }

            @Override
            public void onChoosePhoto() {
                picker.choosePhoto(CheckTeacherHeadActivity.this, true);
            }
        });
    }

    @Override
    public void uploadHead(String path) {
        // The error toast appears only when the user id is null and the path is non-empty. Every
        // other case, including an empty path, shows the dialog and starts the upload.
        if (ServiceLocator.getPreferences().getUserId() == null && !TextUtils.isEmpty(path)) {
            ToastUtil.show("用户信息异常");
        } else {
            LoadingDialog.getInstance().show(this);
            ServiceLocator.getCacheManager().newUpload()
                    .setFilePath(path)
                    .setUserId(ServiceLocator.getPreferences().getUserId())
                    .setFileType("head")
                    .setCategory("user")
                    .setListener(new CacheManager.UploadListener() {
                        @Override
                        public void uploadFailed(String msg) {
                            LoadingDialog.getInstance().dismiss();
                            ToastUtil.show("上传失败, " + msg + " , 请稍后重试");
                        }

                        @Override
                        public void uploadSuccess(String key, String path, JSONObject resp) {
                            Intent intent = new Intent();
                            // The path passed to this listener is the one returned to the caller,
                            // not the local file path, and the screen then closes.
                            AppDataUtil.putData(intent, path);
                            setResult(Activity.RESULT_OK, intent);
                            LoadingDialog.getInstance().dismiss();
                            finish();
                        }
                    })
                    .setPlatform("AND_TEACHER")
                    .start();
        }
    }


    @OnClick(R.id.iv_titlebar_back)
    public void back() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results are passed to the picker to handle.
        picker.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        initViews();
        // Probing starts after initViews, so cachedHeads is already loaded for the comparison at
        // the end.
        loadHeadPage(1);

    }


    /**
     * Copies the URLs and appends "" as the last item, which the adapter draws as the picker tile.
     * For example, three URLs give four tiles, and the fourth opens the picker.
     */
    public void showHeads(List<String> datas) {
        List<String> heads = new ArrayList<>();
        heads.addAll(datas);
        heads.add("");
        adapter.refreshItems(heads, true);
    }

    @OnClick(R.id.iv_right)
    public void save() {
        Intent intent = new Intent();
        // Returns selectedHead. Save is only made visible after a preset tap, and a picker tap
        // hides it again.
        AppDataUtil.putData(intent, selectedHead);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public class HeadAdapter extends PagedListWrapper<String> {

        public HeadAdapter(Context con, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
            super(con, recyclerView, layoutManager);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Inflated with a null parent, so the item root's XML layout params are not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_head, null);
            return new ViewHolder(view);
        }

        @Override
        protected void bindViewHolder(RecyclerView.ViewHolder holder, final String headUrl) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // The marker is set on every bind, so a recycled holder does not keep a stale check
            // mark.
            if (TextUtils.equals(selectedHead, headUrl)) {
                viewHolder.isSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isSelect.setVisibility(View.GONE);
            }

            int pos = viewHolder.getAdapterPosition();
            // The picker tile is recognised by being the last adapter position, not by its empty
            // URL.
            if (pos == getDataAdapter().getItemCount() - 1) {
                ServiceLocator.getImageLoader(context).load(R.drawable.photo_icon)
                        .placeholder(R.drawable.img_loading)
                        .centerCrop()
                        .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                        .into(viewHolder.head);
            } else {
                ServiceLocator.getImageLoader(context).load(headUrl)
                        .placeholder(R.drawable.img_loading)
                        .error(R.drawable.normal_head)
                        .centerCrop()
                        .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                        .into(viewHolder.head);
            }
            viewHolder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read again at click time because the holder may have moved
                    // since it was bound.
                    int pos = viewHolder.getAdapterPosition();
                    if (pos == getDataAdapter().getItemCount() - 1) {
                        // Tapping the picker tile clears the chosen head, and hides the save button,
                        // before opening the photo source dialog.
                        right.setVisibility(View.GONE);
                        selectedHead = null;
                        appendItems(null);
                        showPicker();
                    } else {
                        right.setVisibility(View.VISIBLE);
                        selectedHead = headUrl;
                        appendItems(null);
                    }
                }
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.iv_select)
            ImageView isSelect;
            @Bind(R.id.iv_head)
            ImageView head;

            ViewHolder(View view) {
                super(view);
                // Fills isSelect and head through the ViewHolder's generated binder.
                ButterKnife.bind(this, view);

            }
        }
    }

}
