/*
 * Shows the user's chosen course as a horizontal tab strip of its items kept in step with a
 * ViewPager of StudyItemFragment pages, plus an advert video player and two popup dialogs.
 * initView asks the presenter for the course list and an advert. getMyCourseListSuccess picks a
 * course and calls resetView, which refills the tabs, rebuilds the pager and selects a tab. Tab
 * clicks, page swipes and dialog picks all update the shared fields mMySelectCourse,
 * mSelectSubCourse and mFragmentList and end in resetSubView. EventBus maps keyed "ai_teach",
 * "teacher_teach", "refresh_course" and "delete_course" start presenter calls, whose results open
 * other activities with extras taken from the current page and tab.
 */
package com.selratra.ssx.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.common.lib.bean.AdvertBean;
import com.common.lib.bean.CourseBean;
import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.MyCourseBean;
import com.common.lib.bean.MyStudyCourseDetailBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.dialog.MyDialogFragment;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.BaseUtils;
import com.common.lib.utils.LogUtil;
import com.selratra.ssx.R;
import com.selratra.ssx.activity.AITeachActivity;
import com.selratra.ssx.activity.CourseListActivity;
import com.selratra.ssx.activity.FeedBackActivity;
import com.selratra.ssx.activity.LoginActivity;
import com.selratra.ssx.activity.SearchActivity;
import com.selratra.ssx.activity.VideoListActivity;
import com.selratra.ssx.adapter.SelectCourseAdapter;
import com.selratra.ssx.adapter.SelectHorTypeAdapter;
import com.selratra.ssx.contract.StudyContract;
import com.selratra.ssx.presenter.StudyPresenter;
import com.selratra.ssx.utils.SPConstants;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements StudyContract.View so the StudyPresenter made in onCreatePresenter can hand course,
 * advert, content and video results back through the *Success callbacks.
 */
public class StudyFragment extends BaseFragment<StudyContract.Presenter> implements StudyContract.View {
    private SelectHorTypeAdapter mHorAdapter;

