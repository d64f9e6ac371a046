/*
 * Shows a settings screen with three cards. Each card navigates to the same yinsiFragment
 * destination, passing a "canshu" argument of "yinsi", "xieyi" or "fankui", so one destination
 * serves all three. A close button hands a back press to the activity to leave the screen. onStart
 * asks MainActivity to hide its bottom navigation each time this fragment starts.
 */
package com.gallabex.zitie.page2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.gallabex.zitie.MainActivity
import com.gallabex.zitie.R

class SettingFragment : Fragment() {
    /**
     * Assigned in onCreateView, so they must not be used before the view is inflated.
     */
    private lateinit var yinsiCardView: CardView
    private lateinit var xieyiCardView: CardView
    private lateinit var fankuiCardView: CardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        yinsiCardView = view.findViewById(R.id.yinsi_card)
        xieyiCardView = view.findViewById(R.id.xieyi_card)
        fankuiCardView = view.findViewById(R.id.fankui_card)

        yinsiCardView.setOnClickListener{
            // The key "canshu" must match what YinsiFragment reads, and the value picks the asset
            // page it loads.
            val bundle = Bundle().apply {
                putString("canshu", "yinsi")
            }
            Log.d("mmm","yinsi")
            // 使用 findNavController() 导航到子页面
            findNavController().navigate(R.id.yinsiFragment,bundle)

        }
        // Same destination as the card above, with "xieyi" as the value.
        xieyiCardView.setOnClickListener{
            val bundle = Bundle().apply {
                putString("canshu", "xieyi")
            }
            // 使用 findNavController() 导航到子页面
            findNavController().navigate(R.id.yinsiFragment,bundle)
        }
        // Same destination again, with "fankui" as the value.
        fankuiCardView.setOnClickListener{
            val bundle = Bundle().apply {
                putString("canshu", "fankui")
            }
            findNavController().navigate(R.id.yinsiFragment,bundle)
        }

        val closeButton: Button = view.findViewById(R.id.third_close_button2)
        // Leaves through the activity's back handling instead of popping the nav controller
        // directly.
        closeButton.setOnClickListener {
            // 关闭当前 Fragment，返回上一个 Fragment
            requireActivity().onBackPressed()
        }
        return view
    }

    /**
     * Runs on every start, including a return from yinsiFragment, so the bottom bar is hidden
     * again each time.
     */
    override fun onStart() {
        super.onStart()
        Log.d("mmm","onStart onStart")
        // 在 SettingFragment 的 onStart 方法中调用 MainActivity 的隐藏方法
        (activity as MainActivity).hideBottomNavigationView()
    }
}
