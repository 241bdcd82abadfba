/*
 * Builds the header bar of a web flow and acts as the passive view for a WebTrafficPresenter.
 * Clicks on the close, next and finish controls are forwarded to the presenter, and the presenter
 * drives everything else through the show, hide and set methods. The presenter must be assigned
 * before any click arrives. The other methods must run only after onCreateView, because they touch
 * lateinit views that throw until that method fills them. All text passed in is parsed as HTML,
 * and all sizes are given in dp and converted with DisplayUtils.
 */
package com.draratix.android.sdk.header

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.draratix.android.R
import com.draratix.android.sdk.utility.DisplayUtils

class WebTrafficHeaderFragment : Fragment(), WebTrafficHeaderView {
    lateinit var header: View
    lateinit var titleTextView: TextView
    lateinit var headerContainer: LinearLayout
    lateinit var closeButton: ImageView
    lateinit var nextButton: RelativeLayout
    lateinit var nextButtonText: TextView
    lateinit var nextButtonChevron: ImageView
    lateinit var finishButtonText: TextView
    lateinit var finishButtonChevron: ImageView
    lateinit var finishButton: RelativeLayout
    lateinit var countDownText: TextView
    lateinit var spinner: ProgressBar
    /**
     * Holds one line view per page, in the order setPageCount created them, so setPageCountState
     * can recolor a line by its position.
     */
    private val pageCountLines = arrayListOf<View>()
    lateinit var pageCountIndicator: LinearLayout

    /**
     * Assigned from outside the fragment; reading it before assignment throws.
     */
    override lateinit var presenter: WebTrafficPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // Passing false for attachToRoot makes inflate return the header itself and leaves
        // attaching it to the fragment machinery.
        header = inflater.inflate(R.layout.draratix_header, container, false)
        headerContainer = header.findViewById(R.id.draratix_header)
        titleTextView = header.findViewById(R.id.draratix_title)
        closeButton = header.findViewById(R.id.draratix_close_button)
        nextButton = header.findViewById(R.id.draratix_next_container)
        nextButtonText = header.findViewById(R.id.draratix_next)
        nextButtonChevron = header.findViewById(R.id.draratix_next_chevron)
        finishButtonText = header.findViewById(R.id.draratix_finish)
        finishButtonChevron = header.findViewById(R.id.draratix_finish_chevron)
        finishButton = header.findViewById(R.id.draratix_finish_container)
        countDownText = header.findViewById(R.id.draratix_countdown)
        finishButton.setOnClickListener {
            presenter.onFinishClicked()
        }
        closeButton.setOnClickListener {
            presenter.onCloseClicked()
        }
        nextButton.setOnClickListener {
            presenter.onNextClicked()
        }
        spinner = header.findViewById(R.id.draratix_progress_spinner)
        pageCountIndicator = header.findViewById(R.id.draratix_page_count)

