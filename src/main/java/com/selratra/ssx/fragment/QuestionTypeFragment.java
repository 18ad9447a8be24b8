/*
 * Shows one question, taken from a serialized QuestionBean in the fragment arguments, together
 * with its comment list. Types 4 and 5 get a written-answer layout with a text box and a picture,
 * and every other type gets a list of choice options; getLayoutId and initView branch on the same
 * test. The question object holds the state for the page: typed text, picture URL, the
 * show-all-description flag and answer counts are all written to it, so a view made again can
 * rebuild from it. showResult works out the correct and chosen answers from the option adapter and
 * fills the result panel. Comments load through getCommentList, and the presenter callbacks update
 * like counts locally.
 */
package com.selratra.ssx.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.AnswerBean;
import com.common.lib.bean.CommentBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;
import com.selratra.ssx.activity.CommentListActivity;
import com.selratra.ssx.adapter.AnswerAdapter;
import com.selratra.ssx.adapter.CommentAdapter;
import com.selratra.ssx.contract.CommentListContract;
import com.selratra.ssx.presenter.CommentListPresenter;

import java.util.ArrayList;
import java.util.List;

public class QuestionTypeFragment extends BaseFragment<CommentListContract.Presenter> implements CommentListContract.View {

    private AnswerAdapter mAdapter;
    /**
     * Question passed in the arguments; this fragment changes it in place, so whoever shares the
     * object sees the answer, picture and counts.
     */
    private QuestionBean mQuestion;
    private CommentAdapter mCommonAdapter;

