/*
 * Exposes the upload SDK through one shared instance, built from the first non-null Application
 * and wrapping a MkxApp whose api, settings and upload queue do the work. Authentication, card
 * queries and image fetches go to the api with callbacks that carry this server. The settings
 * methods change the shared settings and save them at once, and isAuth reads only the stored
 * token.
 */
package cn.meldetro.uploadSdk;

import android.app.Application;
import android.text.TextUtils;

import cn.meldetro.mix.AuthCallback;
import cn.meldetro.mix.MkxApp;
import cn.meldetro.mix.SdkSettings;
import cn.meldetro.mix.TimeCardsCallback;
import cn.meldetro.mix.UuidCardsCallback;

public class MkxServer {

    private MkxApp app;

    public static MkxApp appOf(MkxServer server) {
        return server.app;
    }

    private static MkxServer instance = null;

    /**
     * Creates the single instance lazily; later calls ignore their argument, and a null
     * application before creation returns null.
     */
    public static MkxServer getServer(Application application){
        if (application != null && instance == null){
            instance = new MkxServer(application);
        }
        return instance;
    }

    private MkxServer(Application application){
        app = new MkxApp(application);
    }

    public MkxApp getApp() {
        return app;
    }

    public void auth(String org, String user, String pwd, MkxBackAuth backFun){
        // Besides this server and the caller's callback, the wrapper callback gets org and user.
        app.api.auth(org,user,pwd,new AuthCallback(this,org,user,backFun));
    }

    public boolean isAuth (){
        return !TextUtils.isEmpty(app.settings.token);
    }

    public void clearAuth (){
        SdkSettings settings = app.settings;
        // Blanks password, user, organization and token together and saves them, so isAuth returns
        // false afterwards.
        settings.password = settings.user = settings.organization = settings.token = "";
        app.saveSettings(app.settings);
    }

    public void getDataWithUUID(String[] uuids,MkxBackCards backFun){
        if(backFun == null || uuids == null) return;
        // Returns without a request when either argument is null; the time argument is fixed at 0
        // for a lookup by ids.
        app.api.getCards(0L,uuids,new UuidCardsCallback(this,backFun));
    }

    public void getDataWithTime(final long time,MkxBackCards backFun){
        if(backFun == null ) return;
        // An empty id array together with the given time asks for cards by time.
        app.api.getCards(time, new String[0], new TimeCardsCallback(this,backFun));
    }

    public void setUploadListener(MkxBackUpload backFun){
        app.uploadListener = backFun;
    }

    public void uploadImage(String file){
        // Queued with the current time in whole seconds, the same way the camera screen queues its
        // shots.
        long time = System.currentTimeMillis()/1000l;
        MkxApp.queueUpload(app,file,time);
    }

    public void setSdcardPath(String sdcard){
        if(!TextUtils.isEmpty(sdcard)){
            char first = sdcard.charAt(0);
            // Strips one leading slash or backslash: "/sdcard/app" becomes "sdcard/app", while
            // "//x" keeps one slash. Null or empty values are stored unchanged.
            if(first == '/' || first == '\\'){
                sdcard = sdcard.substring(1);
            }
        }
        app.settings.sdcardPath = sdcard;
        app.saveSettings(app.settings);
    }

    public void getCardImage(String uuid,MkxBackPicture backFun){
        app.api.getCardImage(uuid, backFun);
    }

    public void toBeProhibit(){
        app.settings.prohibited = true;
        app.saveSettings(app.settings);
    }
}
