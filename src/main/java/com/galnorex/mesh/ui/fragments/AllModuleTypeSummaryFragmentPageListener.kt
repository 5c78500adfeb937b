/*
 * Forwards page-count and page-selection callbacks from a PagerGridLayoutManager to a
 * MyCirclePageIndicator, so the indicator follows the paged grid.
 */
package com.galnorex.mesh.ui.fragments

import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager

internal class AllModuleTypeSummaryFragmentPageListener(private val pageIndicator: MyCirclePageIndicator) : PagerGridLayoutManager.PageListener {

    override fun onPageSizeChanged(pageSize: Int) {
        pageIndicator.setMyTotalPageCount(pageSize)
    }

    override fun onPageSelect(pageIndex: Int) {
        pageIndicator.onPageSelected(pageIndex)
    }

}