        return header
    }

    override fun setBackgroundColor(color: Int) {
        headerContainer.setBackgroundColor(color)
    }

    override fun setCountDown(countDown: String) {
        countDownText.visibility = View.VISIBLE
        // From API 24 the overload with flags is used, and FROM_HTML_OPTION_USE_CSS_COLORS lets
        // inline CSS colors take effect; older releases use the deprecated one-argument form.
        countDownText.text = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(countDown, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            @Suppress("Deprecation")
            Html.fromHtml(countDown)
        }
    }

    override fun setMinHeight(minHeight: Int) {
        headerContainer.minimumHeight = DisplayUtils.dpToPx(minHeight, context)
    }

    override fun setPageCount(count: Int, color: Int) {
        pageCountIndicator.visibility = View.VISIBLE
        // Each call appends count new lines without clearing earlier ones, so two calls with 3
        // leave six lines. If activity is null, no line is created and pageCountLines stays
        // shorter than count.
        for (i in 0 until count) {
            activity?.let {
                // Inflating with a root attaches the line and returns the container itself, so the
                // following findViewById searches every line in the indicator.
                val view = it.layoutInflater.inflate(
                        R.layout.draratix_page_count_indicator, pageCountIndicator)
                val line = view.findViewById<View>(R.id.page_count_line)
                line.setBackgroundColor(color)
                // Renaming the id, for example to 0, 1 and 2 when count is 3, keeps the next
                // iteration's lookup from finding this line again. It then finds only the line
                // just inflated.
                line.id = i
                pageCountLines.add(line)
            }
        }
    }

    override fun setPageCountState(index: Int, color: Int) {
        // index must lie in 0 until pageCountLines.size, or the list throws
        // IndexOutOfBoundsException.
        pageCountLines[index].setBackgroundColor(color)
    }

    override fun setTitleText(text: String) {
        titleTextView.text = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            @Suppress("Deprecation")
            Html.fromHtml(text)
        }
    }

    override  fun showCloseButton(color: Int) {
        // Does nothing while the fragment has no activity; inside the block, resources are the
        // activity's.
        activity?.run {
            @Suppress("Deprecation")
            val closeButtonDrawable =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        resources.getDrawable(R.drawable.draratix_close_button, null)
                    } else {
                        resources.getDrawable(R.drawable.draratix_close_button)
                    }
            // mutate gives this drawable its own state, so the tint does not reach other users of
            // the same resource. SRC_IN keeps the icon's shape and replaces its color.
            closeButtonDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
            closeButton.setImageDrawable(closeButtonDrawable)
            closeButton.visibility = View.VISIBLE
        }
    }

    override fun showFinishButton(text: String, color: Int, chevronColor: Int,
            minHeight: Int, minWidth: Int) {
        finishButton.visibility = View.VISIBLE
        finishButtonText.text = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            @Suppress("Deprecation")
            Html.fromHtml(text)
        }
        // The background is mutated before tinting for the same reason as the close icon. The
        // minimum size comes from dp values converted to pixels.
        finishButton.background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
        finishButton.minimumWidth = DisplayUtils.dpToPx(minWidth, context)
        finishButton.minimumHeight = DisplayUtils.dpToPx(minHeight, context)
        finishButtonChevron.setColorFilter(chevronColor, PorterDuff.Mode.SRC_IN)
    }

    override fun showNextButton(text: String, color: Int, chevronColor: Int,
            minHeight: Int, minWidth: Int) {
        nextButton.visibility = View.VISIBLE
        nextButtonText.text = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            @Suppress("Deprecation")
            Html.fromHtml(text)
        }
        // Same tint-and-size steps as the finish button, applied to the next container.
        nextButton.background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
        nextButton.minimumHeight = DisplayUtils.dpToPx(minHeight, context)
        nextButton.minimumWidth = DisplayUtils.dpToPx(minWidth, context)
        nextButtonChevron.setColorFilter(chevronColor, PorterDuff.Mode.SRC_IN)
    }

    override fun hideCloseButton() {
        closeButton.visibility = View.GONE
    }

    override fun hideFinishButton() {
        finishButton.visibility = View.GONE
    }

    override fun hideNextButton() {
        nextButton.visibility = View.GONE
    }

    override fun hideCountDown() {
        countDownText.visibility = View.GONE
    }

    override fun hideProgressSpinner() {
        spinner.visibility = View.GONE
    }

    override fun hidePageCount() {
        // INVISIBLE keeps the indicator's space in the layout, whereas the other hide methods use
        // GONE and collapse it.
        pageCountIndicator.visibility = View.INVISIBLE
    }

    override fun showProgressSpinner() {
        spinner.visibility = View.VISIBLE
    }

    override fun showProgressSpinner(color: Int) {
        // The tint is applied before the spinner is shown.
        spinner.indeterminateDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
        spinner.visibility = View.VISIBLE
    }

    /**
     * Not part of the presenter-facing overrides. A disabled view ignores clicks, so
     * onCloseClicked is not reached until enableCloseButton runs.
     */
    fun disableCloseButton() {
        closeButton.isEnabled = false
    }

    fun enableCloseButton() {
        closeButton.isEnabled = true
    }
}
