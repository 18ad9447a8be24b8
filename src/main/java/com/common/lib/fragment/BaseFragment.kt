/*
 * The fragment counterpart of the screen base. Its EventBus registration spans onCreate to
 * onDestroy, while the presenter is made and bound in each onCreateView and unbound in
 * onDestroyView, so a fragment whose view is re-created gets a fresh presenter. initView runs in
 * onViewCreated, after the presenter exists. The status bar, the two-button dialog and the
 * progress and error dialogs are handed to the host activity when it is a BaseActivity or an
 * IView; otherwise they do nothing.
 */
package com.common.lib.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.common.lib.activity.BaseActivity
import com.common.lib.interfaces.OnClickCallback
import com.common.lib.manager.DataManager
import com.common.lib.mvp.IPresenter
import com.common.lib.mvp.IView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of every fragment: inflates the layout, binds a presenter for each view it makes, receives
 * EventBus map events from creation to destruction, and offers the view helpers.
 */
abstract class BaseFragment<P : IPresenter> : Fragment(), View.OnClickListener, IView {

    /**
     * Replaced on every onCreateView; the one before it has already been unbound in onDestroyView.
     */
    private var mPresenter: P? = null
    /**
     * Set in onCreateView and read by find and hideKeyboard; find throws while it is still null.
     */
    private var mRootView: View? = null

    protected abstract fun getLayoutId(): Int

    protected abstract fun onCreatePresenter(): P?

    protected abstract fun initView(rootView: View, savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered once per fragment instance, not per view, so onReceive can run while the
        // fragment is hidden or has no view.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(getLayoutId(), container, false)
        // Made after inflation and before initView, so initView can already use getPresenter.
        mPresenter = onCreatePresenter()
        mPresenter?.onBind()
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter?.onUnbind()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun getPresenter(): P? = mPresenter

    /**
     * Does nothing here; unlike the activity, a fragment ignores "finish_activities" unless it
     * overrides this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onReceive(map: HashMap<String, Any>) {
    }

    /**
     * Throws before onCreateView has run, or when the id is not in the layout.
     */
    private fun <T : View> find(id: Int): T = mRootView!!.findViewById<T>(id)!!

    fun setViewsOnClickListener(vararg ids: Int) {
        for (id in ids) find<View>(id).setOnClickListener(this)
    }

    fun setViewVisible(vararg ids: Int) {
        for (id in ids) find<View>(id).visibility = View.VISIBLE
    }

    fun setViewGone(vararg ids: Int) {
        for (id in ids) find<View>(id).visibility = View.GONE
    }

    fun setText(viewId: Int, textRes: Int) {
        find<TextView>(viewId).setText(textRes)
    }

    fun setText(viewId: Int, text: String?) {
        find<TextView>(viewId).text = text
    }

    fun setHtml(viewId: Int, html: String?) {
        // A null html shows empty text; legacy mode keeps blocks separated as older Android
        // versions did.
        find<TextView>(viewId).text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun setImage(viewId: Int, imageRes: Int) {
        find<ImageView>(viewId).setImageResource(imageRes)
    }

    fun setTextColor(viewId: Int, colorRes: Int) {
        find<TextView>(viewId).setTextColor(ContextCompat.getColor(requireContext(), colorRes))
    }

    fun setTopStatusBarStyle(topView: View?) {
        (activity as? BaseActivity<*>)?.setTopStatusBarStyle(topView)
    }

    fun showToast(textRes: Int) {
        Toast.makeText(requireContext(), textRes, Toast.LENGTH_SHORT).show()
    }

    fun openActivity(cls: Class<*>) {
        openActivity(cls, null)
    }

    fun openActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(requireContext(), cls)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * With no user stored, opens the given login screen and returns true.
     */
    fun goLogin(loginActivity: Class<*>): Boolean {
        // Opens the login screen only when getMyInfo returns null; a caller stops its own action
        // when this returns true.
        if (DataManager.getInstance().getMyInfo() == null) {
            openActivity(loginActivity)
            return true
        }
        return false
    }

    fun showTwoBtnDialog(msg: String?, btn1Text: String?, btn2Text: String?, callback: OnClickCallback?) {
        (activity as? BaseActivity<*>)?.showTwoBtnDialog(msg, btn1Text, btn2Text, callback)
    }

    fun hideKeyboard() {
        // Uses the host's focused view, or else the fragment's root; with neither, nothing
        // happens.
        val v = activity?.currentFocus ?: mRootView ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(v.windowToken, 0)
    }

    override fun showProgressDialog() {
        (activity as? IView)?.showProgressDialog()
    }

    override fun dismissProgressDialog() {
        (activity as? IView)?.dismissProgressDialog()
    }

    override fun showErrorDialog(errorCode: Int, msg: String) {
        (activity as? IView)?.showErrorDialog(errorCode, msg)
    }
}
