/*
 * Inflates fragment_notifications, whose root is itself the RecyclerView, and wraps it; like the
 * other bindings it inflates unattached and adds the root to parent only when attachToParent is
 * true and parent is non-null.
 */
package com.gallabex.zitie.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.gallabex.zitie.R

/** What view binding would generate from fragment_notifications.xml. */
class FragmentNotificationsBinding private constructor(val root: RecyclerView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentNotificationsBinding {
            val root = inflater.inflate(R.layout.fragment_notifications, parent, false) as RecyclerView
            if (attachToParent) parent?.addView(root)
            return FragmentNotificationsBinding(root)
        }
    }
}
