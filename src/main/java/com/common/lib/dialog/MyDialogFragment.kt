/*
 * The layout id travels in the arguments Bundle, so the system can re-create the fragment through
 * the empty constructor and still inflate the same layout. The listeners and the touch flag are
 * plain fields, so they are lost on such a re-creation. onViewCreated hands the inflated view to
 * initView. onStart sizes the window to full screen on a transparent background and applies the
 * outside-touch rule, and onDismiss forwards to the dismiss listener.
 */
package com.common.lib.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A dialog filling the screen with the given layout on a transparent window. The listener sets the
 * view up; a click on a view registered through setDialogViewsOnClickListener is reported to it and
 * then closes the dialog.
 */
class MyDialogFragment() : DialogFragment() {

    interface OnMyDialogListener {
        fun initView(view: View)

        fun onViewClick(viewId: Int)
    }

    interface IDismissListener {
        fun onDismiss()
    }

    /**
     * Must be set before the dialog is shown, because initView is called only when the view is
     * created.
     */
    private var mListener: OnMyDialogListener? = null
    private var mDismissListener: IDismissListener? = null
    /**
     * Read in onStart, so a change made after the dialog has started takes effect only on its next
     * start.
     */
    private var mCanTouchDismiss = true

    constructor(layoutRes: Int) : this() {
        arguments = Bundle().apply { putInt("layout", layoutRes) }
    }

    fun setIsCanTouchDismiss(canTouchDismiss: Boolean) {
        mCanTouchDismiss = canTouchDismiss
    }

    fun setOnMyDialogListener(listener: OnMyDialogListener?) {
        mListener = listener
    }

    fun setOnDismiss(listener: IDismissListener?) {
        mDismissListener = listener
    }

    /**
     * Meant for use inside initView with the view given there; it throws when an id is not in that
     * view.
     */
    fun setDialogViewsOnClickListener(root: View, vararg ids: Int) {
        for (id in ids) {
            root.findViewById<View>(id)!!.setOnClickListener {
                mListener?.onViewClick(it.id)
                // Each registered click closes the dialog right after the listener hears of it.
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title area; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    /**
     * requireArguments throws when the fragment was built with the empty constructor and no
     * arguments were set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(requireArguments().getInt("layout"), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mListener?.initView(view)
    }

    override fun onStart() {
        super.onStart()
        // When false, a touch outside does not close the dialog; back still can.
        dialog?.setCanceledOnTouchOutside(mCanTouchDismiss)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mDismissListener?.onDismiss()
    }
}
