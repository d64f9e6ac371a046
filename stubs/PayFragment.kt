// Stand-in for the pay page (payFragment), which belongs to a billing service that is not rebuilt here.
// It only says that payment is not available; it never marks the app paid.
package stubs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class PayFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            text = "支付服务在此不可用"
        }
}
