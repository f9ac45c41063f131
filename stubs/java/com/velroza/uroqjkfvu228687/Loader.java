// Stand-in for the Airpush SDK's loader thread (the SDK's core is not in the tree).
package com.velroza.uroqjkfvu228687;

abstract class Loader extends Thread {
}
