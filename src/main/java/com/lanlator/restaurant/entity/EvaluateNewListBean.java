/*
 * One customer review with its author, date, three scores, text, pictures and the dishes it names.
 * The score getters turn a missing score into 0, so views always get a number. The text and the
 * dish list have setters, so a screen can change them on a loaded review.
 */
package com.lanlator.restaurant.entity;

import java.util.ArrayList;

/**
 * One customer review with its scores, pictures and dishes. The order id and the restaurant's
 * replies come from RestaurantReplyBean.
 */
public class EvaluateNewListBean extends RestaurantReplyBean {
    private String nickName;
    private String avatarUrl;
    private String memberLevelName;
    private String commentDate;
    /**
     * Integer, not int, so an absent score stays null in the field and becomes 0 only in the
     * getter.
     */
    private Integer commentScore;
    private Integer tasteScore;
    private Integer packagingScore;
    private String commentText;
    /**
     * No default here, so getCommPicList() and getCommentDishs() return null when unset, unlike
     * the scores.
     */
    private ArrayList<String> commPicList;
    private ArrayList<CommentDishsDTO> commentDishs;

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMemberLevelName() {
        return memberLevelName;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public Integer getCommentScore() {
        // Example: a review with only commentScore 4 reads 4 here and 0 from both getTasteScore()
        // and getPackagingScore().
        return commentScore == null ? 0 : commentScore;
    }

    public Integer getTasteScore() {
        return tasteScore == null ? 0 : tasteScore;
    }

    public Integer getPackagingScore() {
        return packagingScore == null ? 0 : packagingScore;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public ArrayList<String> getCommPicList() {
        return commPicList;
    }

    public ArrayList<CommentDishsDTO> getCommentDishs() {
        return commentDishs;
    }

    public void setCommentDishs(ArrayList<CommentDishsDTO> commentDishs) {
        this.commentDishs = commentDishs;
    }

    /**
     * A dish the review names.
     */
    public static class CommentDishsDTO {
        private String dishName;

        public String getDishName() {
            return dishName;
        }

        public void setDishName(String dishName) {
            this.dishName = dishName;
        }
    }
}
