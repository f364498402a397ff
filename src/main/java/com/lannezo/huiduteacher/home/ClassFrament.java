/*
 * Shows the teacher's classes as a pull-to-refresh list. onCreateView inflates and binds the
 * views, registers on the event bus, and builds the adapter. The list is fetched through
 * TeacherManager on every onResume, on every swipe, and on each refresh event with content. The
 * callback stops the spinner and either passes the returned classes to the adapter or empties it.
 * Tapping a row opens ImActivity for that class, and the title-bar plus button opens class
 * creation.
 */
package com.lannezo.huiduteacher.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.base.BaseFragment2;
import com.lannezo.huiduteacher.im.ImActivity;
import com.lannezo.huiduteacher.myclass.CreatClassActivity;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.biz.TeacherManager;
import com.lannezo.robot.app.util.PagedListWrapper;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.teacher.R;

public class ClassFrament extends BaseFragment2 {
    /**
     * Log tag, used by refreshView.
     */
    final String TAG = ClassFrament.class.getSimpleName();

    @Bind(R.id.tv_titlebar_title)
    TextView tvTitle;

    @Bind(R.id.iv_titlebar_back)
    View back;

    @Bind(R.id.iv_right)
    ImageView right;

    @Bind(R.id.listView)
    RecyclerView recyclerView;

    @Bind(R.id.nocontent_layout)
    View noContent;

    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout refreshLayout;

    /**
     * Created in initViews; refreshView checks it for null before triggering a reload.
     */
    ClassAdapter adapter;

    /**
     * Also reached through the debounced listener that the generated binder attaches to iv_right.
     */
    @OnClick(R.id.iv_right)
    public void createClass() {
        CreatClassActivity.startCreate(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.activity_list, container, false);
        ButterKnife.bind(this, contentView);
        // register on the event bus so refreshView receives message events; undone in onDestroyView
        ServiceLocator.getPreferences().getEventBus().register(this);
        initViews();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the register call in onCreateView, so events stop reaching this fragment once
        // its views are destroyed.
        ServiceLocator.getPreferences().getEventBus().unregister(this);
    }

    private void initViews() {
        // The shared title bar is reused here with the back arrow hidden and a plus icon on the
        // right.
        back.setVisibility(View.GONE);
        tvTitle.setText("班级");

        right.setImageResource(R.drawable.add_new);
        right.setVisibility(View.VISIBLE);

        // Uses a default LinearLayoutManager, which lays the rows out vertically.
        adapter = new ClassAdapter(getActivity(), recyclerView, new LinearLayoutManager(getActivity()));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so the list reflects changes made on another
        // screen, such as a newly created class.
        loadClassList();
    }

    private void refreshData() {
        loadClassList();
    }

    private void loadClassList() {
        // taskOk casts the result to a raw Response, so handleResponse receives it as
        // Response<MyClassResult> without a checked type.
        TeacherManager.getInstance().getMyClass(new ServiceLocator.SimpleTaskCallback() {
            @Override
            public void taskOk(String taskKey, Object objResult) {
                handleResponse(taskKey,(Response) objResult);
            }

            @Override
            public void taskFail(String taskKey, int errorCode, Object objResult) {
                // On failure only the spinner stops; the rows already shown stay as they were.
                refreshLayout.setRefreshing(false);
            }

            public void handleResponse(String taskKey, Response<MyClassResult> response) {
                // The spinner is stopped before branching, so it ends in both outcomes.
                refreshLayout.setRefreshing(false);
                // All three checks must pass. For example, a successful response whose result is
                // null takes the else branch and empties the list.
                if (response.isSuccess() && response.result != null && response.result.classlist != null) {
                    adapter.refreshItems(response.result.classlist, true);
                } else {
                    adapter.clearItems();
                }
            }
        });
    }

    @Subscribe
    public void refreshView(MsgFragment.RefreshEvent event) {
        Logger.debug(TAG, "unread msg add refresh view");
        if (event != null && !TextUtils.isEmpty(event.content)) {
            if (null != adapter) {
                refreshData();
            }
        }
    }


    /**
     * Non-static inner class, so every instance holds a reference to this fragment. context comes
     * from PagedListWrapper.
     */
    public class ClassAdapter extends PagedListWrapper<MyClassResult.Recommond> {

        public ClassAdapter(Context ctx, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
            super(ctx, recyclerView, layoutManager);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_class_item, null);
            return new ViewHolder(view);
        }

        @Override
        protected void bindViewHolder(RecyclerView.ViewHolder holder, final MyClassResult.Recommond item) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Shows img_loading while the image loads, falls back to normal_head on error, and
            // center-crops the result into the head view.
            ServiceLocator.getImageLoader(context)
                    .load(item.image)
                    .placeholder(R.drawable.img_loading)
                    .error(R.drawable.normal_head)
                    .centerCrop()
                    .into(viewHolder.head);

            viewHolder.name.setText(item.name);

            // A new listener is set on every bind, so a recycled row opens the chat for the item
            // it currently shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImActivity.start(context,item);

                }
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.iv_head)
            ImageView head;

            @Bind(R.id.tv_name)
            TextView name;

            /**
             * Binding in the constructor fills head and name before any bindViewHolder call uses
             * them.
             */
            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
