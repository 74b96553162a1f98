/*
 * Plain holder for one news entry, filled field by field in NewsActivity.getNews.
 */
package com.zenrivik.apos;

public class NewsItem {
    Integer id;
    String dt, content, created_at, updated_at;
}
