/*
 * Wraps an error handler as a function object that forwards each exception to it unchanged.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalException

internal class ExceptionForwarder(private val onError: (error: ZDPortalException) -> Unit) :
    (ZDPortalException) -> Unit {

    override fun invoke(error: ZDPortalException) {
        onError(error)
    }
}
