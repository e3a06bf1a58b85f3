/*
 * Converts downloaded template details from a map into a Gson JsonObject by serializing to JSON
 * and parsing it back, then passes it to onSuccess. Nothing is cached, and exceptions are
 * forwarded unchanged.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

import java.util.HashMap

internal class TemplateDetailsCallback(private val repository: TicketsRepository,
                                       private val onSuccess: (JsonObject)->Unit,
                                       private val onError: (ZDPortalException)->Unit) : ZDPortalCallback.TemplatesDetailsCallback {
    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onTemplateDetailsDownloaded(templateDetails: HashMap<String, Any>?) {
        onSuccess.invoke(repository.gson.fromJson(repository.gson.toJson(templateDetails), JsonObject::class.java))
    }
}
