package com.torlatra.torrent.privacypolicy

import l.b.b.e.d
import l.b.b.e.e_2

val privacyModule: l.b.b.i.a = l.b.c.a.b {
    // The fragment and the view model are declared the same way: a constructor lambda, the Factory
    // kind, then registration.
    val fragmentDefinition = l.b.b.e.b<PrivacyPolicyFragment>(null, null, PrivacyPolicyFragment::class)
    fragmentDefinition.n { PrivacyPolicyFragment.newInstance() }
    fragmentDefinition.o(d.Factory)
    a(fragmentDefinition, e_2(false, false))

    val viewModelDefinition = l.b.b.e.b<PrivacyPolicyViewModel>(null, null, PrivacyPolicyViewModel::class)
    viewModelDefinition.n { PrivacyPolicyViewModel() }
    viewModelDefinition.o(d.Factory)
    a(viewModelDefinition, e_2(false, false))
    // marks the factory definition as a view model
    l.b.a.c.c.a.a(viewModelDefinition)
}
