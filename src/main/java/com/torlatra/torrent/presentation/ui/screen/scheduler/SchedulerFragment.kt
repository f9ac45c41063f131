/*
 * Shows the scheduler screen layout and, once its view exists, only calls init on the toolbar view
 * from that layout.
 */
package com.torlatra.torrent.presentation.ui.screen.scheduler

import android.os.Bundle
import android.view.View
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.base.ToolbarFragment
import kotlinx.android.synthetic.main.fragment_scheduler.*

class SchedulerFragment : ToolbarFragment(R.layout.fragment_scheduler) {

    companion object {

        /**
         * Creates a fresh fragment with no arguments; the scheduler Koin module registers this as
         * a factory.
         */
        fun newInstance() = SchedulerFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar.init()
    }
}
