/*
 * Drives the question bank tab: it asks the presenter for the user's courses and picks the
 * selected one from the course id saved in DataManager. It then builds a horizontal tab strip and
 * a ViewPager of QuestionBankItemFragment pages, one per item of that course, and keeps the two in
 * step. It also plays the first advert as a video with a speed button, and shows pop-up dialogs to
 * switch or delete a course or to hide the video card. EventBus maps start question practice,
 * reload the course list, or drop a deleted course. mMySelectCourse must be set before resetView
 * or resetSubView run, since both read its items without a null check.
 */
package com.selratra.ssx.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.dialog.MyDialogFragment;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;
import com.selratra.ssx.activity.CourseListActivity;
import com.selratra.ssx.activity.DoQuestionActivity;
import com.selratra.ssx.activity.FeedBackActivity;
import com.selratra.ssx.activity.LoginActivity;
import com.selratra.ssx.activity.SearchActivity;
import com.selratra.ssx.adapter.SelectCourseAdapter;
import com.selratra.ssx.adapter.SelectHorTypeAdapter;
import com.selratra.ssx.contract.QuestionBankContract;
import com.selratra.ssx.presenter.QuestionBankPresenter;
import com.selratra.ssx.utils.SPConstants;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionBankFragment extends BaseFragment<QuestionBankContract.Presenter> implements QuestionBankContract.View {

    /**
     * Built once, lazily, by getHorAdapter; always reach it through that method so the click
     * listener is attached.
     */
    private SelectHorTypeAdapter mHorAdapter;

    /**
     * The course whose items fill the tabs and pages. It is set by the list callback, by a pick in
     * the switch dialog, or by a delete event.
     */
    private MyCourseBean mMySelectCourse;
    /**
     * The last course list from the presenter; it stays null until the first non-empty result
     * arrives.
     */
    private ArrayList<MyCourseBean> mMyCourseList;
    /**
     * Page fragments reused across rebuilds. The list only grows, and page i shows item i of the
     * selected course.
     */
    private ArrayList<QuestionBankItemFragment> mFragmentList;
    /**
     * Content to land on after a refresh_course event; resetView reads it once and then clears it.
     */
    private CourseBean mSelectContent;

    @Override
    protected QuestionBankContract.Presenter onCreatePresenter() {
        return new QuestionBankPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_bank;
    }

    @Override
    protected void initView(View mRootView, Bundle savedInstanceState) {
        setTopStatusBarStyle(mRootView);

        RecyclerView mHorView = mRootView.findViewById(R.id.horRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mHorView.setLayoutManager(linearLayoutManager);
        getHorAdapter().onAttachedToRecyclerView(mHorView);
        mHorView.setAdapter(getHorAdapter());

        mFragmentList = new ArrayList<QuestionBankItemFragment>();

        setViewsOnClickListener(R.id.ivAdd, R.id.tvSelectCourse, R.id.ivSearch, R.id.ivMore);

        // The course list result arrives in getMyCourseListSuccess, which builds the rest of the
        // screen. The advert result arrives in getAdvertListSuccess.
        getPresenter().getMyCourseList();
        //广告
        getPresenter().getAdvert(23);

        // With no user info the label shows the not-added text; a later non-empty course list
        // overwrites it through resetView.
        if (DataManager.Companion.getInstance().getMyInfo() == null) {
            //非注册用户设置常量
            setText(R.id.tvSelectCourse, R.string.app_not_add_course);
        }
    }

    @Override
    public void onClick(View v) {
        // When goLogin reports true, none of the button actions below run.
        if (goLogin(LoginActivity.class)) {
            return;
        }

        switch (v.getId()) {
            case R.id.ivSearch:
                Bundle mBundle = new Bundle();
                mBundle.putInt("extra", 0);
                openActivity(SearchActivity.class, mBundle);
                break;
            case R.id.tvSelectCourse:
                //多选一
                if (mMyCourseList != null && mMyCourseList.size() > 1) {
                    // The dialog lists every course except the selected one, so with a single
                    // course it would be empty; it opens only when there are at least two.
                    showSelectCourseDialog(v);
                }
                break;
            case R.id.ivAdd:
                //加号
                openActivity(CourseListActivity.class);
                break;
            case R.id.ivMore:
                //显示更多
                View mCardView = getView().findViewById(R.id.cardView);
                // The dialog gets the card's current visibility so its label and toggle know which
                // way to switch.
                showMoreDialog(v, mCardView.getVisibility() == View.VISIBLE);
                break;
        }
    }

    private void resetViewPager() {
        ViewPager mViewPager = getView().findViewById(R.id.viewPager);
        // Pads the reused page list up to the item count. For example, 2 existing pages and 5
        // items adds 3 pages. Extra pages left from a longer course stay in the list, but getCount
        // hides them.
        while (mFragmentList.size() < mMySelectCourse.getItems().size()) {
            mFragmentList.add(new QuestionBankItemFragment());
        }
        // A new adapter is made on each rebuild, so getCount picks up the current course's items.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragmentList.get(i);
            }

            @Override
            public int getCount() {
                return mMySelectCourse.getItems() == null ? 0 : mMySelectCourse.getItems().size();
            }
        });
        // The pager is set up again on each reset, so the listener from the last one goes first.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab highlight, scrolls the strip to that tab and hands the
                // item to its page, so tabs and pager stay in step in this direction too.
                getHorAdapter().setSelectIndex(position);
                //移动到指定位置
                RecyclerView recyclerView = getView().findViewById(R.id.horRecyclerView);
                recyclerView.getLayoutManager().scrollToPosition(position);
                resetSubView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private SelectHorTypeAdapter getHorAdapter() {
        // Tapping a tab highlights it, and resetSubView moves the pager, which then fires
        // onPageSelected for the same index.
        if (mHorAdapter == null) {
            mHorAdapter = new SelectHorTypeAdapter(getActivity());
            mHorAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    mHorAdapter.setSelectIndex(position);
                    resetSubView(position);
                }
            });
        }
        return mHorAdapter;
    }

    private void resetView() {
        if (getView() == null) {
            return;
        }
        // Needs mMySelectCourse to be set. The tabs are cleared and refilled, so switching courses
        // leaves no stale names.
        setText(R.id.tvSelectCourse, mMySelectCourse.getName());

        getHorAdapter().getData().clear();
        getHorAdapter().notifyDataSetChanged();

        if (mMySelectCourse.getItems() == null || mMySelectCourse.getItems().isEmpty()) {
            // The old pages go too, so the pager never holds pages beyond the new count.
            ((ViewPager) getView().findViewById(R.id.viewPager)).setAdapter(null);
            return;
        }
        for (CourseBean mBean : mMySelectCourse.getItems()) {
            getHorAdapter().addData(mBean.getName());
        }
        // The index starts at the first tab. A pending mSelectContent moves it to the tab whose
        // course id matches; with no such tab it stays at the first.
        int mCurrentIndex = 0;
        if (mSelectContent != null) {
            for (CourseBean mCourseBean : mMySelectCourse.getItems()) {
                // Example: item ids [3, 7, 9] with pending id 7 stop at index 1. A pending id of 5
                // runs the index to 3, which equals the size and resets to 0.
                if (mSelectContent.getId() == mCourseBean.getId()) {
                    break;
                }
                mCurrentIndex++;
            }
            if (mCurrentIndex == mMySelectCourse.getItems().size()) mCurrentIndex = 0;
            // Cleared so the pending content picks the tab only once, not on later rebuilds.
            mSelectContent = null;
        }
        // Must run before resetSubView, which indexes mFragmentList and needs it padded to the
        // item count.
        resetViewPager();

        getHorAdapter().setSelectIndex(mCurrentIndex);
        resetSubView(mCurrentIndex);

        ((ViewPager) getView().findViewById(R.id.viewPager)).setCurrentItem(mCurrentIndex);
    }

    /**
     * 重置学习内容
     *
     * @param mCurrentIndex
     */
    public void resetSubView(int mCurrentIndex) {
        // The index must be in range for the course items and for mFragmentList. Callers pass a
        // tab or page position, which resetViewPager keeps in range.
        CourseBean mCourseBean = mMySelectCourse.getItems().get(mCurrentIndex);
        mFragmentList.get(mCurrentIndex).setCourseBean(mCourseBean);
        ((ViewPager) getView().findViewById(R.id.viewPager)).setCurrentItem(mCurrentIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the shared player, so the advert video does not keep playing once this fragment
        // is paused.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void getAdvertListSuccess(ArrayList<AdvertBean> mData) {
        if (getView() == null || mData == null || mData.isEmpty()) {
            return;
        }
        /**
         * 这里只先处理一个数据
         */
        final AdvertBean mAdvertBean = mData.get(0);

        // Only the first advert is used. The player gets an IJK engine, a controller carrying the
        // title and cover image, and the advert resource as its source.
        final NiceVideoPlayer niceVideoPlayer = getView().findViewById(R.id.videoView);

        niceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
        controller.setTitle(mAdvertBean.getTitle());
        niceVideoPlayer.setController(controller);

        BaseUtils.StaticParams.loadImage(getActivity(), 0, mAdvertBean.getImg(), controller.imageView());

        niceVideoPlayer.setUp(mAdvertBean.getResources(), null);

        TextView btn = niceVideoPlayer.findViewById(R.id.clarity);
        btn.setVisibility(View.VISIBLE);
        btn.setText("1.0X");
        // The tag holds the current speed as a float, starting at 1.0, so each click can work out
        // the next speed from it.
        btn.setTag(1.0f);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SPConstants.resolveSpeed maps the current speed to the next one. The result is
                // stored back in the tag and shown as the label, such as "1.0X".
                float mSpeed = SPConstants.resolveSpeed(v.getTag() == null ? 1.0f : (float) v.getTag());
                v.setTag(mSpeed);
                ((TextView) v).setText(mSpeed + "X");

                // The player restarts first and the new speed is set after it.
                niceVideoPlayer.restart();
                niceVideoPlayer.setSpeed(mSpeed);
            }
        });
    }

    @Override
    public void getMyCourseListSuccess(ArrayList<MyCourseBean> mData) {
        if (getView() == null) {
            return;
        }
        // With no courses the user is sent to the course list to add one, and the screen is not
        // built.
        if (mData == null || mData.isEmpty()) {
            openActivity(CourseListActivity.class);
            return;
        }
        mMyCourseList = mData;
        int mCurrentQuestionBankCourseId = DataManager.Companion.getInstance().getCurrentQuestionBankCourseId();
        // A saved id of 0 means no course was saved. Then, or when the saved id is missing from
        // the list, the first course is chosen and its id saved. Example: saved id 12 with ids [4,
        // 12] keeps 12 without writing.
        if (mCurrentQuestionBankCourseId != 0) {
            boolean mIsExist = false;
            for (MyCourseBean mBean : mData) {
                if (mBean.getId() == mCurrentQuestionBankCourseId) {
                    mMySelectCourse = mBean;
                    mIsExist = true;
                    break;
                }
            }
            if (!mIsExist) {
                mMySelectCourse = mData.get(0);
                DataManager.Companion.getInstance().saveCurrentQuestionBankCourseId(mMySelectCourse.getId());
            }
        } else {
            mMySelectCourse = mData.get(0);
            DataManager.Companion.getInstance().saveCurrentQuestionBankCourseId(mMySelectCourse.getId());
        }
        resetView();
    }

    public void showSelectCourseDialog(final View locationView) {
        final MyDialogFragment dialogFragment = new MyDialogFragment(R.layout.layout_select_course_dialog);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                dialogFragment.setDialogViewsOnClickListener(view, R.id.llParent, R.id.paddingView);

                RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                int[] location = new int[2];
                locationView.getLocationOnScreen(location);
                // Places the list below the anchor: the anchor's on-screen top, plus the dialog
                // root view's height at this point, plus 10dp.
                layoutParams.topMargin = location[1] + view.getHeight() + BaseUtils.StaticParams.dp2px(getActivity(), 10.0f);
                recyclerView.setLayoutParams(layoutParams);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);

                SelectCourseAdapter adapter = new SelectCourseAdapter(getActivity());
                adapter.onAttachedToRecyclerView(recyclerView);
                recyclerView.setAdapter(adapter);

                for (MyCourseBean mBean : mMyCourseList) {
                    // The course already selected is left out, so the list offers only courses to
                    // switch to.
                    if (mBean.getId() != mMySelectCourse.getId()) {
                        adapter.addData(mBean);
                    }
                }

                adapter.addChildClickViewIds(R.id.ivDelete);
                adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        // The deletion is handed to the presenter, and its result comes back
                        // through deleteMyCourseSuccess.
                        getPresenter().deleteMyCourse(((SelectCourseAdapter) baseQuickAdapter).getItem(position));
                        dialogFragment.dismiss();
                    }
                });

                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                        // The picked course becomes selected and its id is saved, then resetView
                        // rebuilds the tabs and pages for it.
                        mMySelectCourse = ((SelectCourseAdapter) baseQuickAdapter).getItem(position);

                        DataManager.Companion.getInstance().saveCurrentQuestionBankCourseId(mMySelectCourse.getId());
                        dialogFragment.dismiss();
                        resetView();
                    }
                });
            }

            @Override
            public void onViewClick(int viewId) {

            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    public void showMoreDialog(final View locationView, final boolean isVideoShow) {
        final MyDialogFragment dialogFragment = new MyDialogFragment(R.layout.layout_more_dialog);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                dialogFragment.setDialogViewsOnClickListener(view, R.id.llParent, R.id.paddingView, R.id.tvSuggestion, R.id.tvVideoStatus);

                View llView = view.findViewById(R.id.ll);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llView.getLayoutParams();
                int[] location = new int[2];
                locationView.getLocationOnScreen(location);
                // Same placement rule as the course dialog, applied to the menu block.
                layoutParams.topMargin = location[1] + view.getHeight() + BaseUtils.StaticParams.dp2px(getActivity(), 10.0f);
                llView.setLayoutParams(layoutParams);

                TextView tvVideoStatus = view.findViewById(R.id.tvVideoStatus);
                tvVideoStatus.setText(getString(isVideoShow ? R.string.app_hide_video : R.string.app_show_video));

            }

            @Override
            public void onViewClick(int viewId) {
                if (viewId == R.id.tvVideoStatus) {
                    //立即改变状态
                    View mCardView = getView().findViewById(R.id.cardView);
                    // isVideoShow was captured when the dialog opened, so this sets the opposite
                    // of the visibility at that time.
                    mCardView.setVisibility(isVideoShow ? View.GONE : View.VISIBLE);
                } else if (viewId == R.id.tvSuggestion) {
                    //意见建议
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra", 4);
                    openActivity(FeedBackActivity.class, bundle);
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    @Override
    public void deleteMyCourseSuccess(MyCourseBean bean) {
        // The local list drops the course, then a delete_course map carrying its id goes out on
        // EventBus. onReceive here handles that map by id, as any other sender's would be.
        mMyCourseList.remove(bean);

        HashMap<String, Object> map = new HashMap<>();
        map.put("delete_course", bean.getId());
        EventBus.getDefault().post(map);
    }

    /**
     * Not used by this screen; the result is ignored.
     */
    @Override
    public void getFamousVideoSuccess(int mCatalogId, ArrayList<VideoBean> mData) {
    }

    /**
     * Not used by this screen; the result is ignored.
     */
    @Override
    public void getContentListSuccess(int mId, ArrayList<CourseContentBean> mData) {

    }

    @Override
    public void getQuestionsSuccess(ArrayList<QuestionBean> data) {
        // An empty or null result only shows a toast, and the question screen does not open.
        if (data == null || data.isEmpty()) {
            showToast(R.string.app_content_no_questions);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extra", 0);
        bundle.putSerializable("extra_2", data);
        openActivity(DoQuestionActivity.class, bundle);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN) //EventBus事件
    public void onReceive(HashMap<String, Object> map) {
        if (map == null) {
            return;
        }
        // The keys are checked in order, so a map holding more than one key is handled only by the
        // first branch that matches.
        if (map.containsKey("exercise")) {
            CourseBean bean = (CourseBean) map.get("exercise");
            // Asks for the catalog's questions; the result opens the question screen through
            // getQuestionsSuccess.
            getPresenter().getCatalogQuestions(bean.getId());
        } else if (map.containsKey("refresh_course")) {
            // The current content, which may be null, is kept as pending so the rebuild after the
            // list reload can land on its tab.
            mSelectContent = (CourseBean) map.get("current_content");
            getPresenter().getMyCourseList();
        } else if (map.containsKey("delete_course")) {
            if (mMyCourseList == null || mMyCourseList.isEmpty()) {
                return;
            }
            int mCourseId = (int) map.get("delete_course");
            for (MyCourseBean mCourse : mMyCourseList) {
                if (mCourse.getId() == mCourseId) {
                    mMyCourseList.remove(mCourse);
                    break;
                }
            }
            // A new course is picked only when the deleted one was selected and others remain: the
            // first remaining course is selected, saved and shown. If none remain, the screen is
            // left as it is.
            if (mMySelectCourse.getId() == mCourseId && !mMyCourseList.isEmpty()) {
                mMySelectCourse = mMyCourseList.get(0);
                DataManager.Companion.getInstance().saveCurrentQuestionBankCourseId(mMySelectCourse.getId());
                resetView();
            }
        } else {
            // Any other map goes to the base fragment's handler.
            super.onReceive(map);
        }
    }
}
