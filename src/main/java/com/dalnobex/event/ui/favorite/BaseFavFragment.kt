package com.dalnobex.event.ui.favorite

import com.dalnobex.event.ui.base.BaseFragment

/**
 * Common base of the favourite tabs (exhibitors and products).
 */
abstract class BaseFavFragment : BaseFragment()
