/*
 * A generic screen base that ties a presenter's life to the activity's. onCreate sets the layout
 * from getLayoutId, asks the subclass for a presenter, calls onBind and registers with the default
 * EventBus, and only then calls onCreated. onDestroy dismisses the progress dialog, unbinds and
 * unregisters. A permission request parks one callback in mPermissionCallBack until
 * onRequestPermissionsResult clears and answers it. Media picking packs image-or-video and
 * camera-or-album into the request code, and onActivityResult unpacks it to pass a Uri to
 * onGetImageWithUri or onGetVideoWithUri.
 */
package com.common.lib.activity

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.common.lib.fragment.BaseFragment
import com.common.lib.interfaces.OnClickCallback
import com.common.lib.interfaces.PermissionCallBack
import com.common.lib.mvp.IPresenter
import com.common.lib.mvp.IView
import com.common.lib.utils.BaseUtils
import com.common.lib.utils.PermissionUtil
import com.selratra.ssx.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Base of every screen: sets the layout, creates and binds the presenter, receives EventBus map
 * events while it lives, and offers the view helpers and dialogs the screens share.
 */
abstract class BaseActivity<P : IPresenter> : FragmentActivity(), View.OnClickListener, IView {

    companion object {
        /**
         * onRequestPermissionsResult answers only results that carry this code.
         */
        private const val REQUEST_PERMISSION = 0x3000
        // + type * 2 + choice: type 0 image, 1 video; choice 0 camera, 1 album
        private const val REQUEST_MEDIA = 0x3100
    }

    /**
     * Null before onCreate and whenever onCreatePresenter returns null, so every use goes through
     * a null check.
     */
    private var mPresenter: P? = null
    /**
     * Created by the first showProgressDialog and reused after that, so there is at most one
     * progress dialog per screen.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Compared by identity in switchFragment and hidden when another fragment is switched in.
     */
    private var mCurrentFragment: Fragment? = null
    /**
     * Holds one pending request only; a second requestPermission before the answer replaces the
     * first callback, and the first is never called.
     */
    private var mPermissionCallBack: PermissionCallBack? = null

    /**
     * Inflated before the presenter is made and before onCreated, so views can be looked up in
     * onCreated.
     */
    protected abstract fun getLayoutId(): Int

    /**
     * May return null; the screen then has no presenter to bind or unbind.
     */
    protected abstract fun onCreatePresenter(): P?

    protected abstract fun onCreated(savedInstanceState: Bundle?)

    /**
     * EventBus registration comes before onCreated, so events posted while onCreated runs already
     * reach onReceive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        mPresenter = onCreatePresenter()
        mPresenter?.onBind()
        EventBus.getDefault().register(this)
        onCreated(savedInstanceState)
    }

    /**
     * The dialog is dismissed before the window goes away, and the presenter is unbound before the
     * bus stops delivering.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissProgressDialog()
        mPresenter?.onUnbind()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Null before onCreate or when the subclass made no presenter.
     */
    fun getPresenter(): P? = mPresenter

    /**
     * Runs on the main thread for any HashMap posted to the default bus; the key
     * "finish_activities" closes every living BaseActivity, whatever its value, so overrides
     * should call super to keep that.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onReceive(map: HashMap<String, Any>) {
        if (map.containsKey("finish_activities")) {
            finish()
        }
    }

    /**
     * The view that switchFragment adds fragments into; by default the window's content root.
     */
    open fun getContainerViewId(): Int = android.R.id.content

    /**
     * Called by onActivityResult with the captured or picked image; it does nothing unless a
     * screen overrides it.
     */
    open fun onGetImageWithUri(uri: Uri) {
    }

    open fun onGetVideoWithUri(uri: Uri) {
    }

    /**
     * Throws a NullPointerException when the id is not in the layout, so every helper below fails
     * at once on a wrong id.
     */
    private fun <T : View> find(id: Int): T = findViewById<T>(id)!!

    /**
     * Each listed view sends its clicks to this activity's onClick.
     */
    fun setViewsOnClickListener(vararg ids: Int) {
        for (id in ids) find<View>(id).setOnClickListener(this)
    }

    fun setViewVisible(vararg ids: Int) {
        for (id in ids) find<View>(id).visibility = View.VISIBLE
    }

