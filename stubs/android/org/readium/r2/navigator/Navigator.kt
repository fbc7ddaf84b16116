// Stand-in for the Readium Kotlin toolkit (org.readium.r2.navigator.Navigator), which is not served.
// The app calls none of its members.
package org.readium.r2.navigator

interface Navigator
