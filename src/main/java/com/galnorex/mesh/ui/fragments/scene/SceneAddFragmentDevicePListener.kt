/*
 * Relays paging events from the device grid's layout manager to the deviceIndicator dots in the
 * fragment's view, setting the page total when it changes and marking the current page. Both
 * lookups use view!!, so they need the fragment's view to exist.
 */
package com.galnorex.mesh.ui.fragments.scene

import com.calterex.csrmeshdemo2.R
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager

class SceneAddFragmentDevicePListener(private val fragment: SceneAddFragment) :
    PagerGridLayoutManager.PageListener {
        override fun onPageSizeChanged(pageSize: Int) {
            fragment.view!!.findViewById<MyCirclePageIndicator>(R.id.deviceIndicator)
                .setMyTotalPageCount(pageSize)
        }

        override fun onPageSelect(pageIndex: Int) {
            fragment.view!!.findViewById<MyCirclePageIndicator>(R.id.deviceIndicator)
                .onPageSelected(pageIndex)
        }

}
