/*
 * Drives the practice screens through deep links and the More list, checking each page's behaviour
 * end to end on Robolectric. The tests cover navigation, gestures, a long lazy list, form
 * validation, dialogs, a loader timed on a paused clock, camera permission answers, the WebView's
 * URL and the crash screen. Most steps wait on a tagged node's text before the next action,
 * because UI updates land asynchronously. ExitTrap, at the end of the file, lets the crash test
 * observe System.exit as a returned status instead of the JVM stopping.
 */
package com.tornevo.qamobile

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PracticeJobsTest : AppTest() {

    /**
     * Maps each practice key, used in the more-<key> tag, to the title its screen must show.
     */
    private val pages = mapOf("list" to "Long list · sticky", "forms" to "Forms · assert-text",
        "permissions" to "Permission prompts", "webview" to "WebView page", "crash" to "Crash and ANR",
        "dialogs" to "Dialogs and toasts", "gestures" to "Gesture maze")

    @Test fun practiceIndexOpensEachPageAndBackReturns() {
        // Starts signed out; the practice index is opened from the sign-in screen.
        launch(); click("open-practice")
        waitForText("screen-title", "Practice screens")
        pages.forEach { (key, title) ->
            click("more-$key"); waitForText("screen-title", title)
            click("nav-back"); waitForText("screen-title", "Practice screens")
        }
        // Back from the index returns to the sign-in screen, seen by its app-title. An unknown key
        // in a deep link then falls back to the index.
        Espresso.pressBack(); waitFor("app-title")
        launch("testverqa://practice/nope"); waitForText("screen-title", "Practice screens")
    }

    @Test fun gesturesTapDoubleLongSwipeAndDrag() {
        launch("testverqa://practice/gestures")
        // Two separate taps are counted one by one, giving "Taps: 2".
        click("tap-target"); click("tap-target")
        waitForText("tap-count", "Taps: 2")
        node("double-tap-target").performTouchInput { doubleClick() }
        waitForText("double-tap-count", "Double taps: 1")
        node("long-press-target").performTouchInput { longClick() }
        waitForText("long-press-status", "Long press detected")
        node("swipe-card").performTouchInput { swipeLeft() }
        waitForText("swipe-status", "Swiped left")
        node("swipe-card").performTouchInput { swipeRight() }
        waitForText("swipe-status", "Swiped right")
        // 80 px or less is no swipe.
        node("swipe-card").performTouchInput { swipe(center, center + Offset(60f, 0f)) }
        // The 60 px drag leaves the status at its initial text.
        waitForText("swipe-status", "Not swiped yet")

        // Both bounds are taken before any drag, so source records the rest position that the last
        // check compares against.
        val zone = node("drop-zone").fetchSemanticsNode().boundsInRoot
        val source = node("drag-source").fetchSemanticsNode().boundsInRoot
        // The difference between the centres moves the source's centre onto the zone's centre over
        // 500 ms.
        node("drag-source").performTouchInput { swipe(center, center + (zone.center - source.center), 500) }
        waitForText("drop-status", "Dropped in zone")
        // Within 2 px counts as centred, leaving room for layout rounding.
        until("source centred in the zone") { node("drag-source").fetchSemanticsNode().boundsInRoot.center.let { (it - zone.center).getDistance() < 2f } }
        // A 300 px drag upward takes the source out of the zone; the status resets and the source
        // must settle back at its original bounds.
        node("drag-source").performTouchInput { swipe(center, center - Offset(0f, 300f), 500) }
        waitForText("drop-status", "Drop it back in the zone with the green box")
        until("source back at rest") { node("drag-source").fetchSemanticsNode().boundsInRoot == source }
    }

    @Test fun longListPicksRows() {
        launch("testverqa://practice/list")
        assertEquals("Tap a row", text("list-picked"))
        click("list-item-3"); waitForText("list-picked", "Item 3")
        // Row 200 is off-screen in a lazy list and not composed yet, so it is scrolled into view
        // by matcher before click can find it.
        node("long-list").performScrollToNode(hasTestTag(ID + "list-item-200"))
        click("list-item-200"); waitForText("list-picked", "Item 200")
    }

    @Test fun formsValidateThenSummarise() {
        launch("testverqa://practice/forms")
        // Submitting with only a malformed email must show all three errors together and no
        // result.
        type("form-email", "not-an-email")
        click("form-submit")
        // The name and email errors are part of their fields' joined text, so contains is used
        // instead of equality.
        assertTrue(text("form-name").contains("Name is required"))
        assertTrue(text("form-email").contains("Enter a valid email"))
        assertEquals("You must accept", text("form-error-terms"))
        assertFalse(exists("form-result"))

        type("form-name", "Ann")
        type("form-email", "@x.io")
        click("form-terms"); click("form-newsletter")
        click("form-country"); rule.onNodeWithText("UA").performClick()
        click("form-plan-team")
        // SetProgress sets the slider straight to 7 without a touch drag.
        node("form-slider").performSemanticsAction(SemanticsActions.SetProgress) { it(7f) }
        waitForText("form-slider-value", "Seats: 7")
        click("form-date")
        // Picks day 15 by a clickable node whose text contains " 15, ". The summary pattern below
        // accepts day 14 or 15 in any year and month.
        rule.onNode(hasText(" 15, ", substring = true) and hasClickAction()).performClick()
        rule.onNodeWithText("OK").performClick()
        click("form-submit")
        until("summary") {
            exists("form-result") && text("form-result").matches(
                Regex("Submitted: Ann, UA, \\d{4}-\\d{2}-1[45], newsletter=true, plan=team, seats=7"))
        }
    }

    @Test fun dialogsAlertSheetSnackbarToastLoaderAndShare() {
        launch("testverqa://practice/dialogs")
        // Each way of closing the alert writes its own result: OK gives Confirmed, Cancel gives
        // Cancelled and back gives Dismissed.
        click("btn-open-alert"); click("alert-ok"); waitForText("dialog-result", "Confirmed")
        click("btn-open-alert"); click("alert-cancel"); waitForText("dialog-result", "Cancelled")
        // Waiting for the alert first makes sure back closes the dialog instead of leaving the
        // screen.
        click("btn-open-alert"); waitFor("alert-ok"); Espresso.pressBack(); waitForText("dialog-result", "Dismissed")
        click("btn-open-sheet"); click("sheet-option-message"); waitForText("dialog-result", "Shared to Message")
        // Exactly one "Item archived" node is required, so a duplicate snackbar would fail the
        // wait.
        click("btn-snackbar"); until("snackbar") { rule.onAllNodesWithText("Item archived").fetchSemanticsNodes().size == 1 }
        rule.onNodeWithText("Undo").performClick()
        until("snackbar gone") { rule.onAllNodesWithText("Item archived").fetchSemanticsNodes().isEmpty() }
        // Toasts are outside the Compose tree, so Robolectric's ShadowToast supplies the latest
        // toast's text.
        click("btn-toast"); assertEquals("This is a toast", ShadowToast.getTextOfLatestToast())
        // With auto-advance off the loader's timing is stepped by hand: 100 ms to see it, then
        // 3000 ms more for it to finish.
        rule.mainClock.autoAdvance = false
        click("show-loader"); rule.mainClock.advanceTimeBy(100); waitFor("loader")
        rule.mainClock.advanceTimeBy(3000); waitFor("loader-done")
        assertFalse(exists("loader"))
        rule.mainClock.autoAdvance = true
        click("btn-share"); click("share-option-copy-link"); waitForText("dialog-result", "Shared via Copy link")
        until("share sheet closed") { !exists("share-sheet") }
    }

    @Test fun permissionsDeniedThenGranted() {
        val scenario = launch("testverqa://practice/permissions")
        waitForText("permission-status", "Camera permission: not asked yet")
        // Answers the activity's last permission request directly through
        // onRequestPermissionsResult, after checking that the request was for the camera.
        fun answer(result: Int) = scenario.onActivity { a ->
            val request = shadowOf(a).lastRequestedPermission
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0])
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        }
        click("request-camera"); answer(PackageManager.PERMISSION_DENIED)
        waitForText("permission-status", "Camera permission: denied")
        // Granted: the launcher answers true without a prompt.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        click("request-camera")
        waitForText("permission-status", "Camera permission: granted")
    }

    @Test fun webViewLoadsTheShopSitePage() {
        val scenario = launch("testverqa://practice/webview")
        waitForText("screen-title", "WebView page")
        // Searches depth-first from the decor view and returns the first WebView it finds.
        scenario.onActivity { a ->
            fun find(v: View): WebView? = v as? WebView
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            // Robolectric records the last URL the WebView was asked to load, which must be the
            // stub server's /login-lab/ page.
            assertEquals(ShopServer.url + "/login-lab/", shadowOf(find(a.window.decorView)!!).lastLoadedUrl)
        }
    }

    @Test fun crashCancelKeepsAppConfirmEndsProcess() {
        launch("testverqa://practice/crash")
        click("crash-app"); waitFor("crash-dialog")
        click("cancel-crash"); until("dialog closed") { !exists("crash-dialog") }
        assertTrue(exists("crash-app"))
        click("crash-app")
        // The confirm click runs inside catchExit, so the process exit is caught and its status,
        // 1, is returned to the test.
        val exit = ExitTrap.catchExit { node("confirm-crash").performClick(); rule.waitForIdle() }
        assertEquals(1, exit)
    }
}

/** Turns System.exit into an exception for one call, so the test JVM keeps running. */
object ExitTrap {
    /**
     * Carries the exit status out of checkExit as the exception it throws.
     */
    class Exit(val status: Int) : SecurityException()

    @Suppress("DEPRECATION", "removal")
    fun catchExit(block: () -> Unit): Int? {
        /**
         * The previous manager is restored in finally, so the trap covers only this block.
         */
        val before = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Both checkPermission overloads allow everything, so exit is the only operation the
            // manager stops.
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkPermission(perm: java.security.Permission, context: Any?) {}
            override fun checkExit(status: Int) { throw Exit(status) }
        })
        /**
         * The Exit may reach here wrapped in another exception, so the whole cause chain is
         * searched. Any other throwable is rethrown, and a block that completes returns null.
         */
        return try { block(); null } catch (e: Throwable) {
            generateSequence(e) { it.cause }.filterIsInstance<Exit>().firstOrNull()?.status ?: throw e
        } finally { System.setSecurityManager(before) }
    }
}
