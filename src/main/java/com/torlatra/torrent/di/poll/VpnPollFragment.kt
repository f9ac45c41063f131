/*
 * Fragment that shows a web form in a WebView. Once the view exists, it turns on JavaScript and
 * DOM storage, then loads the form address held in a private field. The companion factory gives it
 * an empty argument bundle.
 */
package com.torlatra.torrent.di.poll

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.base.ToolbarFragment
import kotlinx.android.synthetic.main.fragment_vpn_poll.*

class VpnPollFragment : ToolbarFragment(R.layout.fragment_vpn_poll) {

    companion object {

        @JvmStatic
        fun newInstance() = VpnPollFragment().withArguments { }
    }

    private val url = "https://docs.google.com/forms/d/e/FORM_ID/viewform"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Settings are applied before loadUrl so that scripts and storage already work when the
        // page first loads.
        web_view.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        web_view.loadUrl(url)
    }
}
