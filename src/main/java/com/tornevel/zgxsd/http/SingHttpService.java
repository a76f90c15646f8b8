/*
 * Posts the singing requests (rules, the paged accompaniment list and accompaniment search)
 * through HttpUtils, tagging replies 101, 100 and 17 for the Handler given to the constructor.
 */
package com.tornevel.zgxsd.http;

import android.os.Handler;

import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.http.RequestParams;

public class SingHttpService {
    private Handler mHandler;


    public SingHttpService(Handler handler) {
        this.mHandler = handler;
    }

    public void singRule(String uid){
        RequestParams params = Utils.getDefaultParams(uid);
        HttpUtils.post("/singRule", params, new ZgxsdJsonHttpResponseHandler(
                101,mHandler));
    }
    public void accompanyList(String uid, int page,int pageNum){
        RequestParams params = Utils.getPageParams(uid,page,pageNum);
        HttpUtils.post("/accompanyList", params, new ZgxsdJsonHttpResponseHandler(
                100,mHandler));
    }
    
    /**
     * songName and mode are sent as given, under the keys songname and mode, on top of the paged
     * uid parameters.
     */
    public void searchAccMusic(String uid,String songName,String mode,int page,int pageNum){
    	RequestParams params = Utils.getPageParams(uid, page, pageNum);
    	params.put("songname", songName);
    	params.put("mode", mode);
    	HttpUtils.post("/searchAccMusic", params, new ZgxsdJsonHttpResponseHandler(17, mHandler));
    }
    
}
