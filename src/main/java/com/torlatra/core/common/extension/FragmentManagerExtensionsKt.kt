/*
 * Removes fragments through transactions. transact runs a caller's lambda on a fresh transaction,
 * commits it synchronously and returns the lambda's result.
 */
package com.torlatra.core.common.extension

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun FragmentManager.clearFragments()
{
    transact {
        for (fragment in fragments) {
            it.remove(fragment)
        }
    }
}

fun FragmentManager.removeFragment(fragment: Fragment?)
{
    if (fragment != null)
    {
        // Uses commit, so unlike clearFragments the removal runs later on the main thread, not
        // before this returns.
        beginTransaction().remove(fragment).commit()
    }
}

fun <R> FragmentManager.transact(transaction: (FragmentTransaction) -> R): R {
    val fragmentTransaction = beginTransaction()
    val result = transaction(fragmentTransaction)
    fragmentTransaction.commitNow()
    return result
}
