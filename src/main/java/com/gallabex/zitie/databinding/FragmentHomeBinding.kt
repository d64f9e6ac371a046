/*
 * Inflates fragment_home and keeps its LinearLayout root without looking up any views; the root is
 * added to parent only when attachToParent is true and parent is non-null.
 */
package com.gallabex.zitie.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.gallabex.zitie.R

/** What view binding would generate from fragment_home.xml. */
class FragmentHomeBinding private constructor(val root: LinearLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHomeBinding {
            val root = inflater.inflate(R.layout.fragment_home, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return FragmentHomeBinding(root)
        }
    }
}
