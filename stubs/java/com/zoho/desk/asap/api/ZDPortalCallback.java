/*
 * Stand-in for the Zoho Desk portal SDK's ZDPortalCallback (com.zoho.desk.asap.api): the callbacks its calls answer
 * through. Each nested callback also hears onException.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.response.ASAPAccounts;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.ASAPGameAchievement;
import com.zoho.desk.asap.api.response.CommunityCategory;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.response.Layouts;
import com.zoho.desk.asap.api.response.ProductsList;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.api.response.TicketConversation;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.response.TicketsList;

import java.util.HashMap;
import java.util.List;

public interface ZDPortalCallback {
    void onException(ZDPortalException exception);

    interface UploadAttachmentCallback extends ZDPortalCallback {
        void attachProgress(float progress);
        void onAttachmentUploaded(ASAPAttachmentUploadResponse response);
    }

    interface TicketCommentCallback extends ZDPortalCallback {
        void onTicketComment(TicketComment comment);
    }

    interface CreateTicketCallback extends ZDPortalCallback {
        void onTicketCreated(Ticket ticket);
    }

    interface SetUserCallback extends ZDPortalCallback {
        void onUserSetSuccess();
    }

    interface AccountsCallback extends ZDPortalCallback {
        void onAccountsDownloaded(ASAPAccounts accounts);
    }

    interface CommentDeleteCallback extends ZDPortalCallback {
        void onCommentDeleted();
    }

    interface TicketConversationCallback extends ZDPortalCallback {
        void onConversationDownloaded(TicketConversation conversation);
    }

    interface LayoutsCallback extends ZDPortalCallback {
        void onLayoutsDownloaded(Layouts layouts);
    }

    interface ProductsCallback extends ZDPortalCallback {
        void onProductsDownloaded(ProductsList products);
    }

    interface TemplatesDetailsCallback extends ZDPortalCallback {
        void onTemplateDetailsDownloaded(HashMap<String, Object> templateDetails);
    }

    interface ThreadDetailsCallback extends ZDPortalCallback {
        void onThreadDetailsCallback(TicketThread thread);
    }

    interface TicketDetailsCallback extends ZDPortalCallback {
        void onTicketDetailsCallback(Ticket ticket);
    }

    interface TicketsCallback extends ZDPortalCallback {
        void onTicketsListDownloaded(TicketsList tickets);
    }

    interface CommunityAddTopicCallback extends ZDPortalCallback {
        void onTopicAdded(CommunityTopic topic);
    }

    interface CommunityAddCommentCallback extends ZDPortalCallback {
        void onTopicCommentAdded(CommunityTopicComment comment);
    }

    interface CommunityCategoryCallback extends ZDPortalCallback {
        void onCommunityCategoryDownloaded(CommunityCategory category);
    }

    interface CommunityFollowCallback extends ZDPortalCallback {
        void onFollowSuccess();
    }

    interface CommunityTopicCommentsCallback extends ZDPortalCallback {
        void onCommunityTopicCommentsDownloaded(List<CommunityTopicComment> comments);
    }

    interface CommunityTopicsCallback extends ZDPortalCallback {
        void onCommunityTopicsDownloaded(DeskTopicsList topics);
    }

    interface CommunityUpdateCommentCallback extends ZDPortalCallback {
        void onTopicCommentUpdated(CommunityTopicComment comment);
    }

    interface CommunityVoteTopicCallback extends ZDPortalCallback {
        void onTopicVoted();
    }

    interface UserGameAchievementsCallback extends ZDPortalCallback {
        void onUserGameAchievementsDownloaded(ASAPGameAchievement achievement);
    }
}
