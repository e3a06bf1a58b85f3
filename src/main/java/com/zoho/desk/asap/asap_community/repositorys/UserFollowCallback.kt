/*
 * After a follow or unfollow call for a user succeeds, edits the repository's in-memory user list,
 * if one exists, and then notifies the caller. Errors pass through unchanged.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser

internal class UserFollowCallback(private val onError: (error: ZDPortalException?) -> Unit, private val repository: CommunityAPIRepository, private val onSuccess: () -> Unit, private val unfollow: Boolean, private val userId: String) : ZDPortalCallback.CommunityFollowCallback {
    override fun onException(exception: ZDPortalException?) {
        onError.invoke(exception)
    }

    override fun onFollowSuccess() {
        repository.usersList?.data?.also { list ->
            if (!unfollow) {
                // When unfollow is false, the entry with a matching id is removed. If none
                // matches, find returns null and the list stays as it is.
                list.remove(
                    list.find {
                        it.id == userId
                    }
                )
            } else {
                // Otherwise a new ASAPUser that carries only the id is appended.
                val asapUser =
                    ASAPUser()
                asapUser.id = userId
                list.add(
                    asapUser
                )
            }
        }
        onSuccess()
    }

}
