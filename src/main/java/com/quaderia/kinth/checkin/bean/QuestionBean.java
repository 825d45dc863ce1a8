/*
 * Models the question-list response: a status code, a message and a list of questions, each of
 * which pairs a type with its display text. The nested Question class holds one entry, and the
 * outer toString nests the list's own output so the whole response logs on one line.
 */
package com.quaderia.kinth.checkin.bean;

import java.util.List;

/**
 * 问题列表接口的返回结果
 */
public class QuestionBean {

    private int error;
    private String message;
    /**
     * Stays null until the setter is called, so code that iterates it must check for null first;
     * an empty list and a missing list are different states.
     */
    private List<Question> questions;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    @Override
    public String toString() {
        // The list's toString calls each Question's toString in turn, giving entries such as
        // Question{type='x', description='y'} inside square brackets.
        return "QuestionBean{" +
                "error=" + error +
                ", message='" + message + '\'' +
                ", questions=" + questions +
                '}';
    }

    /**
     * 单个问题：type 为提交时使用的类型，description 为显示的文字
     */
    public static class Question {
        /**
         * type is the value to pass as the type argument of HttpUtil.QuestionCommit; description
         * is only for showing to the user.
         */
        private String type;
        private String description;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return "Question{" +
                    "type='" + type + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}
