/*
 * Declares a fragment that adds nothing to the base Fragment.
 */
package com.gallabex.zitie.page2

import androidx.fragment.app.Fragment

class DashboardFragment : Fragment()
