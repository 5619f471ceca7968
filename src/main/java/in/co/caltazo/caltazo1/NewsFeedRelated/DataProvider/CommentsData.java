package in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider;

/**
 * Plain holder for one comment and the name and picture of the user who wrote it. The like count
 * is kept as the text that is shown.
 */
public class CommentsData {

    private String commentId;
    private String comment;
    private String likeCount;
    private String date;
    private String name;
    private String profilePic;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
