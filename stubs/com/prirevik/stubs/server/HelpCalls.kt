// Stand-in for the shop's help calls (issue list and FAQs), answering from ShopServer's seeded state.
package com.prirevik.stubs.server

class Issue(val title: String = "", val childList: List<IssueChild> = listOf())

/** type: "normal", "inner_link", "out_link" or "web" (description is HTML). */
class IssueChild(val title: String? = null, val type: String = "normal", val description: String? = null)

class Faq(val faq_id: String = "", val question: String = "", val answer: String = "")

/** FAQs per page. */
const val FAQ_PAGE = 5

fun ShopServer.issueList() = ShopServer.Reply(data = mapOf("data" to state.issues))

/**
 * A page of FAQs. With a known faqId, the page that holds that question, from it on; page is the page
 * answered and pageSize the number of pages.
 */
fun ShopServer.allFaq(page: Int, faqId: String?): ShopServer.Reply {
    val at = state.faqs.indexOfFirst { it.faq_id == faqId }
    val answered = if (at >= 0) at / FAQ_PAGE + 1 else page
    val from = if (at >= 0) at else (answered - 1) * FAQ_PAGE
    val faqs = state.faqs.subList(from.coerceIn(0, state.faqs.size), (answered * FAQ_PAGE).coerceIn(0, state.faqs.size))
    val pages = (state.faqs.size + FAQ_PAGE - 1) / FAQ_PAGE
    return ShopServer.Reply(data = mapOf("faqs" to faqs, "page" to "$answered", "pageSize" to pages))
}
