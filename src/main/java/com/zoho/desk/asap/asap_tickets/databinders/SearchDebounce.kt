/*
 * Waits 500 ms, then reads the current text from the shared SearchState and either clears the list
 * or starts a search with the trimmed text.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchDebounce(private val searchState: SearchState) {
    suspend fun runSearch() {
        delay(500)
        // The text is read after the delay, so input typed during the wait is what gets checked.
        val query = searchState.searchText
        // For example, " a " trims to one character and clears the list instead of searching.
        if (query.isNullOrBlank() || query.trim().length < 2) {
            searchState.isDebouncing = false
            CoroutineScope(Dispatchers.Main).launch {
                searchState.listUIHandler?.clearData()
            }
            return
        }

        searchState.listUIHandler?.search(searchState.searchText?.trim())
    }
}
