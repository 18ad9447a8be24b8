package com.common.lib.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One row of a multi-type list: its type and the object it shows.
 */
class MultiItemBean(override val itemType: Int, val bean: Any?) : MultiItemEntity
