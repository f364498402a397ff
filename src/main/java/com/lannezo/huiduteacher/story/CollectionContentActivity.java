/*
 * Shows the user's favourite albums in a swipe-menu list with an empty-state view. onCreate binds
 * views, and initView builds the paged adapter, whose next-page callback runs loadCollection. Each
 * response dismisses a loading dialog, adds the page (clearing first on refresh) and toggles the
 * empty view from the adapter's item count. The delete icon calls deleteCollection, which removes
 * the row after the server confirms and re-checks the empty view. Tapping a row opens
 * AlbumDetailActivity.
 */
package com.lannezo.huiduteacher.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.robot.app.appbean.album.FavAlbumList;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.biz.AlbumMangger;
import com.lannezo.robot.app.util.PagedListWrapper;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;
import com.lannezo.xmlylib.bean.AlbumBean;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.io.Serializable;

public class CollectionContentActivity extends BaseActivity {
	private static final String TAG = CollectionContentActivity.class.getSimpleName();
	@Bind(R.id.tv_titlebar_title)
	TextView tvTitleName;
	@Bind(R.id.rv_msg_container)
	SwipeMenuRecyclerView rvAdlumContainer;
	@Bind(R.id.layout_no_content)
	View nocontent;

	CollectionAdapter adapter;

	/**
	 * Needs the bound views, so it runs after ButterKnife.bind. It sets the fixed title and
	 * installs the loader, and fetches nothing itself.
	 */
	private void initView() {
		tvTitleName.setText("我的收藏");
		adapter = new CollectionAdapter(this, rvAdlumContainer, new
				LinearLayoutManager(this));
		adapter.setOnLoadListener(new PagedListWrapper
				.OnLoadNextPageListener() {
			@Override
			public void onLoadMore(int pageSize, int page) {
				// The wrapper hands the count first, then the page. Every load appends without
				// clearing first.
				loadCollection(page, pageSize,false);
			}
		});
	}

	/**
	 * data is cast to MyClassResult.Recommond before being stored, so any other type throws
	 * ClassCastException, while null passes the cast.
	 */
	public static void start(Context context, Serializable data) {
		Intent intent = new Intent(context, CollectionContentActivity
				.class);
		AppDataUtil.putRecommond(intent, (MyClassResult.Recommond) data);
		context.startActivity(intent);
	}

	class CollectionAdapter extends PagedListWrapper<FavAlbumList.Recommend> {

		public CollectionAdapter(Context context, RecyclerView
				recyclerView, RecyclerView.LayoutManager layoutManager) {

			super(context, recyclerView, layoutManager);
		}

		@Override
		protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
			View view = View.inflate(context, R.layout
					.item_swipe_adlum_content, null);
			return new AlbumViewHolder(view);
		}

		@Override
		protected void bindViewHolder(final RecyclerView.ViewHolder held, final FavAlbumList.Recommend recommend) {
			final AlbumViewHolder holder = (AlbumViewHolder) held;
			holder.trackLayout.setVisibility(View.GONE);
			holder.albumLayout.setVisibility(View.VISIBLE);
			loadImage(recommend.image, holder.albbumImage, R.drawable
					.ablum_normal);
			holder.albumName.setText(recommend.name);
			holder.intro.setText("共 " + recommend.sum + " 首");

			holder.albumLayout.setOnClickListener(new View
					.OnClickListener() {
				@Override
				public void onClick(View view) {
					final AlbumBean album = new AlbumBean();

					album.setIcon(recommend.image);
					album.setAlbumID(recommend.albumid);
					album.setAlbumDesc(recommend.desc);
					album.setIcon(recommend.image);
					album.setAlbumTitle(recommend.name);
					// Position is read when tapped, so it reflects the row's current place. A
					// holder that is no longer bound gives RecyclerView.NO_POSITION, which is -1.
					album.setPosition(held.getAdapterPosition());
					// type 0 maps to provider 0 and any other value to 1, so type 3 gives 1. The
					// detail screen gets category "0" and true as the last argument, unlike the
					// category album list.
					album.setProvider((recommend.type == 0) ? 0 : 1);
					AlbumDetailActivity.start(context,album,"0",
							(MyClassResult.Recommond)AppDataUtil
									.getRecommond(CollectionContentActivity.this),true);

				}
			});
			holder.ivDelete.setOnClickListener(new View.OnClickListener
					() {
				@Override
				public void onClick(View v) {
					// The holder is passed on so the row can be found by its adapter position once
					// the server confirms.
					deleteCollection(recommend, holder);
				}
			});

		}

