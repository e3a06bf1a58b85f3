/*
 * After a follow or unfollow call on a category succeeds, updates the cached category's follow
 * flag and follower count, then notifies the caller. Errors pass straight through.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

internal class CategoryFollowCallback(private val repository: CommunityAPIRepository, private val categoryId: String, private val onSuccess: () -> Unit, private val unfollow: Boolean, private val onError: (error: ZDPortalException) -> Unit) : ZDPortalCallback.CommunityFollowCallback {
    override fun onException(exception: ZDPortalException) {
        onError.invoke(exception)
    }

    override fun onFollowSuccess() {
        // If the category is not cached, nothing is stored, but onSuccess still runs.
        repository.localData.categoryDao().getCategory(categoryId)?.also { category ->
            category.following = !unfollow
            // Example: 10 followers become 11 on follow and 9 on unfollow.
            category.followersCount = if (!unfollow) category.followersCount + 1 else category.followersCount - 1

            repository.localData.categoryDao().updateCategory(category)
        }

        onSuccess()
    }
}