    /**
     * Item to preselect after the next course list load. It is set from the "current_content"
     * entry of a "refresh_course" event, and resetView clears it once it has been used.
     */
    private CourseBean mSelectContent;
    /**
     * Item of the current course that the visible tab stands for. Its id goes out as "extra_3" to
     * AITeachActivity and VideoListActivity.
     */
    private CourseBean mSelectSubCourse;
    /**
     * Course whose items fill the tabs and pages. It is null until the first non-empty list
     * arrives, and the methods that read it assume it has been set by then.
     */
    private MyCourseBean mMySelectCourse;
    /**
     * Last list from the presenter. The course picker opens only when it holds more than one
     * course.
     */
    private ArrayList<MyCourseBean> mMyCourseList;
    /**
     * Pages are kept across resets and reused by index, and the list only grows. A course with 5
     * items after one with 3 adds two new pages and reuses the first three.
     */
    private ArrayList<StudyItemFragment> mFragmentList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_study;
    }

    @Override
    protected StudyContract.Presenter onCreatePresenter() {
        return new StudyPresenter<>(this);
    }

    @Override
    protected void initView(View root, @Nullable Bundle savedInstanceState) {

        setTopStatusBarStyle(root);

        // The tab strip takes its adapter from getHorAdapter, so this RecyclerView and resetView
        // share one instance and one click listener.
        RecyclerView horRecyclerView = root.findViewById(R.id.horRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horRecyclerView.setLayoutManager(manager);
        SelectHorTypeAdapter horAdapter = getHorAdapter();
        horAdapter.onAttachedToRecyclerView(horRecyclerView);
        horRecyclerView.setAdapter(horAdapter);

        // Created before the presenter calls, so the list exists before any course list result
        // reaches resetViewPager.
        mFragmentList = new ArrayList<>();
        setViewsOnClickListener(new int[]{R.id.ivAdd, R.id.tvSelectCourse, R.id.ivSearch, R.id.ivMore});

        // The results come back through getMyCourseListSuccess and getAdvertListSuccess. The
        // argument 22 is passed as it stands.
        getPresenter().getMyCourseList();
        getPresenter().getAdvert(22);

        // Without stored user info, the picker label shows the not-added text instead of a course
        // name.
        if (DataManager.Companion.getInstance().getMyInfo() == null) {
            setText(R.id.tvSelectCourse, R.string.app_not_add_course);
        }


    }

    @Override
    public void onClick(View v) {
        // Every click goes through goLogin first, and when it returns true none of the actions
        // below run.
        if (goLogin(LoginActivity.class)) return;
        int id = v.getId();
        if (id == R.id.ivAdd) {
            openActivity(CourseListActivity.class);
        } else if (id == R.id.tvSelectCourse) {
            // The picker lists every course except the current one, so with a single course it
            // would be empty and is not opened.
            if (mMyCourseList != null && mMyCourseList.size() > 1) {
                showSelectCourseDialog(v);
            }
        } else if (id == R.id.ivSearch) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra", 0);
            openActivity(SearchActivity.class, bundle);
        } else if (id == R.id.ivMore) {
            // The visibility of the video card decides whether the More dialog offers hiding or
            // showing it.
            boolean isVideoShow = getView().findViewById(R.id.cardView).getVisibility() == View.VISIBLE;
            showMoreDialog(v, isVideoShow);
        }
    }

    /**
     * Builds a new adapter over mFragmentList on each call instead of updating the old one.
     * resetView calls it after filling the tabs, and it needs mMySelectCourse with a non-null item
     * list.
     */
    private void resetViewPager() {
        ViewPager viewPager = getView().findViewById(R.id.viewPager);
        // Adds pages until there is one per item, so that getItem and resetSubView can index
        // mFragmentList by item position.
        while (mFragmentList.size() < mMySelectCourse.getItems().size()) {
            mFragmentList.add(new StudyItemFragment());
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                // The count comes from the item count, not from mFragmentList, so spare pages left
                // by a larger earlier course are not shown.
                return mMySelectCourse.getItems() == null ? 0 : mMySelectCourse.getItems().size();
            }
        });

        // The pager is set up again on each reset, so the listener from the last one goes first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // A swipe keeps the tab highlight, mSelectSubCourse and the tab strip's scroll
                // position in step with the page. resetSubView then hands the page its item.
                getHorAdapter().setSelectIndex(i);
                mSelectSubCourse = mMySelectCourse.getItems().get(i);
                ((RecyclerView) getView().findViewById(R.id.horRecyclerView)).getLayoutManager().scrollToPosition(i);
                resetSubView(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Created lazily once and then reused, so the item click listener is attached a single time.
     */
    private SelectHorTypeAdapter getHorAdapter() {
        if (mHorAdapter == null) {
            mHorAdapter = new SelectHorTypeAdapter(getActivity());
            mHorAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // A tab click follows the same steps as onPageSelected. The setCurrentItem
                    // call in resetSubView then moves the pager to match.
                    mHorAdapter.setSelectIndex(position);
                    mSelectSubCourse = mMySelectCourse.getItems().get(position);
                    resetSubView(position);
                }
            });
        }
        return mHorAdapter;
    }

    /**
     * Redraws the label, tabs, pager and selected tab for mMySelectCourse. It returns early when
     * there is no view, so a result that arrives then has no effect.
     */
    private void resetView() {
        if (getView() == null) {
            return;
        }
        setText(R.id.tvSelectCourse, mMySelectCourse.getName());

        // The old course's tabs are cleared before refilling, so tabs from two courses never mix.
        getHorAdapter().getData().clear();
        getHorAdapter().notifyDataSetChanged();
        // A course with no items also takes the old pages away.
        if (mMySelectCourse.getItems() == null || mMySelectCourse.getItems().isEmpty()) {
            ((ViewPager) getView().findViewById(R.id.viewPager)).setAdapter(null);
            return;
        }

        for (CourseBean courseBean : mMySelectCourse.getItems()) {
            getHorAdapter().addData(courseBean.getName());
        }
        // Defaults to the first tab. With a pending mSelectContent, index becomes the position of
        // the item with the same id, or stays at the first tab when no item has it.
        int index = 0;
        if (mSelectContent != null) {
            LogUtil.LogE(mSelectContent.getName());
            for (CourseBean item : mMySelectCourse.getItems()) {
                // With item ids 7, 9 and 12 and a pending id of 9, the loop breaks with index 1.
                // With a pending id of 4, the loop ends with index 3, which equals the size and is
                // reset to 0.
                if (mSelectContent.getId() == item.getId()) {
                    break;
                }
                index++;
            }
            if (index == mMySelectCourse.getItems().size()) index = 0;
            // Cleared so the preselection is used once, and later reloads start at the first tab.
            mSelectContent = null;
        }

        // The pager and its pages are built before a tab is selected, so resetSubView finds a page
        // at index in mFragmentList.
        resetViewPager();
        getHorAdapter().setSelectIndex(index);
        mSelectSubCourse = mMySelectCourse.getItems().get(index);
        resetSubView(index);

        ViewPager viewPager = getView().findViewById(R.id.viewPager);
        viewPager.setCurrentItem(index);
    }

    /**
     * Gives the page at position its item through setCourseBean and shows that page. Position must
     * be valid for both the item list and mFragmentList, which resetViewPager ensures.
     */
    private void resetSubView(int position) {
        CourseBean courseBean = mMySelectCourse.getItems().get(position);
        mFragmentList.get(position).setCourseBean(courseBean);

        ViewPager viewPager = getView().findViewById(R.id.viewPager);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen releases the player held by the NiceVideoPlayerManager singleton,
        // which stops the advert.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void getAdvertListSuccess(ArrayList<AdvertBean> list) {
        // Only the first advert is used, and an empty or missing list leaves the player untouched.
        if (getView() == null || list == null || list.isEmpty()) {
            return;
        }
        AdvertBean advertBean = list.get(0);
        NiceVideoPlayer videoPlayer = getView().findViewById(R.id.videoView);
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);

        TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
        controller.setTitle(advertBean.getTitle());
        videoPlayer.setController(controller);
        // Loads the advert image into the controller's image view. The 0 is passed as it stands.
        BaseUtils.StaticParams.loadImage(getActivity(), 0, advertBean.getImg(), controller.imageView());
        videoPlayer.setUp(advertBean.getResources(), null);

        TextView tvClarity = videoPlayer.findViewById(R.id.clarity);
        tvClarity.setVisibility(View.VISIBLE);
        tvClarity.setText("1.0X");
        // The tag holds the current speed as a Float, and the label text is derived from it.
        tvClarity.setTag(1f);
        tvClarity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to 1 when there is no tag, then SPConstants.resolveSpeed maps the
                // current speed to the new one. Tag and label are updated together, so a result of
                // 1.5 shows as "1.5X".
                float speed = 1f;
                if (view.getTag() != null) {
                    speed = (float) view.getTag();
                }
                speed = SPConstants.resolveSpeed(speed);
                view.setTag(speed);
                ((TextView) view).setText(speed + "X");
                videoPlayer.restart();
                videoPlayer.setSpeed(speed);
            }
        });
    }

    @Override
    public void getMyCourseListSuccess(ArrayList<MyCourseBean> list) {
        if (getView() == null) {
            return;
        }
        // An empty list opens CourseListActivity and leaves mMySelectCourse and mMyCourseList as
        // they were.
        if (list == null || list.isEmpty()) {
            openActivity(CourseListActivity.class);
            return;
        }
        mMyCourseList = list;

        // A stored id of 0 counts as none. Otherwise the course with that id is chosen. If no
        // course has it, the first is chosen and its id saved, so a stored 15 with list ids 3 and
        // 8 selects 3 and stores 3.
        int courseId = DataManager.Companion.getInstance().getCurrentStudyCourseId();
        if (courseId != 0) {
            boolean set = false;
            for (MyCourseBean courseBean : list) {
                if (courseBean.getId() == courseId) {
                    mMySelectCourse = courseBean;
                    set = true;
                    break;
                }
            }
            if (!set) {
                mMySelectCourse = list.get(0);
                DataManager.Companion.getInstance().saveCurrentStudyCourseId(mMySelectCourse.getId());
            }
        } else {
            mMySelectCourse = list.get(0);
            DataManager.Companion.getInstance().saveCurrentStudyCourseId(mMySelectCourse.getId());
        }

        resetView();
    }

    @Override
    public void deleteMyCourseSuccess(MyCourseBean courseBean) {
        // After removing the course, posts its id under "delete_course". Subscribers handle that
        // key, including this fragment's onReceive when it is registered, and that handler moves
        // away from a deleted current course.
        mMyCourseList.remove(courseBean);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("delete_course", courseBean.getId());
        EventBus.getDefault().post(hashMap);
    }

    @Override
    public void getContentListSuccess(int catalogId, ArrayList<CourseContentBean> list) {
        if (getView() == null || list == null || list.isEmpty()) {
            return;
        }
        // AITeachActivity opens only once the current page has loaded its study detail, whose id
        // is sent as "extra_4".
        ViewPager viewPager = getView().findViewById(R.id.viewPager);
        int item = viewPager.getCurrentItem();
        MyStudyCourseDetailBean detail = mFragmentList.get(item).getMyStudyCourseDetail();
        if (detail == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra", list);
        bundle.putInt("extra_2", catalogId);
        bundle.putInt("extra_3", mSelectSubCourse.getId());
        bundle.putInt("extra_4", detail.getId());
        openActivity(AITeachActivity.class, bundle);
    }

    @Override
    public void getFamousVideoSuccess(int catalogId, ArrayList<VideoBean> list) {
        // An empty list shows a toast instead of opening the video list.
        if (list == null || list.isEmpty()) {
            showToast(R.string.app_content_no_videos);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra", list);
        bundle.putInt("extra_2", catalogId);
        bundle.putInt("extra_3", mSelectSubCourse.getId());
        openActivity(VideoListActivity.class, bundle);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(HashMap<String, Object> map) {
        // Only the first matching key in the order below is handled, and any other key goes to the
        // base class.
        if (map == null) {
            return;
        }
        if (map.containsKey("ai_teach")) {
            // Leads to getContentListSuccess, which may open AITeachActivity for the current page.
            CourseBean courseBean = (CourseBean) map.get("ai_teach");
            getPresenter().getContentList(courseBean.getId());
        } else if (map.containsKey("teacher_teach")) {
            CourseBean courseBean = (CourseBean) map.get("teacher_teach");
            getPresenter().getFamousVideo(courseBean.getId());
        } else if (map.containsKey("refresh_course")) {
            // Keeps the item to preselect and reloads the course list. getMyCourseListSuccess then
            // calls resetView, which uses it.
            mSelectContent = (CourseBean) map.get("current_content");
            getPresenter().getMyCourseList();
        } else if (map.containsKey("delete_course")) {
            if (mMyCourseList == null || mMyCourseList.isEmpty()) {
                return;
            }
            // Removes the first course with that id. The loop breaks right after remove, so
            // iteration never continues over the changed list.
            int id = (int) map.get("delete_course");
            for (MyCourseBean course : mMyCourseList) {
                if (course.getId() == id) {
                    mMyCourseList.remove(course);
                    break;
                }
            }
            // Only when the current course was deleted and others remain does the first one become
            // current, get saved and get redrawn. If the list is now empty, mMySelectCourse stays
            // as it was.
            if (mMySelectCourse.getId() == id) {
                if (!mMyCourseList.isEmpty()) {
                    mMySelectCourse = mMyCourseList.get(0);
                    DataManager.Companion.getInstance().saveCurrentStudyCourseId(mMySelectCourse.getId());
                    resetView();
                }
            }
        } else {
            super.onReceive(map);
        }
    }

    /**
     * Popup listing the user's other courses, where each can be switched to or deleted.
     */
    public void showSelectCourseDialog(View anchorView) {
        MyDialogFragment dialogFragment = new MyDialogFragment(R.layout.layout_select_course_dialog);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View dialogView) {
                dialogFragment.setDialogViewsOnClickListener(dialogView, R.id.llParent, R.id.paddingView);
                RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();

                int[] locs = new int[2];
                anchorView.getLocationOnScreen(locs);
                // Sets the list's top margin to the anchor's screen y plus the dialog view's
                // height as read here. An anchor at y 240 with a height of 60 gives 300.
                params.topMargin = locs[1] + dialogView.getHeight();

                recyclerView.setLayoutParams(params);

                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
                SelectCourseAdapter adapter = new SelectCourseAdapter(getActivity());
                adapter.onAttachedToRecyclerView(recyclerView);
                recyclerView.setAdapter(adapter);

                // The current course is left out, so the dialog only offers courses to switch to.
                for (MyCourseBean course : mMyCourseList) {
                    if (course.getId() != mMySelectCourse.getId()) {
                        adapter.addData(course);
                    }
                }

                adapter.addChildClickViewIds(R.id.ivDelete);
                adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int position) {
                        // Deletion goes through the presenter, and the dialog closes at once.
                        // mMyCourseList changes only later, in deleteMyCourseSuccess.
                        getPresenter().deleteMyCourse(((SelectCourseAdapter) baseQuickAdapter).getItem(position));
                        dialogFragment.dismiss();
                    }
                });
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                        // Picking a course makes it current, saves its id for the next load,
                        // closes the dialog and redraws.
                        mMySelectCourse = ((SelectCourseAdapter) baseQuickAdapter).getItem(position);
                        DataManager.Companion.getInstance().saveCurrentStudyCourseId(mMySelectCourse.getId());
                        dialogFragment.dismiss();
                        resetView();
                    }
                });
            }

            @Override
            public void onViewClick(int id) {

            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * Popup with a feedback entry and a video show/hide toggle, placed under the anchor.
     */
    public void showMoreDialog(View anchorView, boolean isVideoShow) {
        MyDialogFragment dialogFragment = new MyDialogFragment(R.layout.layout_more_dialog);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View dialogView) {
                dialogFragment.setDialogViewsOnClickListener(dialogView, R.id.llParent, R.id.paddingView, R.id.tvSuggestion, R.id.tvVideoStatus);
                View llView = dialogView.findViewById(R.id.ll);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llView.getLayoutParams();
                int[] locs = new int[2];
                anchorView.getLocationOnScreen(locs);
                // Same placement as the course picker plus 10dp converted to pixels, so 300 plus a
                // 30px gap gives 330.
                params.topMargin = locs[1] + dialogView.getHeight() + BaseUtils.StaticParams.dp2px(getActivity(), 10.0F);
                llView.setLayoutParams(params);

                TextView tvVideoStatus = dialogView.findViewById(R.id.tvVideoStatus);
                // The label depends on isVideoShow as it stood when the dialog opened.
                tvVideoStatus.setText(getString(isVideoShow ? R.string.app_hide_video : R.string.app_show_video));
            }

            @Override
            public void onViewClick(int id) {
                if (id == R.id.tvVideoStatus) {
                    // Sets the card to the opposite of the visibility captured when the dialog
                    // opened.
                    getView().findViewById(R.id.cardView).setVisibility(isVideoShow ? View.GONE : View.VISIBLE);
                } else if (id == R.id.tvSuggestion) {
                    Bundle bundle = new Bundle();
                    // Opens FeedBackActivity with "extra" set to 4, passed as it stands.
                    bundle.putInt("extra", 4);
                    openActivity(FeedBackActivity.class, bundle);
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

}
