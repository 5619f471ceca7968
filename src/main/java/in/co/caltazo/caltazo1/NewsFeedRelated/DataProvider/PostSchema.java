/*
 * Holds one feed post together with the id, name, email, picture and category of the user who
 * posted it. fromJson builds it from the server's post object. The post's own fields come from the
 * top level, and the poster's fields come from the nested "postedBy" object.
 */
package in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain holder for one post and the name, email, picture and category of the user who posted it.
 * Fields are set one by one through setters, or read from the server's JSON by fromJson.
 */
public class PostSchema {

    private String postid;
    /**
     * Copied from the post's "token" key as sent.
     */
    private String token;
    private String name;
    private String email;
    private String profileImg;
    /**
     * The poster's id, taken from postedBy's "_id"; postid is the post's own "_id".
     */
    private String userid;
    private String text;
    private String postImage;
    /**
     * Kept as the raw "createdAt" text, with no parsing.
     */
    private String postDate;
    /**
     * The poster's category, read from postedBy, not a property of the post.
     */
    private int category;
    /**
     * The counts are ints here, while CommentsData keeps its like count as text.
     */
    private int likeCount;
    private int commentCount;

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPostImage() {
        return postImage;
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /** Reads one post as the server sends it: AppLinkActivity's one post, FragmentTimeline's list. */
    public static PostSchema fromJson(JSONObject dataObject) throws JSONException {
        // getJSONObject throws when "postedBy" is absent or not an object, so fromJson fails as a
        // whole rather than returning a half-filled post.
        JSONObject postedBy=dataObject.getJSONObject("postedBy");

        PostSchema schema=new PostSchema();
        schema.setPostid(dataObject.getString("_id"));
        schema.setToken(dataObject.getString("token"));
        schema.setName(postedBy.getString("name"));
        schema.setEmail(postedBy.getString("email"));
        schema.setProfileImg(postedBy.getString("profilePic"));
        schema.setUserid(postedBy.getString("_id"));
        schema.setText(dataObject.getString("text"));
        schema.setPostImage(dataObject.getString("imageUrl"));
        // Category is read as an int from postedBy; a non-numeric value throws JSONException.
        schema.setCategory(postedBy.getInt("category"));
        schema.setLikeCount(dataObject.getInt("likeCount"));
        schema.setPostDate(dataObject.getString("createdAt"));
        // Every key is required. Any missing one throws, and the caller gets no PostSchema.
        schema.setCommentCount(dataObject.getInt("commentCount"));
        return schema;
    }
}