    private int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as newInstance does; without them getArguments() returns null and
        // this line throws.
        mQuestion = (QuestionBean) getArguments().getSerializable("extra");
        mType = getArguments().getInt("extra_2", 0);
    }

    @Override
    protected CommentListContract.Presenter onCreatePresenter() {
        return new CommentListPresenter<>(this);
    }

    @Override
    protected int getLayoutId() {
        // Runs before initView and picks the layout; the branch in initView must use the same type
        // test, or it would look up views that the chosen layout does not have.
        if (mQuestion.getQuestion_type() == 4 || mQuestion.getQuestion_type() == 5) {
            return R.layout.layout_question_type_5;
        } else {
            return R.layout.layout_question_type_1;
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        if (mQuestion.getQuestion_type() == 4 || mQuestion.getQuestion_type() == 5) {
            resetQuestionTypeView5();
            // The add-picture area and an existing picture both open the host activity's photo
            // picker dialog.
            setViewsOnClickListener(new int[]{R.id.llAddPic, R.id.ivPic});
            ((EditText) rootView.findViewById(R.id.etAnswer)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit stores the full current text as the question's answer, so no save
                    // step is needed.
                    mQuestion.setAnswer(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            //初始化答案列表
            RecyclerView rvAnswer = rootView.findViewById(R.id.rvAnswer);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rvAnswer.setLayoutManager(layoutManager);
            getAdapter().onAttachedToRecyclerView(rvAnswer);
            rvAnswer.setAdapter(getAdapter());

            resetQuestionTypeView1();
        }
        // This must run after resetQuestionTypeView1, because showResult reads the answer options
        // from the adapter that method fills. A view made again shows the result without counting
        // the answer again.
        if (mQuestion.isAnswered()) {
            showResult(false);
        }

        // Both comment links open the full comment list for this question.
        setViewsOnClickListener(new int[]{R.id.llTap, R.id.tvMore, R.id.tvSendComment});
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        getCommonAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getCommonAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTap: {
                // Flips the question's flag and shows the description on one line when collapsed;
                // starting from false, a tap sets it to true and shows the whole text.
                TextView tvDes = getView().findViewById(R.id.tvDes);
                mQuestion.setShowAllDes(!mQuestion.isShowAllDes());
                tvDes.setSingleLine(!mQuestion.isShowAllDes());
            }
            return;
            case R.id.ivPic:
            // The host activity must be a BaseActivity, or this cast throws.
            case R.id.llAddPic: {
                ((BaseActivity) getActivity()).showSelectPhotoTypeDialog(0);
            }
            return;
            case R.id.tvMore:
            case R.id.tvSendComment: {
                Bundle bundle = new Bundle();
                bundle.putInt("extra", 2);
                bundle.putInt("extra_2", mQuestion.getId());
                openActivity(CommentListActivity.class, bundle);
            }
            return;
        }
    }

    private AnswerAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new AnswerAdapter(getActivity());
            // Only taps on the prefix view of an option row are passed on; the adapter's
            // clickAnswer handles the selection.
            mAdapter.addChildClickViewIds(R.id.tvPrefix);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    mAdapter.clickAnswer(position);
                }
            });
        }
        return mAdapter;
    }

    private void resetQuestionTypeView1() {
        // The result panel stays hidden until showResult makes it visible.
        setViewGone(new int[]{R.id.ll});
        if (TextUtils.isEmpty(mQuestion.getDescription())) {
            setViewGone(new int[]{R.id.tvDes});
        } else {
            ((TextView)getView().findViewById(R.id.tvDes)).setSingleLine(!mQuestion.isShowAllDes());
            setViewVisible(new int[]{R.id.tvDes, R.id.llTap});
            setHtml(R.id.tvDes, mQuestion.getDescription());
        }
        // The label's string resource is looked up by name, for example type 3 gives
        // app_question_type_3; getIdentifier returns 0 when no resource has that name.
        setText(R.id.tvQuestionType, getResources().getIdentifier("app_question_type_" + mQuestion.getQuestion_type(), "string", getActivity().getPackageName()));
        setHtml(R.id.tvTitle, mQuestion.getSubject());
        getAdapter().setQuestionType(mQuestion.getQuestion_type());
        // The question's own option list goes into the adapter, so selections made there are later
        // read back by showResult.
        getAdapter().setNewInstance(mQuestion.getItem());
        getAdapter().notifyDataSetChanged();
    }

    private void resetQuestionTypeView5() {
        setViewGone(new int[]{R.id.ll});
        if (TextUtils.isEmpty(mQuestion.getDescription())) {
            setViewGone(new int[]{R.id.tvDes});
        } else {
            setViewVisible(new int[]{R.id.tvDes});
            setHtml(R.id.tvDes, mQuestion.getDescription());
        }
        setText(R.id.tvQuestionType, getResources().getIdentifier("app_question_type_" + mQuestion.getQuestion_type(), "string", getActivity().getPackageName()));
        setHtml(R.id.tvTitle, mQuestion.getSubject());

        // A picture URL already on the question, for example one set while the view was gone,
        // replaces the add-picture area.
        if (!TextUtils.isEmpty(mQuestion.getPictures())) {
            setViewGone(new int[]{R.id.llAddPic});
            setViewVisible(new int[]{R.id.ivPic});
            BaseUtils.StaticParams.loadImage(getActivity(), R.drawable.app_shape_000000_0, mQuestion.getPictures(), getView().findViewById(R.id.ivPic));
        }
    }

    /**
     * With count, adds one to the total and personal answer counts, and a wrong choice answer also
     * adds one to the wrong count. These are local changes to the question object only.
     */
    public void showResult(boolean count) {
        setViewVisible(new int[]{R.id.ll});

        // For types 4 and 5 this adapter is never filled, and the list is not read.
        List<AnswerBean> data = getAdapter().getData();
        String rightAnswer = "";
        String myAnswer = "";

        if (count) {
            mQuestion.setTotalanswertimes(mQuestion.getTotalanswertimes() + 1);
            mQuestion.getMyAnswerInfo().setMyanswertimes(mQuestion.getMyAnswerInfo().getMyanswertimes() + 1);
        }

        if (mQuestion.getQuestion_type() == 4 || mQuestion.getQuestion_type() == 5) {
            //简答题
            setText(R.id.tvMyDoInfo, getString(R.string.app_i_do_xxx_time, String.valueOf(mQuestion.getMyAnswerInfo().getMyanswertimes())));
        } else {
            //选择题
            int i = 0;
            for (AnswerBean answerBean : data) {
                // Type 3 has two fixed choices: the option at index 0 reads as correct and any
                // later one as error; if several are flagged or selected, the last one wins.
                if (mQuestion.getQuestion_type() == 3) {
                    if (answerBean.getAnswer() == 1) {
                        rightAnswer = i == 0 ? getString(R.string.app_correct) : getString(R.string.app_error);
                    }
                    if (answerBean.isSelect()) {
                        myAnswer = i == 0 ? getString(R.string.app_correct) : getString(R.string.app_error);
                    }
                } else {
                    // Other types join option prefixes in list order; with B and D correct and A
                    // and D selected, rightAnswer is "BD" and myAnswer is "AD".
                    if (answerBean.getAnswer() == 1) {
                        rightAnswer += answerBean.getPrefix();
                    }
                    if (answerBean.isSelect()) {
                        myAnswer += answerBean.getPrefix();
                    }
                }
                i++;
            }
            // Plain string comparison decides the result; the "BD" against "AD" example turns red
            // and, when counting, adds one to the wrong count, and nothing selected gives an empty
            // answer.
            if (!rightAnswer.equals(myAnswer)) {
                setTextColor(R.id.tvMyAnswer, R.color.color_ff_24_3a);
                if (count)
                    mQuestion.getMyAnswerInfo().setWrongtimes(mQuestion.getMyAnswerInfo().getWrongtimes() + 1);
            } else {
                setTextColor(R.id.tvMyAnswer, R.color.color_00_ff_00);
            }
            setText(R.id.tvCorrectAnswer, getString(R.string.app_correct_answer_xxx, rightAnswer));
            setText(R.id.tvMyAnswer, myAnswer);
            setImage(R.id.ivResult, rightAnswer.equals(myAnswer) ? 0 : R.drawable.app_wrong);
            setText(R.id.tvMyDoInfo, getString(R.string.app_i_do_xxx_time_xxx_wrong, String.valueOf(mQuestion.getMyAnswerInfo().getMyanswertimes()), String.valueOf(mQuestion.getMyAnswerInfo().getWrongtimes())));

            // The overall accuracy comes from the question as loaded and is not worked out again
            // after the local count changes.
            setText(R.id.tvCorrectRate, mQuestion.getTotalaccuracy() + "%");
        }

        setHtml(R.id.tvAnswerAnalysis, mQuestion.getExplanation());
        setText(R.id.tvDoneTime, String.valueOf(mQuestion.getTotalanswertimes()));
    }

    /**
     * Packs the question and type into the arguments that onCreate reads back.
     */
    public static QuestionTypeFragment newInstance(QuestionBean question, int type) {
        Bundle args = new Bundle();
        args.putSerializable("extra", question);
        args.putInt("extra_2", type);
        QuestionTypeFragment fragment = new QuestionTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The URL is stored on the question so it stays with the answer. A page whose view is gone
     * shows the picture when its view is made again.
     */
    public void setUploadImageUrl(String url) {
        setViewGone(new int[]{R.id.llAddPic});
        setViewVisible(new int[]{R.id.ivPic});
        mQuestion.setPictures(url);
        // The URL is stored before this check, so a page whose view is gone still keeps the
        // picture.
        if (getView() == null) return;
        BaseUtils.StaticParams.loadImage(getActivity(), R.drawable.app_shape_000000_0, url, getView().findViewById(R.id.ivPic));
    }

    private CommentAdapter getCommonAdapter() {
        if (mCommonAdapter == null) {
            mCommonAdapter = new CommentAdapter(getActivity());
            // Like toggles and reply taps are told apart by view id in the listener below.
            mCommonAdapter.addChildClickViewIds(R.id.llPraiseNum, R.id.tvReply);
            mCommonAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int id = view.getId();
                    CommentBean data = mCommonAdapter.getItem(position);
                    if (id == R.id.llPraiseNum) {
                        // The like count is changed only in the presenter's success callbacks, not
                        // here.
                        if (data.getThumbuped()) {
                            getPresenter().removeThumbUpComment(data);
                        } else {
                            getPresenter().thumbUpComment(data);
                        }
                    } else if (id == R.id.tvReply) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("extra", 2);
                        bundle.putInt("extra_2", mQuestion.getId());
                        openActivity(CommentListActivity.class, bundle);
                    }
                }
            });
        }
        return mCommonAdapter;
    }

    public void getCommentList() {
        // Always asks for the first page, and getCommentListSuccess replaces the whole list with
        // the result.
        getPresenter().getCommentList(2, mQuestion.getId(), 1);
    }

    @Override
    public void getCommentListSuccess(ArrayList<CommentBean> list, int page) {
        getCommonAdapter().setNewInstance(list);
        getCommonAdapter().notifyDataSetChanged();
    }

    @Override
    public void getCommentFailed() {

    }

    @Override
    public void thumbUpCommentSuccess(CommentBean bean) {
        // Changes the comment object held by the adapter, then redraws every row to show the new
        // count.
        bean.setThumbup(bean.getThumbup() + 1);
        bean.setThumbuped(true);
        getCommonAdapter().notifyDataSetChanged();
    }

    @Override
    public void removeThumbUpCommentSuccess(CommentBean bean) {
        // The count never goes below zero; a count of 0 stays 0.
        bean.setThumbup(bean.getThumbup() > 0 ? bean.getThumbup() - 1 : 0);
        bean.setThumbuped(false);
        getCommonAdapter().notifyDataSetChanged();
    }

    @Override
    public void sendCommentSuccess(int newId) {

    }
}
