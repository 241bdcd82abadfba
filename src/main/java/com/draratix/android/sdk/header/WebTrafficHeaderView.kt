/*
 * Contract between the web traffic header and its presenter. The view takes its colours, labels,
 * buttons and page indicator from calls made on it, and reports close, next and finish clicks
 * through presenter.
 */
package com.draratix.android.sdk.header

interface WebTrafficHeaderView {
    var presenter: WebTrafficPresenter
    fun setBackgroundColor(color: Int)
    fun setCountDown(countDown: String)
    fun setMinHeight(minHeight: Int)
    fun setPageCount(count: Int, color: Int)
    /**
     * WebTrafficActivity passes a zero-based page index here.
     */
    fun setPageCountState(index: Int, color: Int)
    fun setTitleText(text: String)
    fun showCloseButton(color: Int)
    fun showFinishButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int)
    fun showNextButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int)
    fun hideCloseButton()
    fun hideFinishButton()
    fun hideNextButton()
    fun hideCountDown()
    fun hideProgressSpinner()
    fun hidePageCount()
    fun showProgressSpinner()
    fun showProgressSpinner(color: Int)
}

interface WebTrafficPresenter {
    fun onCloseClicked()
    fun onNextClicked()
    fun onFinishClicked()
}
