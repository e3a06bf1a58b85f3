/*
 * Stand-in for the Zoho Desk portal SDK's community cache rows (com.zoho.desk.asap.asap_community.entities): a
 * category, a topic and a topic comment. Fields take the names of the response models' fields, so a Gson round trip
 * fills them.
 */
package com.zoho.desk.asap.asap_community.entities

class CommunityCategoryEntity {
    var id: String? = null
    var name: String? = null
    var following = false
    var followersCount = 0
    var hasRemoteTopics = false
}

class TopicEntity {
    var id: String? = null
    var categoryId: String? = null
    var subject: String? = null
    var status: String? = null
    var following = false
    var pollVoted = false
    var hasRemoteComments = false
}

class CommunityTopicCommentEntity {
    var id: String? = null
    var commentId: String? = null
    var content: String? = null
    var status: String? = null
}