		class AlbumViewHolder extends RecyclerView.ViewHolder {
			@Bind(R.id.track_layout)
			View trackLayout;
			@Bind(R.id.rl_album)
			View albumLayout;
			@Bind(R.id.image_album)
			ImageView albbumImage;
			@Bind(R.id.adlumname)
			TextView albumName;
			@Bind(R.id.intro)
			TextView intro;
			@Bind(R.id.iv_playing_now)
			ImageView playingNow;
			@Bind(R.id.iv_delete)
			ImageView ivDelete;
			@Bind(R.id.tv_delete)
			TextView tvDelete;

			public AlbumViewHolder(View view) {
				super(view);
				ButterKnife.bind(this, view);
			}
		}


	}

	/**
	 * Asks the server to drop the favourite by album id. On a successful response the row is
	 * removed, the empty view follows the remaining count, and a toast confirms. A failed response
	 * or a transport failure shows 取消收藏失败 with the reason, and the list is left unchanged.
	 */
	private void deleteCollection(FavAlbumList.Recommend recommend, final CollectionAdapter.AlbumViewHolder
			holder) {
		AlbumMangger.getInstance().delCollection(recommend == null ? "" : recommend.albumid,
				"","0",new ServiceLocator.SimpleTaskCallback() {
			@Override
			public void taskOk(String tag, Object result) {
				onSuccess(tag, (Response) result);
			}

			public void onSuccess(String taskName, Response response) {
				if (response.isSuccess()) {
					removeItem(holder);
					if (adapter.getDataAdapter().getItemCount() == 0) {
						setNoContentVisible(true);
					} else {
						setNoContentVisible(false);

					}
					ToastUtil.showToast("成功取消收藏");
				} else {
					ToastUtil.showToast("取消收藏失败，" + response.desc);
				}

			}

			@Override
			public void taskFail(String taskName, int code, Object msg) {
				ToastUtil.showToast("取消收藏失败，" + msg);
			}
		});

	}

	private void setNoContentVisible(boolean visible) {
		if (visible) {
			nocontent.setVisibility(View.VISIBLE);
		} else {
			nocontent.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the shared loading dialog, then fetches one page of favourites; both callbacks dismiss
	 * it before doing anything else.
	 */
	public void loadCollection(final int page, int pageSize,final boolean refresh) {
		LoadingDialog.getInstance().show(this);
		AlbumMangger.getInstance().getCollectionFromServer(
				 "0",page, pageSize,new ServiceLocator.SimpleTaskCallback() {
			@Override
			public void taskOk(String tag, Object result) {
				onSuccess(tag, (Response) result);
			}

			public void onSuccess(String taskName, Response<FavAlbumList>
					response) {
				LoadingDialog.getInstance().dismiss();
				if (response.isSuccess()) {
					if (response.result != null && response.result.albums !=
							null&& !response.result.albums.isEmpty()) {
						// Clearing happens only after a non-empty page arrives, so a refresh that
						// returns nothing keeps the old rows.
						if(refresh){
							adapter.clearItems();
						}
						adapter.replacePage(response.result.albums);
						setNoContentVisible(adapter.getDataAdapter().getItemCount() == 0);
						// Only pages after the first can end paging here.
						if (response.result.albums.size() < 20&&page>0) {
							// For example, page 1 with 15 albums stops paging, while page 0 with
							// 15 albums keeps it open.
							adapter.resetLoadState();
						}
					} else {
						// A null or empty page ends paging, but the empty view appears only if no
						// earlier rows exist; an empty page 2 after 20 loaded rows keeps the list
						// visible.
						setNoContentVisible(adapter.getDataAdapter().getItemCount() == 0);
						ToastUtil.showToast("没有收藏");
						adapter.resetLoadState();
					}

				} else {
					// A failed response leaves load state and the empty view as they were.
					ToastUtil.showToast(response.desc);
				}

			}

			@Override
			public void taskFail(String taskName, int code, Object msg) {
				// A transport failure dismisses the dialog and shows a network error message.
				LoadingDialog.getInstance().dismiss();
				ToastUtil.showNetworkError();
			}
		});

	}

	/**
	 * A null holder clears every item. Otherwise the row at the holder's current adapter position
	 * is dropped from the data and the RecyclerView adapter is notified of the removal.
	 */
	protected void removeItem(CollectionAdapter.AlbumViewHolder holder) {
		if (holder==null) {
			adapter.clearItems();
		}else{
			adapter.removeItem(holder.getAdapterPosition());
			adapter.getDataAdapter().notifyItemRemoved(holder
					.getAdapterPosition());
		}

	}

	@OnClick(R.id.iv_titlebar_back)
	public void back() {
		this.finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_dubacontent);
		// bind must come before initView, which uses tvTitleName and rvAdlumContainer.
		ButterKnife.bind(this);
		initView();
	}
}
