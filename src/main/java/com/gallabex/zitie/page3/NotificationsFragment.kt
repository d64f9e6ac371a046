/*
 * Shows a two-column grid of nine calligraphy copybook entries, then checks payment status on an
 * IO coroutine once the view exists. A server status of "payed" first stores "1" under the "payed"
 * key in SharePayed. Either way, the stored value then decides the payed field. The view binding
 * lives from onCreateView until onDestroyView. onStart asks the host MainActivity to show its
 * bottom navigation if it is hidden.
 */
package com.gallabex.zitie.page3

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallabex.muban.page3.NotificationAdapter
import com.gallabex.muban.page3.NotificationItem
import com.gallabex.zitie.MainActivity
import com.gallabex.zitie.R
import com.gallabex.zitie.SharePayed
import com.gallabex.zitie.databinding.FragmentNotificationsBinding
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

class NotificationsFragment : Fragment() {

    /**
     * Null outside the view's lifetime: set in onCreateView and cleared in onDestroyView.
     */
    private var _binding: FragmentNotificationsBinding? = null

    /**
     * Written from the background coroutine in onViewCreated: true only when the stored "payed"
     * value equals "1", false for null, blank or any other value.
     */
    var payed:Boolean=false;
    private lateinit var notificationsViewModel: NotificationsViewModel

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoping to this fragment keeps the same ViewModel across configuration changes for as
        // long as the fragment exists.
        notificationsViewModel =
            ViewModelProvider(this).get(NotificationsViewModel::class.java)

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentNotificationsBinding.inflate(inflater, container, false)

        val root: View = binding.root

        // 示例数据（你可以用网络请求、数据库、或本地资源）
        val imageList = listOf(
            NotificationItem(R.drawable.zitie1, "控笔练习"),
            NotificationItem(R.drawable.zitie2, "田英章楷书"),
            NotificationItem(R.drawable.zitie3, "田英章行书"),

            NotificationItem(R.drawable.zitie4, "张清平楷书"),
            NotificationItem(R.drawable.zitie5, "张清平行书"),
            NotificationItem(R.drawable.zitie6, "喻兵行楷"),

            NotificationItem(R.drawable.zitie7, "司马彦行书"),
            NotificationItem(R.drawable.zitie8, "汉仪瘦金体"),
            NotificationItem(R.drawable.zitie9, "杨任东竹石体")
        )

        val recyclerView = root.findViewById<RecyclerView>(R.id.recycler_notifications)
        // With 2 columns the nine items fill five rows, and the last row holds one item.
        recyclerView.layoutManager = GridLayoutManager(context, 2) // 2列布局

        recyclerView.adapter = NotificationAdapter(imageList,requireContext())

        // Tied to viewLifecycleOwner, so observation stops when the view is destroyed rather than
        // the fragment.
        notificationsViewModel.text.observe(viewLifecycleOwner) {

        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 在协程中运行网络请求
        CoroutineScope(Dispatchers.IO).launch {
            val client = OkHttpClient()

            val request = Request.Builder()
                .url("http://www.payment-check.example/panduanzhifu/zitie2.php?channel=huawei").build()

            try {
                // execute() blocks until the response arrives, which is why this runs on
                // Dispatchers.IO; use closes the response when the block ends.
                client.newCall(request).execute().use { response ->

                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val a =response.body?.string()
                    Log.d("aaa",a.toString())
                    // A body that is not JSON or has no "status" key throws JSONException, which
                    // is caught below and leaves payed unchanged.
                    val a1 = JSONObject(a).getString("status")

                        // Exact, case-sensitive match: "Payed" or "paid" fall to the else branch.
                        if (a1.equals("payed")) {

                            // Writes the flag before reading it back, so this branch's when sees
                            // the value just stored.
                            SharePayed.putString("payed","1",requireContext())
                            var b1= SharePayed.getString("payed",requireContext())
                            Log.d("aaa",b1.toString())
                            // Mapping: null or blank gives false, "1" gives true, anything else
                            // such as "0" gives false.
                            when {
                                b1.isNullOrBlank() -> {Log.d("aaa","没付费")
                                    payed=false
                                }
                                b1 == "1" -> {Log.d("aaa","付费了")
                                    payed=true
                                }
                                else -> {Log.d("aaa","没付费")
                                    payed=false
                                }
                            }

                            }
                        else
                        {  var b1= SharePayed.getString("payed",requireContext())
                            Log.d("aaa",b1.toString())
                            // Same mapping as above, applied to whatever an earlier "payed"
                            // response stored, so a past payment keeps payed true.
                            when {
                                b1.isNullOrBlank() -> {Log.d("aaa","没付费")
                                    payed=false
                                }
                                b1 == "1" -> {Log.d("aaa","付费了")
                                    payed=true
                                }
                                else -> {Log.d("aaa","没付费")
                                    payed=false
                                }
                            }}




                }}
            catch (e: IOException) {

            }catch (e:JSONException)
            {

            }

        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        val mainActivity = activity as MainActivity
        if (!mainActivity.isShowing()) {
            mainActivity.showBottomNavigationView() // 显示底部导航视图
        }
    }

}
