/*
 * Starts MainActivity with its default intent through an Android compose rule and checks that the
 * first screen shows the app title text, with no shop server involved.
 */
package com.tornevo.qamobile

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun launchShowsSignIn() {
        rule.onNodeWithTag("com.tornevo.qamobile:id/app-title").assertTextEquals("TestverQA Mobile")
    }
}
