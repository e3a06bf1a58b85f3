/*
 * Relays an accounts request result to onDownloaded along with its search key, and keeps the
 * repository's shared accounts list as a cache of the unfiltered first page.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.ASAPAccounts

import java.util.ArrayList

internal class AccountsDownloadCallback(private val pageIndex: Int,
                                        private val searchKey: String?,
                                        private val repository: TicketsRepository,
                                        private val onDownloaded: (ArrayList<ASAPAccount>, String?)->Unit) : ZDPortalCallback.AccountsCallback {
    override fun onAccountsDownloaded(accountsList: ASAPAccounts?) {
        // A null response or null data invokes nothing, so the caller gets no callback at all.
        if(accountsList != null) {
            accountsList.data?.let {
                if (pageIndex == 1 && (searchKey == null || searchKey.isBlank())) {
                    repository.accounts.addAll(it)
                }
                onDownloaded.invoke(it, searchKey)
            }
        }
    }

    override fun onException(e: ZDPortalException?) {
        // On error the shared cache is emptied, and that same list, now empty, is passed on.
        repository.accounts.clear()
        onDownloaded.invoke(repository.accounts, searchKey)
    }
}
