/*
 * Holds one comment with its id, title, content, status, creation time and approval value; data
 * lets the class also parse a response that wraps a list of comments.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class Comment {

    private List<Comment> data = new ArrayList<>();
    /**
     * All values are kept as the strings sent, so neither createdAt nor approved is parsed here.
     */
    private String id;
    private String title;
    private String content;
    private String status;
    private String createdAt;
    private String approved;

    /**
     * The only setter: status can be changed locally after parsing, while every other field keeps
     * what Gson filled in.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public List<Comment> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getApproved() {
        return approved;
    }
}
