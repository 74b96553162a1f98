/*
 * Field-only holder for one query record; QueriesActivity lists these and passes QueryId on when
 * one is tapped.
 */
package com.zenrivik.apos;

public class Query {
    Integer QueryId;
    Integer AbsId;
    Integer UserId;
    Integer ReplyforId;
    Integer RepliedByUserId;
    String RepliedByUserName;
    String Queries;
    String created_at;
    String updated_at;
    String AbsNo;
    String AbsTitle;
    String AbsType;
    String UserName;
}
