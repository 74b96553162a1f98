/*
 * One stored trade row; TradeActivity turns each into a JSON object for syncing.
 */
package com.zenrivik.apos;

public class Trade {
    Integer trade_delg_id;
    Integer trade_id;
    String trade_name;
    String scanned_date;
    String delg_no;
    String created_at;
    String updated_at;
    String deleted_at;
    Integer trade_user_id;
}
