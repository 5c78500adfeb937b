/*
 * Relays paging events from the group grid's layout manager to the groupIndicator dots in the
 * fragment's view, setting the page total and marking the selected page. Both calls use view!!, so
 * the fragment's view must exist.
 */
package com.galnorex.mesh.ui.fragments.scene

import com.calterex.csrmeshdemo2.R
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager

class SceneAddFragmentGroupPListener(private val fragment: SceneAddFragment) :
    PagerGridLayoutManager.PageListener {
        override fun onPageSizeChanged(pageSize: Int) {
            fragment.view!!.findViewById<MyCirclePageIndicator>(R.id.groupIndicator)
                .setMyTotalPageCount(pageSize)
        }

        override fun onPageSelect(pageIndex: Int) {
            fragment.view!!.findViewById<MyCirclePageIndicator>(R.id.groupIndicator)
                .onPageSelected(pageIndex)
        }
}
