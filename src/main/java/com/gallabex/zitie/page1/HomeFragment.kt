/*
 * Shows a web page in a WebView with a settings button and a print button that is visible only
 * while the WebView can go back. When the view is created, a stored "payed" string is read once
 * into the payed flag. A print click then either sends the WebView's content to the system print
 * service or navigates to the pay destination. A main-looper Handler reruns a Runnable every 100
 * ms to match the print button's visibility to canGoBack, and onDestroyView removes it. A
 * back-press callback tied to the view lifecycle steps the WebView back before passing back to the
 * activity.
 */
package com.gallabex.zitie.page1

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.gallabex.zitie.MainActivity
import com.gallabex.zitie.R
import com.gallabex.zitie.SharePayed
import com.gallabex.zitie.databinding.FragmentHomeBinding

class HomeFragment : Fragment() {

    /**
     * Backing field for the binding. It is set in onCreateView and cleared in onDestroyView, so
     * the fragment holds no view after its view is destroyed.
     */
    private var _binding: FragmentHomeBinding? = null
    /**
     * Read only in onCreateView, so a value stored later is seen only when the view is created
     * again.
     */
    var payed = false

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var settingButton: Button
    private lateinit var firstWebView:WebView
    /**
     * Uses the main looper so the polling Runnable can change views directly.
     */
    private lateinit var handler: Handler
    /**
     * Reposts itself, so it must be removed in onDestroyView or it keeps running against the old
     * views.
     */
    private lateinit var checkPageRunnable: Runnable


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root
        settingButton = root.findViewById(R.id.button_setting)
        settingButton.setOnClickListener{
            findNavController().navigate(R.id.settingFragment)
        }

        //获取支付状态
        val displayString = SharePayed.getString("payed",requireContext())
        // Any non-blank stored value counts as paid: "1" gives true, while null, "" or "  " give
        // false.
        payed = if (displayString.isNullOrBlank()){
            false
        }else{
            true
        }

        firstWebView = root.findViewById(R.id.third_webview2)
        firstWebView.settings.allowFileAccess = false
        firstWebView.settings.allowContentAccess = false
        firstWebView.settings.javaScriptEnabled = true
        firstWebView.loadUrl("http://app-host.example/ziti/index2.html")

        val printButton = root.findViewById<Button>(R.id.button)
        printButton.setOnClickListener{
            // Checked at click time, but the flag only changes when the view is recreated.
            if (payed){
                //已经支付 然后打印
                createWebPrintJob(firstWebView)
            }else{
                //没有支付 跳转到支付页面
                findNavController().navigate(R.id.payFragment)
            }
        }
        handler = Handler(Looper.getMainLooper())

// 在 handler 中定义定时任务
        checkPageRunnable = object : Runnable {
            override fun run() {
                // canGoBack turns true only after the WebView has moved past its first page, so
                // the print button stays hidden on the start page and shows on any later one.
                if (firstWebView.canGoBack()) {
                    // 如果 firstWebView 可以回退，展示 printButton
                    printButton.visibility = View.VISIBLE
                } else {
                    // 如果 firstWebView 不能回退，隐藏 printButton
                    printButton.visibility = View.GONE
                }
                // 继续轮询
                handler.postDelayed(this, 100) // 每隔 100 毫秒检测一次
            }
        }

// 启动轮询任务
        handler.post(checkPageRunnable)

        return root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 处理物理返回键点击事件
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                // 如果有子页面，则将子页面回退
                if (firstWebView.canGoBack()) {
                    firstWebView.goBack()
                } else {
                    // 如果没有子页面，则向上传递返回事件
                    isEnabled = false
                    // The callback was disabled just before this call, so this back press skips it
                    // and reaches the activity's other handling instead of coming back here.
                    activity?.onBackPressed()
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops polling before the binding is cleared.
        handler.removeCallbacks(checkPageRunnable)
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // 在 HomeFragment 的 onStart 方法中调用 MainActivity 的隐藏方法
        (activity as MainActivity).hideBottomNavigationView()
        // onStart first hides the bottom bar, then shows it again when isShowing reports false.
        if (!(activity as MainActivity).isShowing()){
            //如果没有显示 显示底部栏
            (activity as MainActivity).showBottomNavigationView()
        }
    }
    /**
     * Hands the WebView's current content to the print framework. Attributes built with nothing
     * set leave the choices to the system print dialog.
     */
    private fun createWebPrintJob(webView: WebView) {
        val printManager = requireActivity().getSystemService(Context.PRINT_SERVICE) as PrintManager
        val printAdapter = webView.createPrintDocumentAdapter("Document")
        // The job name is the app name followed by " Document".
        val jobName = getString(R.string.app_name) + " Document"

        printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
    }
}
