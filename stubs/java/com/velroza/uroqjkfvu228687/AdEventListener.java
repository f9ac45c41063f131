// Stand-in for the Airpush SDK's view event listener type (the SDK's core is not in the tree).
package com.velroza.uroqjkfvu228687;

interface AdEventListener {
}
