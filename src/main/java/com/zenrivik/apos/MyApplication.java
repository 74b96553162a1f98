/*
 * Process-wide state held in static fields: user profile, sync flags and counters, search filters,
 * feature switches and the shared bitmap caches. There is no instance state, so every screen reads
 * and writes the same values, and they last only as long as the process. geturl_new builds the API
 * base address from the beta settings.
 */
package com.zenrivik.apos;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Date;
import java.util.List;

public class MyApplication {

    public static String api_key="YOUR_API_KEY";
    public static boolean isOnline;

    public static Integer IsEvaluator;
    public static Integer Count=0;
    public static Integer UserId=0;
    public static String Name;
    public static String lastSyncDesc="";

    public static List<CatImageData> catImageDatas;
    /**
     * Both caches are created by MainActivity and measure their size in kilobytes.
     */
    public static  LruCache<String, Bitmap> catImagecache,Imagecache;
    public static List<TopicViewImageData> topicViewImglst;

    public static Integer show_beta;
    public static Integer is_beta_user=0;
    public static Integer isFirstSync=0;
    public static Integer scanner_date=0;

    public static String url_new="https://live.society.example/api/v1/";

    public static Date lastDateIC,lastDateFP,lastDateVT;

    /**
     * With is_beta_user 1 and show_beta 3, the result is url_new followed by "3/". Any other
     * is_beta_user value, including the default 0, gives url_new followed by "0/".
     */
    public static String geturl_new(){
        if(is_beta_user == 1){
            return url_new+show_beta+"/";
        }else{
            return url_new+"0/";
        }
    }

    public static String email=null;
    public static String mobile=null;
    public static String DOB=null;
    public static String membership_no=null;
    public static String address=null;
    public static String city=null;
    public static String pincode=null;
    public static String state=null;
    public static String country=null;
    public static String delegate_no=null;
    public static Integer TradeId=0;
    public static String TradeName="";

    public static String app_folder="EyeSociety";

    /**
     * Every feature switch starts enabled.
     */
    public static Boolean G_isICEnabled=true;
    public static Boolean G_isFPEnabled=true;
    public static Boolean G_isEPEnabled=true;
    public static Boolean G_isVTEnabled=true;
    public static Boolean G_isTopVTEnabled=true;
    public static Boolean G_isGPEnabled=true;
    public static Boolean G_isPPEnabled=true;

    public static String G_searchText="";
    /**
     * The hall, date and section filters start as "Any", and the display mode starts as "Hall".
     */
    public static String G_hall="Any";
    public static String G_date="Any";
    public static String G_section="Any";
    public static String G_show="Hall";

    public static String G_lastShown="Search";

    public static Integer G_lastSectionId=0;

    public static boolean isAgendaSync=false;
    public static boolean isTradeSync=true;
    public static boolean isAbstractsSync=false;
    public static boolean isFeedBackSync=false;
    public static boolean isQuerySync=false;
    public static boolean isAbstractsFeebackSync=false;
    public static boolean isEvalulationSync=false;

    /**
     * Each sync count and id pair starts at 0.
     */
    public static Integer syncICCount=0;
    public static Integer syncICId=0;
    public static Integer syncFPCount=0;
    public static Integer syncFPId=0;
    public static Integer syncVTCount=0;
    public static Integer syncVTId=0;
    public static Integer syncGPCount=0;
    public static Integer syncGPId=0;
    public static Integer syncKACount=0;
    public static Integer syncKAId=0;
    public static Integer syncKAICCount=0;
    public static Integer syncKAICId=0;

    public static Integer canEvaluateIC=0;
    public static Integer canEvaluateFP=0;
    public static Integer canEvaluateVT=0;

    public enum Abstracts_type {
        ListEvaluation, SyncEvaluation, SearchEAbstract, ListAgenda, ListProgramSheet
    }

}
