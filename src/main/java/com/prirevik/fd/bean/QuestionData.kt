/*
 * Holds one page of FAQs and each question, and builds a question's shown answer. refreshData
 * parses the HTML answer, swaps each link for a clickable span and stores the result in
 * answerText, which holders of the question read.
 */
package com.prirevik.fd.bean

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.databinding.ObservableBoolean
import com.prirevik.fd.kotlin.module.faqs.FAQLinkSpanViewModel

/**
 * One page of FAQs: page is the page answered, pageSize the number of pages.
 */
class FAQAllData {
    var faqs: List<QuestionData>? = null
    var page: String? = null
    var pageSize: Int = 0
}

/**
 * One FAQ: the question and its answer (HTML, may hold links), open while isNowSelected.
 */
class QuestionData {
    var faq_id: String? = null
    var question: String? = null
    var answer: String? = null

    /** The answer as shown, made by refreshData. */
    @Transient
    var answerText: CharSequence? = null

    @Transient
    val isNowSelected = ObservableBoolean(false)

    /**
     * Reads the observable's current value; it is not itself observable.
     */
    val isSelected: Boolean
        get() = isNowSelected.get()
}

/**
 * Sets the question's shown answer: its HTML with every link made a span whose tap opens the link
 * through vm.function, kept there to run again after a login.
 */
fun refreshData(question: QuestionData, vm: FAQLinkSpanViewModel?) {
    // A null answer becomes an empty text; the builder is mutable so the spans can be swapped.
    val text = SpannableStringBuilder(HtmlCompat.fromHtml(question.answer ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
    text.getSpans(0, text.length, URLSpan::class.java).forEach { link ->
        val start = text.getSpanStart(link)
        val end = text.getSpanEnd(link)
        text.removeSpan(link)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // A tap stores the open-link action in vm.function before running it, so vm can
                // run it again later; with no vm, nothing opens.
                vm?.function = { activity, _ -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url))) }
                vm?.function?.invoke(widget.context as Activity, false)
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    question.answerText = text
}
