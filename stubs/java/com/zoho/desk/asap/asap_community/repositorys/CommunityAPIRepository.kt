/*
 * Stand-in for the Zoho Desk portal SDK's CommunityAPIRepository (com.zoho.desk.asap.asap_community.repositorys) with
 * its local data: the cached categories and users, and the category and topic tables, each a list of rows kept in
 * memory and changed by the filters its DAO methods take. One repository per application.
 */
package com.zoho.desk.asap.asap_community.repositorys

import android.content.Context
import com.google.gson.Gson
import com.zoho.desk.asap.api.response.ASAPUsers
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class CommunityAPIRepository private constructor(private val context: Context) {
    val gson = Gson()
    val gsonObj = Gson()
    var categories: ArrayList<CommunityCategoryEntity>? = ArrayList()
    var usersList: ASAPUsers? = null
    val localData = CommunityLocalData()

    companion object {
        private var instance: CommunityAPIRepository? = null

        @Synchronized
        fun getInstance(context: Context): CommunityAPIRepository {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: CommunityAPIRepository(app).also { instance = it }
        }
    }
}

class CommunityLocalData {
    val topics = ArrayList<TopicEntity>()
    private val categories = CategoryDao(topics)
    private val topicDao = TopicDao(topics)

    fun categoryDao() = categories
    fun topicDao() = topicDao
}

class CategoryDao(private val topics: List<TopicEntity>) {
    val rows = ArrayList<CommunityCategoryEntity>()

    fun getCategory(id: String): CommunityCategoryEntity? = rows.firstOrNull { it.id == id }

    fun updateCategory(category: CommunityCategoryEntity) {
        val index = rows.indexOfFirst { it.id == category.id }
        if (index >= 0) rows[index] = category
    }

    fun changeTopicsRemoteStatus(categoryId: String?, hasRemote: Boolean) {
        rows.filter { it.id == categoryId }.forEach { it.hasRemoteTopics = hasRemote }
    }

    fun changeCommentsRemoteStatus(topicId: String, hasRemote: Boolean) {
        topics.filter { it.id == topicId }.forEach { it.hasRemoteComments = hasRemote }
    }
}

class TopicDao(private val rows: ArrayList<TopicEntity>) {
    fun insertTopics(topics: ArrayList<TopicEntity>) {
        for (topic in topics) {
            rows.removeAll { it.id == topic.id }
            rows.add(topic)
        }
    }

    /**
     * Drops the topics a list showed: those of the category (any category when null) whose subject holds the search
     * text (any when blank). The sort order only orders a list, so it selects nothing.
     */
    fun clearTopics(categoryId: String?, searchQuery: String, sortOrder: String?) {
        rows.removeAll {
            (categoryId == null || it.categoryId == categoryId) &&
                (searchQuery.isBlank() || it.subject.orEmpty().contains(searchQuery, ignoreCase = true))
        }
    }

    fun changeFollowStatus(topicId: String?) {
        rows.filter { it.id == topicId }.forEach { it.following = !it.following }
    }

    fun changePollAnswerAsVoted(topicId: String) {
        rows.filter { it.id == topicId }.forEach { it.pollVoted = true }
    }
}
