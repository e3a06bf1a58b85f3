/*
 * Exercises the community repository callbacks that write server results into its local cache.
 * Each test puts rows into repo.localData directly, invokes a callback as if a request had
 * returned, and then reads the same objects back. The tests cover the remote-data flags set after
 * new topics and comments, follow and vote counters, edits to the cached user list, and the paging
 * and error rules for topic lists.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUsers
import com.zoho.desk.asap.api.response.CommunityTopic
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommunityCacheTest {
    private val repo = CommunityAPIRepository.getInstance(RuntimeEnvironment.getApplication())
    /**
     * A live reference to the cached topic list: adding to it seeds the cache, and later reads see
     * what the callbacks wrote.
     */
    private val topics = repo.localData.topics
    private inline fun <reified T> json(text: String): T = Gson().fromJson(text, T::class.java)
    private fun topic(id: String) = TopicEntity().apply { this.id = id; categoryId = "c1"; subject = "Lost save $id" }
    /**
     * Category "c1" with 10 followers is added to the category DAO rows, so callbacks that look up
     * "c1" change this same object.
     */
    private fun category() = CommunityCategoryEntity().apply { id = "c1"; followersCount = 10 }.also { repo.localData.categoryDao().rows += it }

    @Test
    fun addedTopicAndCommentMarkTheCacheStale() {
        val category = category()
        // A topic still awaiting approval leaves hasRemoteTopics false; only the published topic
        // sets it to true.
        AddTopicCallback(repo, {}, {}).onTopicAdded(json<CommunityTopic>("{id:'t1',categoryId:'c1',status:'AWAITINGAPPROVAL'}"))
        assertFalse(category.hasRemoteTopics)
        AddTopicCallback(repo, {}, {}).onTopicAdded(json<CommunityTopic>("{id:'t1',categoryId:'c1',status:'PUBLISHED'}"))
        assertTrue(category.hasRemoteTopics)

        topics += topic("t1")
        var added: CommunityTopicCommentEntity? = null
        AddTopicCommentCallback(repo, "t1", "parent", { added = it }, {})
            .onTopicCommentAdded(json<CommunityTopicComment>("{id:'m1',content:'same here',status:'PUBLISHED'}"))
        // The saved comment takes its id and content from the response and its commentId from the
        // parent id given to the callback.
        assertEquals(listOf("m1", "parent", "same here"), added!!.run { listOf(id, commentId, content) })
        assertTrue(topics[0].hasRemoteComments)
    }

    @Test
    fun followAndVoteChangeTheCachedRows() {
        val category = category()
        // The boolean is the state before the call: false follows, raising followersCount from 10
        // to 11, and true unfollows, bringing it back to 10.
        CategoryFollowCallback(repo, "c1", {}, false, {}).onFollowSuccess()
        assertEquals(true to 11, category.following to category.followersCount)
        CategoryFollowCallback(repo, "c1", {}, true, {}).onFollowSuccess()
        assertEquals(false to 10, category.following to category.followersCount)

        topics += topic("t1")
        TopicFollowCallback({}, repo, "t1", {}).onFollowSuccess()
        VoteTopicCallback({}, repo, "t1", {}).onTopicVoted()
        assertTrue(topics[0].following && topics[0].pollVoted)

        repo.usersList = json<ASAPUsers>("{data:[{id:'u1'},{id:'u2'}]}")
        // With false the user is dropped from usersList and with true it is appended, so u1
        // leaves, u3 is added and u2, u3 remain.
        UserFollowCallback({}, repo, {}, false, "u1").onFollowSuccess()
        UserFollowCallback({}, repo, {}, true, "u3").onFollowSuccess()
        assertEquals(listOf("u2", "u3"), repo.usersList!!.data.map { it.id })
    }

    @Test
    fun topicsPagesFollowTheCacheRules() {
        val errors = ArrayList<Int>()
        var hasMore = false
        // Builds a cache callback for category "c1"; with the trailing 2, a first page of two
        // topics reports hasMore as true.
        fun callback(page: Int, cache: Boolean?) = TopicsCacheCallback(repo, cache, page, "c1", "", null, { _, more, _ -> hasMore = more }, 2) { errors += it.errorCode }
        fun list(vararg ids: String) = json<DeskTopicsList>("{data:[" + ids.joinToString { "{id:'$it',categoryId:'c1'}" } + "]}")
        topics += topic("old")
        // A first page with cache set to true replaces the cached topics, so "old" is dropped.
        callback(1, true).onCommunityTopicsDownloaded(list("t1", "t2"))
        assertTrue(hasMore)
        // Page 2 with cache true appends t3, while cache null and the plain TopicsPageCallback
        // leave the cache alone, which leaves t1, t2, t3.
        callback(2, true).onCommunityTopicsDownloaded(list("t3"))
        callback(2, null).onCommunityTopicsDownloaded(list("t4"))
        TopicsPageCallback({ _, _, _ -> }, repo, 2) { errors += it.errorCode }.onCommunityTopicsDownloaded(list("t5"))
        assertEquals(listOf("t1", "t2", "t3"), topics.map { it.id })
        // Error 101 keeps the cached rows, but 500 on a first page clears them; both codes still
        // reach the error callback.
        callback(1, true).onException(ZDPortalException(101, "offline"))
        assertEquals(3, topics.size)
        callback(1, true).onException(ZDPortalException(500, "server"))
        assertTrue(topics.isEmpty())
        // An empty list is reported as error 104 by both callback kinds.
        callback(1, true).onCommunityTopicsDownloaded(list())
        TopicsPageCallback({ _, _, _ -> }, repo, 2) { errors += it.errorCode }.onCommunityTopicsDownloaded(list())
        assertEquals(listOf(101, 500, 104, 104), errors)
    }
}
