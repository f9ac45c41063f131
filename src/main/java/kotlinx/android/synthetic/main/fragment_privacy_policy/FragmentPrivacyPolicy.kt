package kotlinx.android.synthetic.main.fragment_privacy_policy

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/fragment_privacy_policy.xml in the fragment's view, looked up by id;
// null while the fragment has no view or when the layout has no such id.
val Fragment.btnAcceptPrivacyPolicy get() = ViewLookup.find<View>(this, R.id.btnAcceptPrivacyPolicy)
val Fragment.btnCloseApp get() = ViewLookup.find<View>(this, R.id.btnCloseApp)
val Fragment.link_to_privacy_policy
    get() = ViewLookup.find<TextView>(this, R.id.link_to_privacy_policy)
val Fragment.privacy_policy_checkbox
    get() = ViewLookup.find<CompoundButton>(this, R.id.privacy_policy_checkbox)
val Fragment.privacy_policy_copyrightCheckbox
    get() = ViewLookup.find<CompoundButton>(this, R.id.privacy_policy_copyrightCheckbox)
