/*
 * Builds the screen for one web traffic ad from JSON text in the EXTRA_AD extra: a header fragment
 * above a WebView. The activity is the header's presenter, so next, finish and close clicks come
 * back here. Reports go through the static PresentationControllerImpl.current: completion on
 * finish, and closing when the activity is destroyed.
 */
package com.draratix.android.sdk.header

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.draratix.android.sdk.presentation.PresentationControllerImpl
import org.json.JSONObject

/** Shows a web traffic ad's pages one by one under the header; finish reports completion. */
class WebTrafficActivity : FragmentActivity(), WebTrafficPresenter {
    private lateinit var ad: JSONObject
    private lateinit var header: WebTrafficHeaderFragment
    private lateinit var webView: WebView
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must be present, or the !! throws NullPointerException; its title, countdown,
        // pages, next, finish and completion keys are read later, and a missing one throws
        // JSONException there.
        ad = JSONObject(intent.getStringExtra(EXTRA_AD)!!)
        val headerContainer = FrameLayout(this)
        // The generated id gives the fragment transaction a container to add the header to.
        headerContainer.id = View.generateViewId()
        webView = WebView(this)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(headerContainer)
        // The header row takes its wrapped height and the WebView takes the rest of the vertical
        // layout.
        layout.addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        setContentView(layout)
        header = WebTrafficHeaderFragment()
        // Set before the fragment is added, so the header's clicks have a target from the start.
        header.presenter = this
        supportFragmentManager.beginTransaction().add(headerContainer.id, header).commitNow()
    }

    /** The header's views exist from here on. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        header.setBackgroundColor(HEADER_COLOR)
        header.setMinHeight(56)
        header.setTitleText(ad.getString("title"))
        header.setCountDown(ad.getString("countdown"))
        header.setPageCount(ad.getJSONArray("pages").length(), Color.GRAY)
        header.showCloseButton(Color.WHITE)
        // Starts at page 0, the first entry of pages.
        showPage()
    }

    private fun showPage() {
        val pages = ad.getJSONArray("pages")
        // With three pages, pages 0 and 1 show the next button and page 2 hides it and shows
        // finish; a single page shows finish at once.
        header.setPageCountState(page, Color.WHITE)
        if (page < pages.length() - 1) {
            header.showNextButton(ad.getString("next"), NEXT_COLOR, Color.WHITE, 36, 96)
        } else {
            header.hideNextButton()
            header.showFinishButton(ad.getString("finish"), FINISH_COLOR, Color.WHITE, 36, 96)
        }
        // Each entry of pages is a URL string, loaded at the current index.
        webView.loadUrl(pages.getString(page))
    }

    override fun onNextClicked() {
        // Next is shown only while page is below the last index, so this step stays within the
        // array.
        page++
        showPage()
    }

    override fun onFinishClicked() {
        // With no current controller the completion is not reported, but the screen still closes.
        PresentationControllerImpl.current?.presentationDelegator?.reportCompletion(ad.getString("completion"))
        finish()
    }

    override fun onCloseClicked() = finish()

    override fun onDestroy() {
        super.onDestroy()
        // Runs however the screen ends, by close, finish or back, so the controller's showing
        // placement is cleared in each case.
        PresentationControllerImpl.current?.onAdClosed()
    }

    companion object {
        const val EXTRA_AD = "com.draratix.android.sdk.AD"
        /**
         * The ARGB literals exceed Int's range as Kotlin numbers, so they are written as Long and
         * converted with toInt.
         */
        private const val HEADER_COLOR = 0xFF212121.toInt()
        private const val NEXT_COLOR = 0xFF1565C0.toInt()
        private const val FINISH_COLOR = 0xFF2E7D32.toInt()
    }
}
