/*
 * Lists the albums of one category, fetched page by page from the server through AlbumMangger.
 * start() packs the title, category id and the caller's recommendation into the launch intent, and
 * initData reads them back. onCreate binds views, initialises the manager, then builds the paged
 * adapter, whose load listener requests a page for categoryId and feeds the result to replacePage.
 * Tapping a row opens AlbumDetailActivity, and the search icon opens SearchAlbumActivity for the
 * same category.
 */
package com.lannezo.huiduteacher.story;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class AlbumsContentActivity extends BaseActivity {

	private static final String TAG = AlbumsContentActivity.class
			.getSimpleName();
	/**
	 * Obtained and initialised in onCreate before initAdapter runs, because the page loader calls
	 * it.
	 */
	AlbumMangger albumManager;

	@Bind(R.id.tv_titlebar_title)
	TextView tvTitleName;
	/**
	 * Read at every page request rather than captured once, so it must be set by initData before
	 * the first load.
	 */
	String categoryId;
	ALbumsAdapter adapter;

	@Bind(R.id.rv_msg_container)
	RecyclerView rvAdlumContainer;
	@Bind(R.id.iv_right)
	ImageView searchButoon;

	private void initData() {
		// Reads back through AppDataUtil the title and category id that start() put on the intent.
		String title = AppDataUtil.getTitle(this);
		categoryId = AppDataUtil.getCategoryId(this);

		tvTitleName.setText(title);

	}

	/**
	 * Copies the calling activity's recommendation, when AppDataUtil finds one, onto the new
	 * intent, so this screen can forward it to search and detail screens.
	 */
	public static void start(Activity activity, String title,
			String categoryId) {
		Intent intent = new Intent(activity, AlbumsContentActivity.class);
		MyClassResult.Recommond recommond = (MyClassResult.Recommond) AppDataUtil
				.getRecommond(activity);
		if (recommond != null)
			AppDataUtil.putRecommond(intent, recommond);
		AppDataUtil.putCategoryId(intent, categoryId);
		AppDataUtil.putTitle(intent, title);
		activity.startActivity(intent);
	}

	private void initAdapter() {
		adapter = new ALbumsAdapter(this, rvAdlumContainer,
				new LinearLayoutManager(this));

		// Each page response goes to replacePage and may end paging; the category is the field's
		// value at the time of the call.
		adapter.setOnLoadListener(new PagedListWrapper.OnLoadNextPageListener() {
			@Override
			public void onLoadMore(int pageSize, final int page) {
				albumManager.getAlbumFromServer(categoryId, page, pageSize,
						new ServiceLocator.SimpleTaskCallback() {
							public void onSuccess(String taskName,
							                      Response<FavAlbumList> response) {
								if (response.isSuccess()) {
									if (response.result != null) {
										adapter.replacePage(response.result.albums);
										// Only a non-empty page shorter than 20 calls
										// resetLoadState here. For example, 12 albums reset it,
										// while 20 albums or an empty list leave it. A null result
										// resets it in the else branch.
										if (response.result.albums != null
												&& !response.result.albums.isEmpty()
												&& response.result.albums.size() < 20) {
											adapter.resetLoadState();
										}
										if (adapter.getDataAdapter()
												.getItemCount() == 0) {
											rvAdlumContainer
													.setVisibility(View.VISIBLE);

										}
									}
									else {
										adapter.resetLoadState();
										if (adapter.getDataAdapter()
												.getItemCount() == 0) {
											rvAdlumContainer
													.setVisibility(View.VISIBLE);

										}
									}
								} else {
									// A failed server response only shows its description; load
									// state and items stay as they were.
									ToastUtil.showToast(response.desc);
								}

							}

							@Override
							public void taskFail(String taskName, int code,
							                     Object msg) {
								ToastUtil.showToast(msg + "");

							}

							@Override
							public void taskOk(String taskName, Object result) {
								// Casts the untyped result to Response and reuses onSuccess, so a
								// result of another type throws ClassCastException.
								onSuccess(taskName, (Response) result);
							}

						});

			}
		});

	}

	@OnClick(R.id.iv_titlebar_back)
	public void back() {
		this.finish();
	}

	@OnClick(R.id.iv_right)
	public void goSearch() {
		// Passes the current category and the recommendation AppDataUtil finds for this activity.
		SearchAlbumActivity.start(this, categoryId,
				(MyClassResult.Recommond) AppDataUtil
						.getRecommond(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_dubacontent);
		ButterKnife.bind(this);
		// Runs after ButterKnife.bind, since searchButoon is null until then; the title bar's
		// right icon is turned into the search button.
		searchButoon.setVisibility(View.VISIBLE);
		searchButoon.setImageResource(R.drawable.search_cartoon_right_icon);
		albumManager = AlbumMangger.getInstance();
		albumManager.init(this, "APP_SECRET_PLACEHOLDER");

		// initData sets categoryId and the title before initAdapter installs the listener that
		// sends categoryId.
		initData();

		initAdapter();

	}

	/**
	 * An inner class, so row clicks can read categoryId and the enclosing activity's
	 * recommendation.
	 */
	class ALbumsAdapter extends PagedListWrapper<FavAlbumList.Recommend> {

		public ALbumsAdapter(Context context, RecyclerView recyclerView,
		                     RecyclerView.LayoutManager layoutManager) {
			super(context, recyclerView, layoutManager);
		}

		@Override
		protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
			View view = View.inflate(context, R.layout.album_content, null);
			return new AlbumViewHolder(view);
		}

		@Override
		protected void bindViewHolder(RecyclerView.ViewHolder held,
		                              final FavAlbumList.Recommend recommend) {
			AlbumViewHolder holder = (AlbumViewHolder) held;
			// The row layout holds both a track and an album section. Setting both on every bind
			// keeps recycled rows showing only the album part.
			holder.trackLayout.setVisibility(View.GONE);
			holder.albumLayout.setVisibility(View.VISIBLE);
			loadImage(recommend.image, holder.albbumImage,
					R.drawable.ablum_normal);
			holder.albumName.setText(recommend.name);
			// For example, sum 8 shows as 共 8 首.
			holder.intro.setText("共 " + recommend.sum + " 首");
			holder.albumLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The bean is built at click time from the bound item. Provider is 0 on this
					// screen, and the category id goes along with false as the last argument.
					AlbumBean album = new AlbumBean();

					album.setIcon(recommend.image);
					album.setAlbumID(recommend.albumid);
					album.setAlbumDesc(recommend.desc);
					album.setIcon(recommend.image);
					album.setAlbumTitle(recommend.name);
					album.setProvider(0);
					AlbumDetailActivity.start(context, album,
							categoryId,
							(MyClassResult.Recommond) AppDataUtil
									.getRecommond(AlbumsContentActivity.this),
							false);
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

			public AlbumViewHolder(View view) {
				super(view);
				// Fills the annotated fields through the matching holder ViewBinder; the row views
				// must exist by the time bindViewHolder runs.
				ButterKnife.bind(this, view);
			}
		}

	}

}