    fun setViewGone(vararg ids: Int) {
        for (id in ids) find<View>(id).visibility = View.GONE
    }

    /**
     * The Int here is a string resource id, not text to show.
     */
    fun setText(viewId: Int, textRes: Int) {
        find<TextView>(viewId).setText(textRes)
    }

    fun setText(viewId: Int, text: String?) {
        find<TextView>(viewId).text = text
    }

    fun setText(textView: TextView, text: String?) {
        textView.text = text
    }

    fun setImage(viewId: Int, imageRes: Int) {
        find<ImageView>(viewId).setImageResource(imageRes)
    }

    fun setTextColor(viewId: Int, colorRes: Int) {
        find<TextView>(viewId).setTextColor(ContextCompat.getColor(this, colorRes))
    }

    fun getTextById(viewId: Int): String = find<TextView>(viewId).text.toString()

    fun showToast(textRes: Int) {
        Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show()
    }

    fun showToast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun openActivity(cls: Class<*>) {
        openActivity(cls, null)
    }

    /**
     * The bundle becomes the new screen's Intent extras.
     */
    fun openActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, cls)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * True during and after finish as well as after destruction; the dialog helpers check it
     * before they show anything.
     */
    fun isFinish(): Boolean = isFinishing || isDestroyed

    fun getDisplayMetrics(): DisplayMetrics = resources.displayMetrics

    /**
     * Draws the screen under a transparent status bar with dark icons and pads the top view by
     * the status bar's height.
     */
    fun setTopStatusBarStyle(topView: View?) {
        window.statusBarColor = Color.TRANSPARENT
        // The content is laid out under the status bar, insets stay fixed, and the status bar
        // icons are drawn dark.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The system dimen is looked up by name; 0 means it was not found, and then no padding is
        // added.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (topView != null && id > 0) {
            // The padding is added to the view's existing top padding, so calling this twice on
            // one view pads it twice.
            topView.setPadding(topView.paddingLeft, topView.paddingTop + resources.getDimensionPixelSize(id),
                topView.paddingRight, topView.paddingBottom)
        }
    }

    fun hideKeyboard(view: View?) {
        // Falls back to the focused view; when there is neither, nothing happens.
        val v = view ?: currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
    }

    fun showKeyboard(view: View?) {
        if (view == null) return
        // The input method opens only for a focused view.
        view.requestFocus()
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Shows the fragment in getContainerViewId(), adding it the first time, and hides the one
     * shown before.
     */
    fun switchFragment(fragment: BaseFragment<*>) {
        // Switching to the fragment already shown does nothing.
        if (fragment === mCurrentFragment) return
        val transaction = supportFragmentManager.beginTransaction()
        mCurrentFragment?.let { transaction.hide(it) }
        // A fragment is added to the container only the first time; later switches just show it
        // again.
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(getContainerViewId(), fragment)
        // The switch still goes through after the state is saved, but it can then be lost when the
        // screen is restored.
        transaction.commitAllowingStateLoss()
        mCurrentFragment = fragment
    }

    /**
     * Button 1 reports R.id.btn1 to the callback, button 2 R.id.btn2.
     */
    fun showTwoBtnDialog(msg: String?, btn1Text: String?, btn2Text: String?, callback: OnClickCallback?) {
        // Closing the dialog with back or an outside touch reports nothing to the callback.
        AlertDialog.Builder(this).setMessage(msg)
            .setNegativeButton(btn1Text) { _, _ -> callback?.onClick(R.id.btn1) }
            .setPositiveButton(btn2Text) { _, _ -> callback?.onClick(R.id.btn2) }
            .show()
    }

    /**
     * With an empty list, or with all permissions already granted, onSuccess runs at once and
     * nothing is stored.
     */
    fun requestPermission(callBack: PermissionCallBack, vararg permissions: String) {
        if (permissions.all { PermissionUtil.isGrantPermission(this, it) }) {
            callBack.onSuccess()
            return
        }
        mPermissionCallBack = callBack
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val callBack = mPermissionCallBack
        // Results for other request codes, or with no pending callback, are ignored.
        if (requestCode != REQUEST_PERMISSION || callBack == null) return
        // Cleared before the answer is given, so the callback can start a new request.
        mPermissionCallBack = null
        // An empty result array, as when the request is interrupted, counts as failure, and so
        // does any single denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callBack.onSuccess()
        } else {
            callBack.onFailure()
        }
    }

    /**
     * Type 0 takes a photo or picks an image for onGetImageWithUri; type 1 records or picks a
     * video for onGetVideoWithUri.
     */
    fun showSelectPhotoTypeDialog(type: Int) {
        // Any type other than 0 gets the video label, capture action and pick collection. Only
        // types 0 and 1 map to codes that onActivityResult accepts.
        val items = arrayOf(getString(if (type == 0) R.string.lib_take_photo else R.string.lib_record_video),
            getString(R.string.lib_choose_from_album))
        // which is 0 for the camera item and 1 for the album. For example, type 1 with which 1
        // gives 0x3100 + 2 + 1 = 0x3103.
        AlertDialog.Builder(this).setItems(items) { _, which ->
            val requestCode = REQUEST_MEDIA + type * 2 + which
            if (which == 0) {
                // The camera needs the CAMERA permission; when it is refused, onFailure does
                // nothing and the choice is dropped.
                requestPermission(object : PermissionCallBack {
                    override fun onSuccess() {
                        startActivityForResult(Intent(if (type == 0) MediaStore.ACTION_IMAGE_CAPTURE
                        else MediaStore.ACTION_VIDEO_CAPTURE), requestCode)
                    }

                    override fun onFailure() {
                    }
                }, Manifest.permission.CAMERA)
            } else {
                // ACTION_PICK over the shared image or video collection; the result's data Uri is
                // the chosen item.
                startActivityForResult(Intent(Intent.ACTION_PICK, if (type == 0) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Video.Media.EXTERNAL_CONTENT_URI), requestCode)
            }
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only codes 0x3100 to 0x3103 with RESULT_OK go on; a cancelled pick ends here.
        if (resultCode != RESULT_OK || requestCode < REQUEST_MEDIA || requestCode > REQUEST_MEDIA + 3) return
        // For example, 0x3103 has offset 3, which gives type 1 (video); the odd offset means the
        // album.
        val type = (requestCode - REQUEST_MEDIA) / 2
        // Even offsets come from the camera item, odd offsets from the album.
        val fromCamera = (requestCode - REQUEST_MEDIA) % 2 == 0
        var uri = data?.data
        if (type == 0) {
            // The camera app hands back a small bitmap when no output file is asked for.
            if (uri == null && fromCamera) {
                // Without a bitmap in the extras, nothing is reported.
                val bitmap = data?.extras?.get("data") as? Bitmap ?: return
                // The bitmap is written as a JPEG named by the current time in the save folder,
                // and its file Uri is what the screen receives.
                uri = Uri.fromFile(BaseUtils.saveJpeg(bitmap, this))
            }
            // An album pick that returned no Uri is dropped.
            if (uri != null) onGetImageWithUri(uri)
        } else if (uri != null) {
            // A recorded video is kept as output.mp4 in the save folder.
            if (fromCamera) {
                // Every recording overwrites this same file.
                val file = File(BaseUtils.getSaveFilePath(this, "output.mp4"))
                // The recorded content is copied on the main thread before the file's Uri replaces
                // the camera's.
                contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                uri = Uri.fromFile(file)
            }
            onGetVideoWithUri(uri)
        }
    }

    override fun showProgressDialog() {
        // Nothing is shown while the screen is finishing or destroyed.
        if (isFinish()) return
        val dialog = mProgressDialog ?: ProgressDialog(this).also {
            it.setMessage(getString(R.string.lib_loading))
            mProgressDialog = it
        }
        // A dialog that is already showing is not shown again, so repeated calls do not stack.
        if (!dialog.isShowing) dialog.show()
    }

    override fun dismissProgressDialog() {
        // Does nothing before the first showProgressDialog or while the dialog is hidden.
        if (mProgressDialog?.isShowing == true) mProgressDialog?.dismiss()
    }

    /**
     * Only msg is shown, not errorCode; OK simply closes the dialog.
     */
    override fun showErrorDialog(errorCode: Int, msg: String) {
        if (isFinish()) return
        AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, null).show()
    }
}
