/*
 * Loads a local HTML asset, chosen by the "canshu" argument, into a WebView and gives a close
 * button that hands a back press to the activity. With no arguments the WebView loads nothing.
 * onStart hides MainActivity's bottom navigation each time the fragment starts.
 */
package com.gallabex.zitie.page2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import com.gallabex.zitie.MainActivity
import com.gallabex.zitie.R

class YinsiFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_yinsi, container, false)
        // Without arguments the WebView stays blank, but the close button below still works.
        if (arguments != null){
            val document = arguments?.getString("canshu")
            val webView = view.findViewById<WebView>(R.id.third_webview)
            val webSettings = webView.settings
            // The argument is joined into the asset path, so "xieyi" loads xieyi.html under
            // android_asset/json, and a missing key gives "null.html".
            webSettings.allowFileAccess = true
            webSettings.allowContentAccess = true
            webSettings.javaScriptEnabled = true
    // 加载HTML文件
            webView.loadUrl("file:///android_asset/json/"+document+".html")
        }
        val closeButton: Button = view.findViewById(R.id.third_close_button)
        // Closes through the activity's back handling. It does nothing if the fragment is already
        // detached, since activity is then null.
        closeButton.setOnClickListener {
            // 关闭当前 Fragment，返回上一个 Fragment
            activity?.onBackPressed()
        }
        return view
    }
    /**
     * Hides the bottom bar on every start, including returns from another screen.
     */
    override fun onStart() {
        super.onStart()
        Log.d("mmm","onStart onStart")
        // 在 YinsiFragment 的 onStart 方法中调用 MainActivity 的隐藏方法
        (activity as MainActivity).hideBottomNavigationView()
    }
}
